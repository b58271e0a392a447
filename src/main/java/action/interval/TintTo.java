/*
 * start captures the target's colour, and each update builds a new Color with every channel moved
 * linearly from it toward the end colour, cut to an int. Red going from 0 to 255 at t 0.5 gives
 * 127. Only r, g and b are blended.
 */
package action.interval;

import app.engine.OverlayView;
import app.engine.geom.Color;

// Blends the target's colour from its current colour to a given colour.
public class TintTo extends FiniteTimeAction {
    private final Color to;
    private Color from;

    public static TintTo action(float duration, Color color) {
        return new TintTo(duration, color);
    }

    protected TintTo(float duration, Color color) {
        super(duration);
        to = color;
    }

    @Override
    public void start(OverlayView target) {
        super.start(target);
        from = target.getColor();
    }

    @Override
    public void update(float t) {
        target.setColor(new Color((int) (from.r + (to.r - from.r) * t),
                (int) (from.g + (to.g - from.g) * t), (int) (from.b + (to.b - from.b) * t)));
    }

    @Override
    public TintTo copy() {
        return new TintTo(duration, to);
    }
}

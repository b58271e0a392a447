/*
 * start reads the target's two current scales, and update moves each one linearly toward the
 * single end scale, so axes that start apart meet at the end. With start scales 1 and 2, end 3 and
 * t 0.5, x becomes 2 and y 2.5.
 */
package action.interval;

import app.engine.OverlayView;

// Scales the target from its current scale to a given scale on both axes.
public class ScaleTo extends FiniteTimeAction {
    private final float endScale;
    private float startX, startY;

    public static ScaleTo action(float duration, float scale) {
        return new ScaleTo(duration, scale);
    }

    protected ScaleTo(float duration, float scale) {
        super(duration);
        endScale = scale;
    }

    @Override
    public void start(OverlayView target) {
        super.start(target);
        startX = target.getScaleX();
        startY = target.getScaleY();
    }

    @Override
    public void update(float t) {
        target.setScaleX(startX + (endScale - startX) * t);
        target.setScaleY(startY + (endScale - startY) * t);
    }

    @Override
    public ScaleTo copy() {
        return new ScaleTo(duration, endScale);
    }
}

/*
 * Reuses MoveTo's interpolation but treats the stored end point as an offset: after MoveTo's start
 * computes a delta toward it, start replaces that delta with the offset itself. From (10, 5) with
 * offset (3, 4), the target ends at (13, 9).
 */
package action.interval;

import app.engine.OverlayView;
import app.engine.geom.Point;

// Moves the target by an offset from where it starts.
public class MoveBy extends MoveTo {
    public static MoveBy action(float duration, Point offset) {
        return new MoveBy(duration, offset);
    }

    protected MoveBy(float duration, Point offset) {
        super(duration, offset);
    }

    @Override
    public void start(OverlayView target) {
        super.start(target);
        deltaX = end.x;
        deltaY = end.y;
    }

    @Override
    public MoveBy copy() {
        return new MoveBy(duration, end);
    }
}

/*
 * start records where the target is when the action begins, not when it was built, along with the
 * delta to the end point; update then places the target on the straight line by t. From (0, 0) to
 * (100, 50), t 0.25 gives (25, 12.5).
 */
package action.interval;

import app.engine.OverlayView;
import app.engine.geom.Point;

// Moves the target in a straight line from where it starts to an absolute position.
public class MoveTo extends FiniteTimeAction {
    protected final Point end;
    /**
     * Protected so MoveBy can replace the delta after start.
     */
    protected float startX, startY, deltaX, deltaY;

    public static MoveTo action(float duration, Point position) {
        return new MoveTo(duration, position);
    }

    protected MoveTo(float duration, Point position) {
        super(duration);
        // The coordinates are read here, at construction.
        end = Point.make(position.x, position.y);
    }

    @Override
    public void start(OverlayView target) {
        super.start(target);
        Point p = target.getPositionRef();
        startX = p.x;
        startY = p.y;
        deltaX = end.x - startX;
        deltaY = end.y - startY;
    }

    @Override
    public void update(float t) {
        target.setPosition(startX + deltaX * t, startY + deltaY * t);
    }

    @Override
    public MoveTo copy() {
        return new MoveTo(duration, end);
    }
}

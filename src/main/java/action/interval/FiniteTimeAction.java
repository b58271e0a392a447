/*
 * Base of the timed actions: start resets the clock, each step adds the frame time and calls the
 * subclass's update with the clamped progress, and isDone reports when elapsed time reaches the
 * duration. The subclasses here call super.start before reading the target.
 */
package action.interval;

import action.DurationAction;
import app.engine.OverlayView;

// Timed action: keeps the elapsed time and maps it to update(t), t from 0 to 1.
public abstract class FiniteTimeAction extends DurationAction {
    protected float elapsed;
    private boolean firstTick;

    protected FiniteTimeAction(float duration) {
        super(duration);
    }

    public float getElapsed() {
        return elapsed;
    }

    @Override
    public void start(OverlayView target) {
        super.start(target);
        elapsed = 0;
        firstTick = true;
    }

    @Override
    public boolean isDone() {
        // A zero duration is done right after start.
        return elapsed >= duration;
    }

    @Override
    public void step(float dt) {
        // The first step after start is time zero, as in cocos2d.
        if (firstTick) {
            firstTick = false;
        } else {
            elapsed += dt;
        }
        // A zero duration maps straight to 1, avoiding a division by zero. With duration 2 and
        // steps of 0.5, updates get 0, 0.25, 0.5, 0.75 and 1, and later steps stay clamped at 1.
        update(duration > 0 ? Math.min(1, elapsed / duration) : 1);
    }

    @Override
    public FiniteTimeAction reverse() {
        throw new UnsupportedOperationException(getClass().getName() + " has no reverse");
    }

    @Override
    public abstract FiniteTimeAction copy();
}

/*
 * Wrapper action that takes its inner action's duration. start, stop and copy pass through to the
 * inner action, while update remaps progress with ease before forwarding it.
 */
package ease;

import action.interval.FiniteTimeAction;
import app.engine.OverlayView;

// Runs an inner action on a reshaped time curve; this one-argument form eases in and out (sine).
public class Ease extends FiniteTimeAction {
    protected final FiniteTimeAction inner;

    public static Ease action(FiniteTimeAction action) {
        return new Ease(action);
    }

    protected Ease(FiniteTimeAction action) {
        super(action.getDuration());
        inner = action;
    }

    protected float ease(float t) {
        // (1 - cos(πt)) / 2 maps 0 to 0, 0.5 to 0.5 and 1 to 1, and is slow at both ends: t = 0.25
        // gives about 0.146.
        return (float) (1 - Math.cos(Math.PI * t)) / 2;
    }

    @Override
    public void start(OverlayView target) {
        super.start(target);
        inner.start(target);
    }

    @Override
    public void stop() {
        inner.stop();
        super.stop();
    }

    @Override
    public void update(float t) {
        inner.update(ease(t));
    }

    @Override
    public Ease copy() {
        return new Ease(inner.copy());
    }
}

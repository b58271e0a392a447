/*
 * Wraps a finite-time action and warps its progress to t raised to rate. With rate 2, the midpoint
 * t 0.5 becomes 0.25, so the action starts slow. copy wraps a copy of the inner action with the
 * same rate.
 */
package ease;

import action.interval.FiniteTimeAction;

// Eases in: time runs as t^rate.
public class EaseIn extends Ease {
    protected final float rate;

    public static EaseIn action(FiniteTimeAction action, float rate) {
        return new EaseIn(action, rate);
    }

    protected EaseIn(FiniteTimeAction action, float rate) {
        super(action);
        this.rate = rate;
    }

    @Override
    protected float ease(float t) {
        return (float) Math.pow(t, rate);
    }

    @Override
    public EaseIn copy() {
        return new EaseIn(inner.copy(), rate);
    }
}

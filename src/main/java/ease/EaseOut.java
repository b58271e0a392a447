/*
 * Same wrapper as EaseIn, but the exponent is 1/rate. With rate 2, t 0.25 becomes 0.5, so the
 * action starts fast. copy is overridden so that a copy keeps this curve and not the parent's.
 */
package ease;

import action.interval.FiniteTimeAction;

// Eases out: time runs as t^(1/rate).
public class EaseOut extends EaseIn {
    public static EaseOut action(FiniteTimeAction action, float rate) {
        return new EaseOut(action, rate);
    }

    protected EaseOut(FiniteTimeAction action, float rate) {
        super(action, rate);
    }

    @Override
    protected float ease(float t) {
        return (float) Math.pow(t, 1 / rate);
    }

    @Override
    public EaseOut copy() {
        return new EaseOut(inner.copy(), rate);
    }
}

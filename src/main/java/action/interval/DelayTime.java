/*
 * Takes up time in a Sequence: it has a duration but an empty update, so the next action starts
 * only after it ends.
 */
package action.interval;

// Waits for its duration and does nothing else.
public class DelayTime extends FiniteTimeAction {
    public static DelayTime action(float duration) {
        return new DelayTime(duration);
    }

    protected DelayTime(float duration) {
        super(duration);
    }

    @Override
    public void update(float t) {
    }

    @Override
    public DelayTime copy() {
        return new DelayTime(duration);
    }
}

/*
 * Drives child actions from its own progress; the total duration is the sum of theirs. update
 * turns t into elapsed seconds and walks the children from the current one, starting each lazily,
 * finishing those whose time has passed and updating the one in progress. begin holds the time at
 * which the current child started, and stop ends the running child and marks the list done.
 */
package action.interval;

import app.engine.OverlayView;

// Runs its actions one after another; zero-length actions (calls) fire when their turn comes.
public class Sequence extends FiniteTimeAction {
    private final FiniteTimeAction[] actions;
    /**
     * current is the index of the child in turn, and running tells whether it has been started and
     * not yet stopped.
     */
    private int current;
    private boolean running;
    private float begin;

    public static Sequence actions(FiniteTimeAction... actions) {
        return new Sequence(actions);
    }

    protected Sequence(FiniteTimeAction[] actions) {
        // An empty list gives duration 0, and update then has nothing to run.
        super(total(actions));
        this.actions = actions;
    }

    private static float total(FiniteTimeAction[] actions) {
        float d = 0;
        for (FiniteTimeAction a : actions) {
            d += a.getDuration();
        }
        return d;
    }

    @Override
    public void start(OverlayView target) {
        super.start(target);
        current = 0;
        running = false;
        begin = 0;
    }

    @Override
    public void stop() {
        if (running) {
            running = false;
            actions[current].stop();
        }
        // Setting current past the end makes any later update do nothing.
        current = actions.length;
        super.stop();
    }

    @Override
    public void update(float t) {
        float now = t * duration;
        while (current < actions.length) {
            FiniteTimeAction a = actions[current];
            if (!running) {
                a.start(target);
                running = true;
            }
            float d = a.getDuration();
            float local = now - begin;
            // A child is finished when the sequence itself is at t 1, the child has no length, or
            // its slice has passed. Durations 1, 0 and 2 give 3 in total; at t 0.5, now is 1.5, so
            // the first child finishes, the zero-length one fires, begin becomes 1 and the last
            // child gets update(0.25).
            if (t < 1 && d > 0 && local < d) {
                a.update(local / d);
                return;
            }
            // Called with 1 before stop so the child reaches its end state even when a large step
            // skips over it.
            a.update(1);
            if (!running) {
                return; // stopped from inside a call
            }
            a.stop();
            running = false;
            begin += d;
            current++;
        }
    }

    @Override
    public Sequence copy() {
        FiniteTimeAction[] c = new FiniteTimeAction[actions.length];
        for (int i = 0; i < c.length; i++) {
            c[i] = actions[i].copy();
        }
        return new Sequence(c);
    }
}

/*
 * Sets opacity to 255 times one minus t, cut to an int, on every update; t 0.5 gives 127, t 1
 * gives 0, and the starting opacity is never read.
 */
package action.interval;

// Lowers the target's opacity from 255 to 0.
public class FadeOut extends FiniteTimeAction {
    public static FadeOut action(float duration) {
        return new FadeOut(duration);
    }

    protected FadeOut(float duration) {
        super(duration);
    }

    @Override
    public void update(float t) {
        target.setOpacity((int) (255 * (1 - t)));
    }

    @Override
    public FadeOut copy() {
        return new FadeOut(duration);
    }
}

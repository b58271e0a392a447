/*
 * Sets opacity to 255 times t, cut to an int, on every update, whatever opacity the target had
 * before; t 0.5 gives 127 and t 1 gives 255.
 */
package action.interval;

// Raises the target's opacity from 0 to 255.
public class FadeIn extends FiniteTimeAction {
    public static FadeIn action(float duration) {
        return new FadeIn(duration);
    }

    protected FadeIn(float duration) {
        super(duration);
    }

    @Override
    public void update(float t) {
        target.setOpacity((int) (255 * t));
    }

    @Override
    public FadeIn copy() {
        return new FadeIn(duration);
    }
}

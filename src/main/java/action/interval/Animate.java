/*
 * Swaps a sprite's displayed frame as progress advances. start saves the frame on show and resets
 * the last shown index, update picks the frame for t and sets it only when the index changes, and
 * stop can put the saved frame back. The target must be a Sprite, since every use casts it.
 */
package action.interval;

import java.util.List;

import app.engine.Animation;
import app.engine.OverlayView;
import app.engine.Sprite;
import app.engine.SpriteFrame;

// Shows an animation's frames on a sprite, evenly spread over the duration.
public class Animate extends FiniteTimeAction {
    private final Animation animation;
    private final boolean restoreOriginalFrame;
    private SpriteFrame originalFrame;
    /**
     * Index of the frame last set, or -1 before any, so the first update always sets a frame.
     */
    private int shown;

    public static Animate action(float duration, Animation animation, boolean restoreOriginalFrame) {
        return new Animate(duration, animation, restoreOriginalFrame);
    }

    protected Animate(float duration, Animation animation, boolean restoreOriginalFrame) {
        super(duration);
        this.animation = animation;
        this.restoreOriginalFrame = restoreOriginalFrame;
    }

    @Override
    public void start(OverlayView target) {
        super.start(target);
        originalFrame = ((Sprite) target).displayedFrame();
        shown = -1;
    }

    @Override
    public void update(float t) {
        List<SpriteFrame> frames = animation.frames();
        // The index is t times the frame count, clamped to the last frame so t of 1 stays in
        // range: with 4 frames, t 0.5 gives 2 and t 1 gives 3. An empty list gives -1, which the
        // check below skips.
        int i = Math.min(frames.size() - 1, (int) (t * frames.size()));
        if (i >= 0 && i != shown) {
            shown = i;
            ((Sprite) target).setDisplayFrame(frames.get(i));
        }
    }

    @Override
    public void stop() {
        // Restores only when asked and a target is set, and does so before super.stop runs.
        if (restoreOriginalFrame && target != null) {
            ((Sprite) target).setDisplayFrame(originalFrame);
        }
        super.stop();
    }

    @Override
    public Animate copy() {
        return new Animate(duration, animation, restoreOriginalFrame);
    }
}

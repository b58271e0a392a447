/*
 * Plays a short five-frame pop animation at a given point and then removes itself from its parent.
 * The frame set is built once and cached in the task manager under the name of its first frame, so
 * later effects reuse it.
 */
package app.eldetec;

import java.util.Locale;

import action.instant.CallFunc;
import action.interval.Animate;
import action.interval.Sequence;
import app.engine.Animation;
import app.engine.Sprite;
import app.engine.cache.FrameSet;
import app.engine.cache.TaskManager;
import app.engine.geom.Point;

public class EldeTecEffect extends Sprite {
    
    private final int frameCount = 5;
    private final float popDuration = 0.3f;
    
    public EldeTecEffect(int blockCode, Point position, int combo) {
        super(String.format(Locale.getDefault(), "images/block_pop_%1$d.png", 1));
        super.setAnchorPoint(0.5f, 0.5f);
        super.setPosition(position);
        // Larger combos draw a bigger pop: combo 3 scales by 1.6, while combo 0 or 1 keeps the
        // normal size.
        if (combo > 1) {
            super.setScale(1 + combo * 0.2f);
        }
        // The five frames share the 0.3 second duration, and the removal callback runs only after
        // the animation ends.
        super.runAction(Sequence.actions(
                Animate.action(popDuration, getPopAnimation(), false),
                CallFunc.action(this, "onRemoveSelf")));
    }
    
    public Animation getPopAnimation() {
        String keyName = String.format(Locale.getDefault(), "images/block_pop_%1$d.png", 1);
        FrameSet popAnimation = TaskManager.getInstance().get(keyName);
        if (popAnimation == null) {
            popAnimation = FrameSet.createInstance(keyName);
            for (int i = 0; i < frameCount; i++) {
                popAnimation.addFrame(String.format(Locale.getDefault(), "images/block_pop_%1$d.png", i + 1));
            }
            TaskManager.getInstance().add(popAnimation);
        }
        return popAnimation;
    }
    
    public void onRemoveSelf() {
        removeFromParentAndCleanup(true);
    }
    
}

/*
 * Draws one board block and keeps its column and row in step with its screen position through the
 * shared board positions. Falling repeats a delay and a tick, asking a listener on each tick
 * whether the block should stay put. Popping tints the block dark and back, spawns a pop effect on
 * its parent, runs an optional callback and then removes the block. Column and row start at -1, so
 * a cell must be assigned before any position lookup, or the lookup throws.
 */
package app.eldetec;

import java.util.Locale;

import app.engine.OverlayView;
import app.engine.Sprite;
import app.engine.geom.Color;
import app.engine.geom.Point;
import action.RepeatForever;
import action.instant.CallFunc;
import action.instant.CallFuncWithData;
import action.interval.DelayTime;
import action.interval.Sequence;
import action.interval.TintTo;

public class GameBlock extends Sprite {
    
    public static final Color dimColor = Color.ccc3(100, 100, 100);
    
    public static interface BlockDownListener {
        
        public boolean onSpriteBlockDownTick(GameBlock block);
    }
    
    public boolean landed = false;
    public int column = -1;
    public int row = -1;
    public int blockType;
    private BlockDownListener downListener = null;
    
    /**
     * Codes below 14 map to block_1 onward, so code 0 is block_1; codes from 14 map to
     * block_item_1 onward, so code 16 is block_item_3.
     */
    private static String imageName(int blockCode) {
        // codes 14 and above are item blocks
        if (blockCode >= 14) {
            return String.format(Locale.getDefault(), "images/block_item_%1$d.png", blockCode - 13);
        } else {
            return String.format(Locale.getDefault(), "images/block_%1$d.png", blockCode + 1);
        }
    }
    
    public GameBlock(int blockCode) {
        super(imageName(blockCode));
        initAnchorPoint();
        super.setPosition(-1, -1);
        blockType = blockCode;
    }
    
    public void down() {
        row++;
        updatePosition();
    }
    
    /**
     * The loop never ends by itself; stopMove ends it by stopping every action on the block.
     */
    public void drop(float duration, BlockDownListener listener) {
        downListener = listener;
        super.runAction(RepeatForever.action(Sequence.actions(
                DelayTime.action(duration),
                CallFunc.action(this, "onDownTick"))));
    }
    
    @Override
    public Point getCenterPosition() {
        return BoardPositions.getInstance().getCenterPosition(column, row);
    }
    
    @Override
    public void initAnchorPoint() {
        super.setAnchorPoint(0, 1);
    }
    
    public boolean isBreakable() {
        return blockType != 18;
    }
    
    public boolean isItem() {
        return blockType >= 14;
    }
    
    /**
     * A true return keeps the block where it is; false moves it one row down. Without a listener,
     * ticks do nothing.
     */
    public void onDownTick() {
        if (downListener != null && !downListener.onSpriteBlockDownTick(this)) {
            down();
        }
    }
    
    /**
     * Runs from the pop sequence with the combo passed as data; the effect is added one z-level
     * above the block so it draws on top.
     */
    public void onTintCompleted(Object sender, Object extraValue) {
        OverlayView parent = super.getParent();
        if (parent != null) {
            int combo = 0;
            if (extraValue != null) {
                combo = (Integer) extraValue;
            }
            parent.addChild(new EldeTecEffect(blockType, getCenterPosition(), combo),
                    super.getZOrder() + 1);
        }
    }
    
    public void pop(Object target, String selector, int combo) {
        TintTo dim = TintTo.action(0.1f, dimColor);
        TintTo light = TintTo.action(0.1f, Color.normalColor);
        Sequence action;
        // Both sequences spawn the effect before removing the block, because onTintCompleted needs
        // the parent that the removal detaches.
        if (target != null && selector != null) {
            action = Sequence.actions(
                    dim,
                    light,
                    CallFuncWithData.action(this, "onTintCompleted", combo),
                    CallFunc.action(target, selector),
                    CallFunc.action(this, "removeCleanup"));
        } else {
            action = Sequence.actions(
                    dim,
                    light,
                    CallFuncWithData.action(this, "onTintCompleted", combo),
                    CallFunc.action(this, "removeCleanup"));
        }
        runAction(action);
    }
    
    public void push() {
        column = 1;
        row = 0;
        updatePosition();
    }
    
    public void removeCleanup() {
        removeFromParentAndCleanup(true);
    }
    
    public void stopMove() {
        stopAllActions();
        updatePosition();
    }
    
    public void updatePosition() {
        super.setPosition(BoardPositions.getInstance().getPosition(column, row));
    }
    
    public void updatePosition(int col, int r) {
        column = col;
        row = r;
        updatePosition();
    }
    
}

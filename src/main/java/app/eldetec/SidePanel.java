/*
 * Builds the panel to the right of the board that previews the next block and shows the level and
 * score. Captions and values are stacked downward from the panel's origin, with each gap derived
 * from a 12-dip margin. The preview swaps its display frame from a frame set shared through the
 * task manager, whose index order matches block codes, so setNextBlock takes the same code a block
 * is built from.
 */
package app.eldetec;

import java.util.ArrayList;
import java.util.Locale;

import app.board.BoardLayout;
import app.engine.Label;
import app.engine.OverlayView;
import app.engine.Sprite;
import app.engine.SpriteFrame;
import app.engine.cache.FrameSet;
import app.engine.cache.LabelFactory;
import app.engine.cache.TaskManager;
import app.screen.ScreenScale;

public class SidePanel extends OverlayView {
    
    protected final float margin = 12;
    private ArrayList<SpriteFrame> frames = null;
    private int nextBlock = -1;
    private final Sprite nextBlockSprite;
    private final Label levelLabel;
    private final Label scoreLabel;
    
    public SidePanel() {
        BoardLayout boardLayout = BoardLayout.getInstance();
        // Each caption sits half a gap above its value, and the full gap separates one group from
        // the next.
        final float horizontalGap = ScreenScale.dipToPixel(margin);
        final float verticalGap = horizontalGap / 2;
        
        //setup
        Sprite nextCaption = Sprite.sprite("images/label_next.png");
        nextBlockSprite = Sprite.sprite("images/block_empty.png");
        Sprite levelCaption = Sprite.sprite("images/label_level.png");
        Sprite scoreCaption = Sprite.sprite("images/label_score.png");
        levelLabel = createNumberLabel();
        levelLabel.setString(String.valueOf(1));
        scoreLabel = createNumberLabel();
        scoreLabel.setString(String.valueOf(0));
        
        //panel size & position
        float maxWidth = ScreenScale.getGameWidth() - boardLayout.getBoardRightOffset();
        // Height sums every caption, value and gap; if the 12-dip margin is 24 pixels, the gaps
        // add 12 + 24 + 12 + 24 + 12 = 84 pixels to the items' heights.
        float maxHeight = nextCaption.getContentSizeRef().height + verticalGap
                + nextBlockSprite.getContentSizeRef().height + horizontalGap
                + levelCaption.getContentSizeRef().height + verticalGap
                + levelLabel.getContentScaledHeight() + horizontalGap
                + scoreCaption.getContentSizeRef().height + verticalGap
                + scoreLabel.getContentScaledHeight();
        super.setContentSize(maxWidth, maxHeight);
        super.setPosition(boardLayout.getBoardRightOffset() + horizontalGap,
                boardLayout.getBoardTopOffset());
        
        //next
        nextCaption.setAnchorPoint(0, 1);
        // Items use a top-left anchor starting at y 0 and move to negative y, so the column hangs
        // below the panel's own position at the board's top offset.
        nextCaption.setPosition(0, 0);
        nextBlockSprite.setAnchorPoint(0, 1);
        nextBlockSprite.setPosition(0, nextCaption.getPositionRef().y
                - nextCaption.getContentSizeRef().height - verticalGap);
        
        //level
        levelCaption.setAnchorPoint(0, 1);
        // The gap below the preview is measured from one board block height, not from the preview
        // sprite's height.
        levelCaption.setPosition(0, nextBlockSprite.getPositionRef().y
                - boardLayout.getBlockHeight() - horizontalGap);
        levelLabel.setAnchorPoint(0, 1);
        levelLabel.setPosition(0, levelCaption.getPositionRef().y
                - levelCaption.getContentSizeRef().height - verticalGap);
        
        //score
        scoreCaption.setAnchorPoint(0, 1);
        scoreCaption.setPosition(0, levelLabel.getPositionRef().y
                - levelLabel.getContentScaledHeight() - horizontalGap);
        scoreLabel.setAnchorPoint(0, 1);
        scoreLabel.setPosition(0, scoreCaption.getPositionRef().y
                - scoreCaption.getContentSizeRef().height - verticalGap);
        
        super.addChild(nextCaption);
        super.addChild(nextBlockSprite);
        super.addChild(levelCaption);
        super.addChild(levelLabel);
        super.addChild(scoreCaption);
        super.addChild(scoreLabel);
        
        loadBlockFrames();
    }
    
    private Label createNumberLabel() {
        return LabelFactory.label("0123456789", "images/number_12_15.png", '.', 12, true);
    }
    
    /**
     * Frames 0 to 13 are block_1 to block_14 and frames 14 to 18 are block_item_1 to block_item_5,
     * so code 15 shows block_item_2 just as GameBlock draws it. The set is built only if no set
     * named block_frames is cached.
     */
    private void loadBlockFrames() {
        FrameSet frameSet = TaskManager.getInstance().get("block_frames");
        if (frameSet == null) {
            frameSet = FrameSet.createInstance("block_frames");
            //block
            for (int i = 0; i < 14; i++) {
                frameSet.addFrame(String.format(Locale.getDefault(), "images/block_%1$d.png", i + 1));
            }
            //item
            for (int i = 0; i < 5; i++) {
                frameSet.addFrame(String.format(Locale.getDefault(), "images/block_item_%1$d.png", i + 1));
            }
            TaskManager.getInstance().add(frameSet);
        }
        frames = frameSet.frames();
    }
    
    public int getNextBlock() {
        return nextBlock;
    }
    
    /**
     * The next value must lie from 0 to 18, the indexes loaded above; it is stored as given, and
     * the preview updates at once.
     */
    public void setNextBlock(int next) {
        this.nextBlock = next;
        nextBlockSprite.setDisplayFrame(frames.get(next));
    }
    
    public void updateLevel(int level) {
        levelLabel.setString(String.valueOf(level));
    }
    
    public void updateScore(long score) {
        scoreLabel.setString(String.valueOf(score));
    }
    
}

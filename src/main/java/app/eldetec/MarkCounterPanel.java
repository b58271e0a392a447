/*
 * Shows win and lose tallies in two stacked groups to the left of the board, each a captioned
 * background box over a bitmap-font number. The counters change only in memory when incremented;
 * the labels show the new values only after update is called.
 */
package app.eldetec;

import app.board.BoardLayout;
import app.engine.Label;
import app.engine.OverlayView;
import app.engine.Sprite;
import app.engine.TextLabel;
import app.engine.GameDirector;
import app.engine.cache.LabelFactory;
import app.engine.geom.Color;
import app.screen.ScreenScale;
import com.quavatia.babara.block.R;

public class MarkCounterPanel extends OverlayView {
    
    private final float margin = 12;
    private int winCount = 0;
    private int loseCount = 0;
    private final Label winLabel;
    private final Label loseLabel;
    
    /**
     * The caption is centered on its background, and its font size is the field margin of 12
     * converted from dip to pixels, not the local half of topMargin used for gaps.
     */
    private TextLabel createCaption(int resId, Sprite parent) {
        TextLabel caption = TextLabel.makeLabel(GameDirector.sharedDirector().getActivity()
                .getString(resId), "DroidSans", ScreenScale.dipToPixel(margin));
        caption.setColor(new Color(255, 255, 255));
        caption.setAnchorPoint(0.5f, 0.5f);
        caption.setPosition(
                parent.getContentSizeRef().width/2,
                parent.getContentSizeRef().height/2);
        return caption;
    }
    
    private Label createNumberLabel() {
        Label label = LabelFactory.label("0123456789", "images/number_12_15.png", '.', 12, true);
        label.setAnchorPoint(0, 0.5f);
        label.setString("0");
        return label;
    }
    
    public MarkCounterPanel(float topMargin) {
        BoardLayout boardLayout = BoardLayout.getInstance();
        //setup
        float margin = topMargin / 2;
        Sprite labelWin = Sprite.sprite("images/mark_bg.png");
        labelWin.addChild(createCaption(R.string.win_caption, labelWin));
        winLabel = createNumberLabel();
        Sprite labelLose = Sprite.sprite("images/mark_bg.png");
        labelLose.addChild(createCaption(R.string.lose_caption, labelLose));
        loseLabel = createNumberLabel();
        // With 40-pixel boxes, 15-pixel numbers and a topMargin of 20 (gap 10), the height is 40 +
        // 10 + 15 + 20 + 40 + 10 + 15 = 150.
        float maxHeight = labelWin.getContentSizeRef().height + margin + winLabel.getContentScaledHeight()
                + topMargin
                + labelLose.getContentSizeRef().height + margin + loseLabel.getContentScaledHeight();
        // The panel is right-anchored one topMargin left of the board and top-aligned with it, so
        // it grows leftward and down from that corner.
        super.setContentSize(boardLayout.getBoardLeftOffset() - topMargin, maxHeight);
        super.setAnchorPoint(1, 1);
        super.setPosition(boardLayout.getBoardLeftOffset() - topMargin, boardLayout.getBoardTopOffset());
        
        labelWin.setAnchorPoint(1, 1);
        labelWin.setPosition(super.getContentSizeRef().width, super.getContentSizeRef().height);
        winLabel.setAnchorPoint(1, 1);
        winLabel.setPosition(labelWin.getPositionRef().x, labelWin.getPositionRef().y
                - labelWin.getContentSizeRef().height - margin);
        labelLose.setAnchorPoint(1, 1);
        labelLose.setPosition(winLabel.getPositionRef().x,
                winLabel.getPositionRef().y
                        - winLabel.getContentScaledHeight() - topMargin);
        loseLabel.setAnchorPoint(1, 1);
        loseLabel.setPosition(labelLose.getPositionRef().x, labelLose.getPositionRef().y
                - labelLose.getContentSizeRef().height - margin);
        
        super.addChild(labelWin);
        super.addChild(labelLose);
        super.addChild(winLabel);
        super.addChild(loseLabel);
    }
    
    public void incrementLoseCount() {
        loseCount++;
    }
    
    public void incrementWinCount() {
        winCount++;
    }
    
    public void update() {
        winLabel.setString(String.valueOf(winCount));
        loseLabel.setString(String.valueOf(loseCount));
    }
    
}

/*
 * Runs a lane-based falling-block game. It builds the board, controls and side panels, spawns a
 * current block and starts it dropping after a Ready/Go countdown. A block is locked by a lane
 * button, a drop tick or an item swap, and then handed to the board. The board's callbacks score
 * the pops and either push the next previewed block or end the game. The flags started, dropping,
 * paused and gameOver, together with currentBlock, decide which inputs act. The whole game state
 * can be written and read back in one fixed field order through SaveManager.
 */
package app.eldetec;

import app.board.BoardLayout;
import app.game.core.SaveManager;
import app.game.core.SettingsStore;
import app.game.core.SoundManager;
import app.screen.ScreenScale;
import game.dialog.BaseDialog;
import game.dialog.GameOverDialog;
import game.dialog.PauseDialog;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;
import app.engine.cache.LabelFactory;
import app.engine.Sprite;
import app.engine.Label;
import app.engine.OverlayView;
import app.scene.Scene;
import app.engine.geom.Point;
import action.instant.CallFunc;
import action.instant.CallFuncWithData;
import action.interval.DelayTime;
import action.interval.FadeIn;
import action.interval.FadeOut;
import action.interval.MoveBy;
import action.interval.ScaleTo;
import action.interval.Sequence;
import ease.EaseIn;
import ease.EaseOut;

/**
 * Acts as the listener for its control panel, pause and game-over dialogs, falling blocks, item
 * pane and board, so all game events arrive here as callbacks.
 */
public class GameScene extends Scene implements ControlPanel.ControlListener, PauseDialog.PauseListener, GameOverDialog.GameOverListener, GameBlock.BlockDownListener, ItemHoldPane.ItemHoldListener, Board.BoardListener {
    /**
     * Written first by serialize; deserialize reads it and discards it.
     */
    private final static int GAME_SAVE_VERSION = 1;
    protected final float FULL_SCALE = 1.0f;
    protected final float HALF_SCALE = 0.5f;
    protected final float LOW_SCALE = 0.7f;
    protected final float HIGH_SCALE = 0.8f;
    protected final float TAP_SCALE = 0.8f;
    protected final float MID_SCALE = 0.50f;
    /**
     * Converted with ScreenScale.dipToPixel and used for the gap between the board and the button
     * column, and between the stacked buttons.
     */
    protected final float DIP_MARGIN = 16.0f;
    
    protected final int MIN_LEVEL = 1;
    protected final int MIN_COMBO_COUNT = 2;
    protected final int ITEM_HOLDER_COUNT = 4;
    protected final int BOARD_VERTICAL_COUNT = 5;
    protected final int BOARD_HORIZONTAL_COUNT = 5;
    protected final int AVAILABLE_BLOCK_TYPE_COUNT = 6;
    protected final int BOARD_HORIZONTAL_COUNT_EXT = 6;
    protected final int AVAILABLE_ITEM_TYPE_COUNT = 7;
    
    protected final int MAX_BLOCK_COUNT = 8;
    
    /**
     * Grows only in onBoardBlockPops; init sets it back to 0.
     */
    protected long score = 0L;
    protected int level = 1;
    /**
     * Raw pop count since the last level-up; levelUp fires once it reaches 15 and resets it to 0.
     */
    protected int levelScore = 0;
    /**
     * Counts pushes in onPushNewBlock; once it exceeds itemLoadCount it resets to 0 and the
     * preview is filled with an item block. With the default of 25, that happens on the 26th push
     * after a reset.
     */
    protected int blockLoadCount = 0;
    protected int itemLoadCount = 25;
    
    /**
     * Passed to each GameBlock.drop; levelUp lowers it by 0.03 per level, with a floor of 0.2, and
     * may reset it to 0.50.
     */
    protected float dropSpeed = 0.5f;
    /**
     * Set only by onEndReadyGo; until then, touches never reach the control pad or the item pane.
     */
    protected boolean started = false;
    protected boolean gameOver = false;
    protected boolean paused = false;
    /**
     * True while a block is falling; hasCurrentBlock also needs it, so lane buttons and item swaps
     * do nothing between a lock and the next push.
     */
    protected boolean dropping = false;
    
    protected BaseDialog pauseDialog = null;
    protected GameOverDialog gameOverDialog = null;
    
    protected GameBlock currentBlock = null;
    protected GameSceneListener listener = null;
    
    protected SidePanel sidePanel = null;
    protected ItemHoldPane itemHoldPane = null;
    protected SfxToggle sfxToggle = null;
    protected BgmToggle bgmToggle = null;
    protected PauseButton pauseButton = null;
    
    protected SoundManager soundManager = null;
    protected ControlPanel controlPad = null;
    protected BlockGenerator blockGenerator = null;
    protected Board board = null;
    
    /**
     * Order matters: board and blockGenerator must exist before the init methods use them. The
     * board's layer is added last at z 2, above the background, grid and controls.
     */
    public GameScene(GameSceneListener listener) {
        super(2);
        
        this.listener = listener;
        
        soundManager = SoundManager.getInstance();
        blockGenerator = new BlockGenerator(getDifficulty());
        board = new Board(this);
        
        this.initBoard();
        
        this.initControlPad();
        this.initNextBlockPane();
        this.initItemHoldPane();
        
        this.initButtons();
        this.initPauseLayer();
        
        addChild(board.getEldeTecLayer(), 2);
    }
    
    /**
     * Frames the board rectangle with eight sprites. The horizontal edges are stretched to the
     * board width and the vertical edges to its height. The anchors put the top pieces above the
     * top offset and the bottom pieces below the bottom offset. Each corner is pushed outward by
     * its own sprite height so it meets the edge pieces.
     */
    private void addBoardBorders() {
        BoardLayout boardLayout = BoardLayout.getInstance();
        
        Sprite spriteBorderTL = Sprite.sprite("images/board_border_tl.png");
        spriteBorderTL.setAnchorPoint(0.0f, 0.0f);
        spriteBorderTL.setPosition(boardLayout.getBoardLeftOffset() - spriteBorderTL.getContentSizeRef().height, boardLayout.getBoardTopOffset());
        addChild(spriteBorderTL);
        
        Sprite spriteBorderTR = Sprite.sprite("images/board_border_tr.png");
        spriteBorderTR.setAnchorPoint(1.0f, 0.0f);
        spriteBorderTR.setPosition(boardLayout.getBoardRightOffset() + spriteBorderTR.getContentSizeRef().height, boardLayout.getBoardTopOffset());
        addChild(spriteBorderTR);
        
        Sprite spriteBorderT = Sprite.sprite("images/board_border_h.png");
        spriteBorderT.setAnchorPoint(0.0f, 0.0f);
        spriteBorderT.setPosition(boardLayout.getBoardLeftOffset(), boardLayout.getBoardTopOffset());
        spriteBorderT.setScaleX(boardLayout.getBoardWidth() / spriteBorderT.getContentSizeRef().width);
        addChild(spriteBorderT);
        
        Sprite spriteBorderBL = Sprite.sprite("images/board_border_bl.png");
        spriteBorderBL.setAnchorPoint(0.0f, 1.0f);
        spriteBorderBL.setPosition(boardLayout.getBoardLeftOffset() - spriteBorderBL.getContentSizeRef().height, boardLayout.getBoardBottomOffset());
        addChild(spriteBorderBL);
        
        Sprite spriteBorderBR = Sprite.sprite("images/board_border_br.png");
        spriteBorderBR.setAnchorPoint(1.0f, 1.0f);
        spriteBorderBR.setPosition(boardLayout.getBoardRightOffset() + spriteBorderBR.getContentSizeRef().height, boardLayout.getBoardBottomOffset());
        addChild(spriteBorderBR);
        
        Sprite spriteBorderB = Sprite.sprite("images/board_border_h.png");
        spriteBorderB.setAnchorPoint(0.0f, 1.0f);
        spriteBorderB.setPosition(boardLayout.getBoardLeftOffset(), boardLayout.getBoardBottomOffset());
        spriteBorderB.setScaleX(boardLayout.getBoardWidth() / spriteBorderB.getContentSizeRef().width);
        addChild(spriteBorderB);
        
        Sprite spriteBorderL = Sprite.sprite("images/board_border_v.png");
        spriteBorderL.setAnchorPoint(1.0f, 0.0f);
        spriteBorderL.setPosition(boardLayout.getBoardLeftOffset(), boardLayout.getBoardBottomOffset());
        spriteBorderL.setScaleY(boardLayout.getBoardHeight() / spriteBorderL.getContentSizeRef().height);
        addChild(spriteBorderL);
        
        Sprite spriteBorderR = Sprite.sprite("images/board_border_v.png");
        spriteBorderR.setAnchorPoint(0.0f, 0.0f);
        spriteBorderR.setPosition(boardLayout.getBoardRightOffset(), boardLayout.getBoardBottomOffset());
        spriteBorderR.setScaleY(boardLayout.getBoardHeight() / spriteBorderR.getContentSizeRef().height);
        addChild(spriteBorderR);
    }
    
    protected void initNextBlockPane() {
        sidePanel = new SidePanel();
        addChild(sidePanel);
    }
    
    protected void initItemHoldPane() {
        // Placed 16 dp from its reference edge; the scene itself receives its button clicks.
        itemHoldPane = new ItemHoldPane(ScreenScale.dipToPixel(16.0f), this);
        addChild(itemHoldPane);
    }

    protected void initPauseLayer() {
        // Created once and reused; showPauseLayer and hidePauseLayer only add it to the scene and
        // remove it.
        pauseDialog = new PauseDialog(this, true);
    }
    
    /**
     * Builds a column of buttons to the left of the board, all right-anchored: pause at the
     * board's bottom edge, the sound-effects toggle above it and the music toggle above that. Each
     * is one margin higher than the top of the button below.
     */
    protected void initButtons() {
        BoardLayout boardLayout = BoardLayout.getInstance();
        
        pauseButton = new PauseButton(this::onBackPressed);
        pauseButton.setAnchorPoint(1.0f, 0.0f);
        pauseButton.setPosition(boardLayout.getBoardLeftOffset() - ScreenScale.dipToPixel(DIP_MARGIN), boardLayout.getBoardBottomOffset());
        addChild(pauseButton);
        
        sfxToggle = new SfxToggle();
        sfxToggle.setAnchorPoint(1.0f, 0.0f);
        sfxToggle.setPosition(pauseButton.getPositionRef().x, pauseButton.getPositionRef().y + pauseButton.getContentSizeRef().height + ScreenScale.dipToPixel(DIP_MARGIN));
        addChild(sfxToggle);
        
        bgmToggle = new BgmToggle();
        bgmToggle.setAnchorPoint(1.0f, 0.0f);
        bgmToggle.setPosition(sfxToggle.getPositionRef().x, sfxToggle.getPositionRef().y + sfxToggle.getContentSizeRef().height + ScreenScale.dipToPixel(DIP_MARGIN));
        addChild(bgmToggle);
    }
    
    /**
     * A block counts only while dropping is set and it is still attached to the scene. It
     * therefore stops counting right after it is locked, removed or swapped out.
     */
    protected boolean hasCurrentBlock() {
        return dropping && (currentBlock != null && currentBlock.getParent() != null);
    }

    /**
     * Every tenth level (10, 20, …) tries to raise the generator's block count instead of speeding
     * up, and resets dropSpeed to 0.50 only if that succeeds. Other levels subtract 0.03: from
     * 0.50, levels 2 to 9 bring it to about 0.26. A step that would go below 0.2 is skipped.
     */
    protected void levelUp() {
        levelScore = 0;
        if (++level % 10 == 0) { // increase every 10 levels
            if (blockGenerator.incrementMaxBlockCount()) {
                dropSpeed = 0.50f;
            }
        } else {
            final float targetDropSpeed = dropSpeed - 0.03f;
            if (targetDropSpeed >= 0.2f) {
                dropSpeed = targetDropSpeed;
            }
        }
        sidePanel.updateLevel(level);
        showLevelUpLabel();
    }
    
    /**
     * Clears dropping and currentBlock before processBlock runs. A block pushed by the board's
     * completion callback is then not cleared afterwards, and input during processing sees no
     * current block.
     */
    protected void lockCurrentBlock() {
        if (hasCurrentBlock()) {
            dropping = false;
            GameBlock dropBlock = currentBlock;
            currentBlock = null;
            dropBlock.stopMove();
            board.processBlock(dropBlock);
        }
    }
    
    protected void onPopped(int column) {
        // hook for subclasses: the column of a popped batch whose last block was not ice
    }

    /**
     * The dialog is built on first use and reused on later game overs. It is attached at z 7 only
     * if not already a child, so repeated calls never add it twice.
     */
    protected void endGame() {
        gameOver = true;
        if (gameOverDialog == null) {
            gameOverDialog = new GameOverDialog(this);
        }
        gameOverDialog.show(score > 0);

        if (gameOverDialog.getParent() == null) {
            addChild(gameOverDialog, 7);
        }
        if (soundManager != null) {
            soundManager.playGameOverSound();
        }
        if (listener != null) {
            listener.onGameSceneGameOver();
        }
    }

    /**
     * Clears paused first, because onResume resumes the scene only when paused is false.
     */
    protected void hidePauseLayer() {
        paused = false;
        removeChild(pauseDialog, false);
    }
    
    /**
     * Fills the preview and creates a current block, but does not start it falling; onEndReadyGo
     * does that after the countdown.
     */
    protected void spawnBlock() {
        sidePanel.setNextBlock(blockGenerator.generateNextBlock());
        currentBlock = blockGenerator.createBlock();
        currentBlock.push();
        addChild(currentBlock, 1);
    }
    
    protected void showPauseLayer() {
        paused = true;
        addChild(pauseDialog, 8);
        if (listener != null) {
            listener.onGameScenePaused();
        }
    }
    
    /**
     * gameOver is cleared here because init leaves it alone. The new block waits for the Ready/Go
     * countdown, since init set started and dropping to false.
     */
    protected void restart() {
        init();
        gameOver = false;
        spawnBlock();
        showLabelReady();
    }
    
    /**
     * Hard drop: moves the block straight to the lowest free row of its column, then locks it as
     * if it had landed by itself.
     */
    protected void dropCurrentBlock() {
        if (hasCurrentBlock()) {
            currentBlock.row = board.getBottomPosition(currentBlock.column);
            lockCurrentBlock();
            if (soundManager != null) {
                soundManager.playBlockDropSound();
            }
        }
    }
    
    /**
     * Shows the label centred on the board's bottom edge. It rises four of its own heights over
     * 0.8 s, fades out over 0.4 s under one ease-out, then removes itself.
     */
    protected void showClearBonus() {
        BoardLayout boardLayout = BoardLayout.getInstance();
        
        Sprite labelClearBonus = Sprite.sprite("images/label_clear_bonus.png");
        labelClearBonus.setAnchorPoint(0.5f, 1.0f);
        labelClearBonus.setPosition(boardLayout.getBoardLeftOffset() + (boardLayout.getBoardWidth() / 2.0f), boardLayout.getBoardBottomOffset());
        labelClearBonus.runAction(Sequence.actions(
                EaseOut.action(Sequence.actions(
                        MoveBy.action(0.80f, Point.ccp(0.0f, labelClearBonus.getContentSizeRef().height * 4.0f)),
                        FadeOut.action(0.40f)
                ), 2.0f),
                removeNodeAction(labelClearBonus)
        ));
        addChild(labelClearBonus, 5);
    }
    
    /**
     * The combo sprite sits one sprite height above the pop position and the number sits directly
     * on top of it. Both rise together with the same action.
     */
    protected void showComboLabel(int comboCount, Point position) {
        Sprite labelCombo = Sprite.sprite("images/label_combo.png");
        labelCombo.setAnchorPoint(0.5f, 0.0f);
        labelCombo.setPosition(position.x, position.y + labelCombo.getContentSizeRef().height);

        Label labelComboCount = createComboLabel();
        labelComboCount.setAnchorPoint(0.5f, 0.0f);
        labelComboCount.setString(String.valueOf(comboCount));
        labelComboCount.setPosition(position.x, labelCombo.getPositionRef().y + labelCombo.getContentSizeRef().height);
        
        addChild(labelCombo, 5);
        addChild(labelComboCount, 5);
        
        labelCombo.runAction(comboAction(labelCombo));
        labelComboCount.runAction(comboAction(labelComboCount));
    }

    /**
     * Shown at screen centre at half size. It grows to full size over 0.4 s, holds for 0.8 s,
     * shrinks to nothing over 0.2 s and is then removed.
     */
    protected void showLevelUpLabel() {
        final Sprite labelLevelUp = Sprite.sprite("images/label_level_up.png");
        labelLevelUp.setAnchorPoint(0.5f, 0.5f);
        labelLevelUp.setPosition(ScreenScale.getDeviceHalfWidth(), ScreenScale.getDeviceHalfHeight());
        labelLevelUp.setScale(MID_SCALE);

        labelLevelUp.runAction(Sequence.actions(
                EaseOut.action(
                        ScaleTo.action(0.40f, FULL_SCALE),
                        2.0f
                ),
                DelayTime.action(0.80f),
                ScaleTo.action(0.20f, 0.0f),
                removeNodeAction(labelLevelUp)
        ));
        
        addChild(labelLevelUp, 6);
        
    }

    /**
     * The score parameter hides the field: it is the points for this one pop, not the running
     * total.
     */
    protected void onPoppedScore(int score, Point position) {
        Label labelScore = createScoreLabel();
        labelScore.setAnchorPoint(0.5f, 0.5f);
        labelScore.setPosition(position);
        labelScore.setString(String.valueOf(score));
        addChild(labelScore, 4);
        
        labelScore.runAction(scoreAction(labelScore));
    }

    /**
     * Reads fields in exactly the order serialize writes them, so any change to one must be
     * mirrored in the other. The version number is read but not used. Any exception stops reading
     * and is rethrown unchecked, so load reports failure; the fields read up to that point keep
     * their new values.
     */
    @Override
    public void deserialize(ObjectInputStream ois) {
        // A null stream returns without changing anything, which load cannot tell apart from
        // success.
        if (ois == null) {
            return;
        }
        try {
            ois.readInt(); // version
            
            score = ois.readLong();
            level = ois.readInt();
            levelScore = ois.readInt();
            board.setComboCount(ois.readInt());
            blockLoadCount = ois.readInt();
            itemLoadCount = ois.readInt();
            dropSpeed = ois.readFloat();
            blockGenerator.setMaxBlockCount(ois.readInt());

            // The cube grid is walked column by column, then row by row, matching the order
            // serialize writes it.
            int columns = board.getVerticalCount();
            int rows = board.getHorizontalCount();
            Cube[][] cubes = board.getCubes();

            for (int i = 0; i < columns; i++) {
                for (int j = 0; j < rows; j++) {
                    Cube cube = cubes[i][j];
                    cube.occupied = ois.readBoolean();
                    cube.blockType = ois.readInt();
                    // A blockType of -1 marks an empty cube with no block data behind it. Any
                    // other value recreates a block sprite and then overwrites its type, position
                    // and landed flag with the stored values.
                    if (cube.blockType != -1) {
                        GameBlock block = blockGenerator.createBlock(cube.blockType);
                        block.blockType = ois.readInt();
                        block.column = ois.readInt();
                        block.row = ois.readInt();
                        block.landed = ois.readBoolean();
                        block.updatePosition();
                        addChild(block, 1);
                        cube.block = block;
                    }
                }
            }
            // The next block must be restored before the optional current block, as in serialize.
            sidePanel.setNextBlock(ois.readInt());
            sidePanel.updateLevel(level);
            sidePanel.updateScore(score);
            // A restored current block is attached but not set falling. onSceneShowActionCompleted
            // keeps it, because currentBlock is no longer null, and the Ready/Go countdown then
            // starts it.
            if (ois.readBoolean()) {
                int type = ois.readInt();
                currentBlock = blockGenerator.createBlock(type);
                currentBlock.column = ois.readInt();
                currentBlock.row = ois.readInt();
                currentBlock.landed = ois.readBoolean();
                currentBlock.updatePosition();
                addChild(currentBlock, 1);
            }

            // Reads one value per holder slot, so the pane's slot count must be the same as when
            // the game was saved.
            int itemHolderCount = itemHoldPane.getItemHolderCount();
            for (int i = 0; i < itemHolderCount; i++) {
                itemHoldPane.holdItem(i, ois.readInt());
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Has no effect before the first game over, because the dialog does not exist until endGame
     * creates it.
     */
    public void enableSubmitScore(boolean submitScore) {
        if (gameOverDialog != null) {
            gameOverDialog.enableSubmitScore(submitScore);
        }
    }
    
    public int getLevel() {
        return level;
    }
    
    public long getScore() {
        return score;
    }
    
    /**
     * Resets the score, level and drop state for a new game but leaves gameOver and paused
     * untouched. restart and the pause handlers manage those.
     */
    protected void init() {
        started = false;
        score = 0L;
        level = 1;
        levelScore = 0;
        blockLoadCount = 0;
        itemLoadCount = 25;
        dropSpeed = 0.50f;
        dropping = false;
        
        board.init();
        blockGenerator.init(getDifficulty());
        
        if (currentBlock != null) {
            currentBlock.removeCleanup();
            currentBlock = null;
        }
        
        sidePanel.updateLevel(level);
        sidePanel.updateScore(score);
        itemHoldPane.init();
    }

    /**
     * The result comes straight from SaveManager; see deserialize for how a failed read is
     * reported.
     */
    public boolean load() {
        return new SaveManager().load(this);
    }
    
    /**
     * Toggles the pause dialog, or does nothing after game over. It always returns true, so the
     * back press is consumed in every state.
     */
    @Override
    public boolean onBackPressed() {
        if (!gameOver) {
            if (paused) {
                hidePauseLayer();
                onResume();
            } else {
                onPause();
            }
        }
        return true;
    }

    /**
     * Scoring for one pop: popCount × level, plus 50 for each combo step beyond the first, plus
     * 50 if the board is now empty. For example, 4 blocks at level 3 with combo 3 gives 12 + 100
     * = 112, or 162 if the board was cleared. levelScore adds up raw pop counts and ignores
     * level and bonuses.
     */
    @Override
    public void onBoardBlockPops(int column, Point position, boolean breakable, int popCount) {
        levelScore += popCount;
        int popScore = popCount * level;
        int comboCount = board.getComboCount();
        if (comboCount > 1) {
            popScore += (comboCount - 1) * 50;
        }
        boolean gotClearBonus = board.isEmpty();
        if (gotClearBonus) {
            popScore += 50;
        }
        score += popScore;
        if (comboCount > 1 && position != null) {
            showComboLabel(comboCount - 1, position);
        }
        if (gotClearBonus) {
            showClearBonus();
        }
        if (comboCount > 1 || gotClearBonus) {
            if (soundManager != null) {
                soundManager.playBonusSound();
            }
        }
        sidePanel.updateScore(score);
        if (position != null) {
            onPoppedScore(popScore, position);
        }

        // levelUp resets levelScore to 0, so pops past 15 are not carried over: 13 plus 4 gives
        // 17, one level up, and the next level starts from 0.
        if (levelScore >= 15) {
            levelUp();
        }
        
        // Only breakable pops reach the onPopped hook.
        if (breakable) {
            onPopped(column);
        }
    }

    @Override
    public void onBoardBlockProcessCompleted(int blockCount) {
        if (!gameOver) {
            if (blockCount > 0 || !board.isGameOver()) {
                onPushNewBlock();
            } else {
                endGame();
            }
        }
    }

    /**
     * The three lane buttons are the same apart from the column (0, 1 or 2). Each moves the
     * falling block into that lane at its current row and hard-drops it, and does nothing if that
     * cube is taken.
     */
    @Override
    public void onControlButton1Click() {
        if (hasCurrentBlock() && !board.isCubeSet(0, currentBlock.row)) {
            currentBlock.column = 0;
            dropCurrentBlock();
        }
    }

    @Override
    public void onControlButton2Click() {
        if (hasCurrentBlock() && !board.isCubeSet(1, currentBlock.row)) {
            currentBlock.column = 1;
            dropCurrentBlock();
        }
    }

    @Override
    public void onControlButton3Click() {
        if (hasCurrentBlock() && !board.isCubeSet(2, currentBlock.row)) {
            currentBlock.column = 2;
            dropCurrentBlock();
        }
    }

    /**
     * Called by name from the Go label's action sequence about one second after the Go label
     * appears.
     */
    public void onEndReadyGo() {
        // NOTICE : DO NOT CHANGE METHOD NAME (USE WITH ACTION)
        started = true;
        if (currentBlock != null) {
            dropping = true;
            currentBlock.drop(dropSpeed, this);
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();
    }

    /**
     * Works only while a block is falling and not yet landed. If the slot holds an item, that item
     * replaces the current block: a current item goes back into the same slot, while a normal
     * block is thrown away. If the slot is empty, only an item block can be stored; storing it
     * pushes the next previewed block at once.
     */
    @Override
    public void onItemHoldPaneButtonClick(int index) {
        if (hasCurrentBlock() && !currentBlock.landed) {
            if (itemHoldPane.hasHoldItem(index)) {
                // change now with stored item
                int blockType = itemHoldPane.releaseItem(index);
                
                if (currentBlock.isItem()) {
                    itemHoldPane.holdItem(index, currentBlock.blockType);
                }
                
                // The old block must be detached before currentBlock is reassigned, or it would
                // stay on screen with nothing referring to it.
                removeChild(currentBlock, true); // remove current before exchange
                currentBlock = blockGenerator.createBlock(blockType);
                currentBlock.landed = true;
                currentBlock.push();
                currentBlock.drop(dropSpeed, this);
                
                addChild(currentBlock, 1);
            } else if (currentBlock.isItem()) {
                // store current (do not store NORMAL block)
                itemHoldPane.holdItem(index, currentBlock.blockType);
                
                removeChild(currentBlock, true);
                onPushNewBlock();
            }
        }
    }

    @Override
    public void onLayerGameOverDialogEventExitGame() {
        onLayerGamePauseExitGame();
    }
    
    @Override
    public void onLayerGameOverDialogEventPlayAgain() {
        // restart runs before the dialog is hidden, so the new countdown has begun when the dialog
        // goes away.
        restart();
        gameOverDialog.hide();
    }
    
    @Override
    public void onLayerGameOverDialogEventSubmitScore() {
        if (listener != null) {
            listener.onGameSceneSubmitScore();
        }
    }

    @Override
    public void onLayerGamePauseExitGame() {
        if (listener != null) {
            listener.onGameSceneExitGame(1);
        }
    }

    @Override
    public void onLayerGamePauseResumeGame() {
        hidePauseLayer();
        onResume();
    }

    @Override
    public void onLayerGamePauseSaveExitGame() {
        // The result of save is passed on, so the listener knows whether the game was actually
        // written before leaving.
        final boolean persisted = save();
        if (listener != null) {
            listener.onGameSceneSaveExitGame(persisted);
        }
    }

    /**
     * Only the first pause while not yet suspended does anything, so repeated pause events never
     * stack dialogs. After game over the scene pauses without showing the pause dialog.
     */
    @Override
    public void onPause() {
        if (!suspended) {
            super.onPause();
            if (!gameOver) {
                showPauseLayer();
            }
        }
    }
    
    /**
     * The first handler that claims the touch wins. The control pad and item pane get touches only
     * while a started game is running. The pause button and sound toggles also get them while
     * paused and after game over.
     */
    @Override
    public boolean onProcessingTouchEvent(int touchType, Point point) {
        if (!suspended && !gameOver && started) {
            if (controlPad.onProcessingTouchEvent(touchType, point)) {
                return true;
            }
            if (itemHoldPane.onProcessingTouchEvent(touchType, point)) {
                return true;
            }
        }
        
        if (pauseButton.onProcessingTouchEvent(touchType, point)) {
            return true;
        }
        if (sfxToggle.onProcessingTouchEvent(touchType, point)) {
            return true;
        }
        if (bgmToggle.onProcessingTouchEvent(touchType, point)) {
            return true;
        }
        
        return false;
    }

    public void onPushNewBlock() {
        if (!gameOver) {
            // The new current block takes its type from the preview, and the preview is refilled
            // afterwards. A push therefore always plays the block the player has already seen.
            currentBlock = blockGenerator.createBlock(sidePanel.getNextBlock());
            currentBlock.push();
            currentBlock.drop(dropSpeed, this);
            addChild(currentBlock, 1);
            
            if (++blockLoadCount > itemLoadCount) {
                blockLoadCount = 0;
                sidePanel.setNextBlock(blockGenerator.generateNextItemBlock());
            } else {
                sidePanel.setNextBlock(blockGenerator.generateNextBlock());
            }
            
            dropping = true;
        }
    }
    
    /**
     * Resumes only when the pause dialog is closed. A system resume while the dialog is showing
     * leaves the game paused until the player chooses to resume.
     */
    @Override
    public void onResume() {
        if (!paused && suspended) {
            super.onResume();
        }
    }

    /**
     * A block restored by load is kept; otherwise a fresh one is spawned. Either way the countdown
     * runs before anything falls.
     */
    @Override
    public void onSceneShowActionCompleted() {
        super.onSceneShowActionCompleted();
        if (currentBlock == null) {
            spawnBlock();
        }
        showLabelReady();
    }
    
    /**
     * Called by name from the Ready label's sequence after one second. It starts the second
     * one-second wait, so falling begins about two seconds after Ready appears.
     */
    public void onShowLabelGo() {
        // NOTICE : DO NOT CHANGE METHOD NAME (USE WITH ACTION)
        final Sprite labelGo = Sprite.sprite("images/label_go.png");
        labelGo.setPosition(ScreenScale.getDeviceHalfWidth(), ScreenScale.getDeviceHalfHeight());

        labelGo.runAction(Sequence.actions(
                DelayTime.action(1.0f),
                CallFunc.action(this, "onEndReadyGo"),
                removeNodeAction(labelGo)
        ));
        addChild(labelGo, 6);
        
        if (soundManager != null) {
            soundManager.playGoSound();
        }
    }

    /**
     * Whatever block is passed in, it is the scene's current block that gets locked. Returning
     * true reports that the block reached the bottom and was locked.
     */
    @Override
    public boolean onSpriteBlockDownTick(GameBlock block) {
        if (block != null && board.isArrivedBottom(block)) {
            lockCurrentBlock();
            return true;
        }
        return false;
    }
    
    /**
     * Raises the node by 2.5 times its scaled height over 0.7 s with an ease-out, then removes it.
     */
    protected Sequence comboAction(OverlayView node) {
        return Sequence.actions(
                EaseOut.action(MoveBy.action(0.70f, Point.ccp(0.0f, node.getContentScaledHeight() * 2.5f)), 2.0f),
                removeNodeAction(node));
    }
    
    /**
     * Invoked by name from removeNodeAction. data must be the node to remove.
     */
    @Override
    public void removeNodeCleanUpByObject(Object sender, Object data) {
        removeChild((OverlayView) data, true);
    }
    
    protected Label createComboLabel() {
        return LabelFactory.label("0123456789", "images/number_combo_21_32.png", '.', 12, true);
    }
    
    /**
     * The result comes straight from SaveManager; serialize rethrows write errors unchecked so
     * that they can surface as failure.
     */
    public boolean save() {
        return new SaveManager().save(this);
    }
    
    /**
     * Layout: version, score, level, levelScore, combo count, blockLoadCount, itemLoadCount,
     * dropSpeed, max block count, the cubes column by column, the next block, the optional current
     * block, then the held items. An exception is rethrown unchecked, so save reports the failed
     * write.
     */
    @Override
    public void serialize(ObjectOutputStream oos) {
        // A null stream writes nothing and returns normally.
        if (oos == null) {
            return;
        }
        try {
            oos.writeInt(GAME_SAVE_VERSION);
            oos.writeLong(score);

            oos.writeInt(level);
            oos.writeInt(levelScore);
            oos.writeInt(board.getComboCount());
            oos.writeInt(blockLoadCount);
            oos.writeInt(itemLoadCount);
            oos.writeFloat(dropSpeed);
            oos.writeInt(blockGenerator.getMaxBlockCount());

            int columns = board.getVerticalCount();
            int rows = board.getHorizontalCount();
            Cube[][] cubes = board.getCubes();

            for (int i = 0; i < columns; i++) {
                for (int j = 0; j < rows; j++) {
                    Cube cube = cubes[i][j];
                    oos.writeBoolean(cube.occupied);
                    oos.writeInt(cube.blockType);
                    // Block details are written only for non-empty cubes, so cube.block must be
                    // set whenever blockType is not -1.
                    if (cube.blockType != -1) {
                        oos.writeInt(cube.block.blockType);
                        oos.writeInt(cube.block.column);
                        oos.writeInt(cube.block.row);
                        oos.writeBoolean(cube.block.landed);
                    }
                }
            }
            oos.writeInt(sidePanel.getNextBlock());
            // A boolean flag comes first so that deserialize knows whether current-block fields
            // follow. The block is written even when it is not dropping.
            if (currentBlock != null) {
                oos.writeBoolean(true);
                oos.writeInt(currentBlock.blockType);
                oos.writeInt(currentBlock.column);
                oos.writeInt(currentBlock.row);
                oos.writeBoolean(currentBlock.landed);
            } else {
                oos.writeBoolean(false);
            }

            int itemHolderCount = itemHoldPane.getItemHolderCount();
            for (int i = 0; i < itemHolderCount; i++) {
                oos.writeInt(itemHoldPane.getHoldItem(i));
            }
            
            oos.flush();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * First step of the countdown chain: Ready, then onShowLabelGo after 1 s, then onEndReadyGo
     * after another 1 s.
     */
    public void showLabelReady() {
        final Sprite labelReady = Sprite.sprite("images/label_ready.png");
        labelReady.setPosition(ScreenScale.getDeviceHalfWidth(), ScreenScale.getDeviceHalfHeight());

        labelReady.runAction(Sequence.actions(
                DelayTime.action(1.0f),
                CallFunc.action(this, "onShowLabelGo"),
                removeNodeAction(labelReady)
        ));
        addChild(labelReady, 6);

        if (soundManager != null) {
            soundManager.playReadySound();
        }
    }
    
    /**
     * Rises two scaled heights over 0.5 s, then sinks one height over 0.25 s, so the label ends
     * one height above where it started before it is removed.
     */
    protected Sequence scoreAction(OverlayView node) {
        return Sequence.actions(
                EaseOut.action(MoveBy.action(0.50f, Point.ccp(0.0f, node.getContentScaledHeight() * 2.0f)), 2.0f),
                EaseIn.action(MoveBy.action(0.25f, Point.ccp(0.0f, -node.getContentScaledHeight())), 2.0f),
                removeNodeAction(node));
    }
    
    protected Label createScoreLabel() {
        return LabelFactory.label("0123456789", "images/number_21_32.png", '.', 12, true);
    }
    
    /**
     * Looks up removeNodeCleanUpByObject by name and passes the node as data, so renaming that
     * method would break every overlay that removes itself.
     */
    protected CallFuncWithData removeNodeAction(OverlayView node) {
        return CallFuncWithData.action(this, "removeNodeCleanUpByObject", node);
    }
    
    /**
     * Read from settings each time; the constructor and init both use it to set up the block
     * generator.
     */
    protected int getDifficulty() {
        return SettingsStore.getInstance().getDifficulty();
    }
    
    /**
     * Stretches the background to the board rectangle and fades it in over 0.5 s. Three lane
     * numbers are centred at half board height in the first three block-wide columns: lane i sits
     * at left + blockWidth × (i + 0.5), so lane index 1 is 1.5 block widths in. The grid layer and
     * borders are drawn on top.
     */
    protected void initBoard() {
        BoardLayout boardLayout = BoardLayout.getInstance();
        
        Sprite boardBg = Sprite.sprite("images/board_bg.png");
        final float scaleX = boardLayout.getBoardWidth() / boardBg.getContentSizeRef().width;
        final float scaleY = boardLayout.getBoardHeight() / boardBg.getContentSizeRef().height;
        boardBg.setAnchorPoint(0.0f, 0.0f);
        boardBg.setScaleX(scaleX);
        boardBg.setScaleY(scaleY);
        boardBg.setPosition(boardLayout.getBoardLeftOffset(), boardLayout.getBoardBottomOffset());
        boardBg.runAction(FadeIn.action(0.50f));
        addChild(boardBg);
        
        final float centerY = boardLayout.getBoardHeight() / 2.0f + boardLayout.getBoardBottomOffset();
        for (int i = 0; i < 3; i++) {
            Sprite laneNumber = Sprite.sprite(String.format(Locale.getDefault(), "images/lane_number_%1$d.png", i + 1));
            final float centerX = boardLayout.getBoardLeftOffset() + (boardLayout.getBlockWidth() / 2.0f) + (boardLayout.getBlockWidth() * i);
            laneNumber.setAnchorPoint(0.5f, 0.5f);
            laneNumber.setPosition(centerX, centerY);
            addChild(laneNumber);
        }
        addChild(new BoardGridLayer());

        addBoardBorders();
    }
    
    protected void initControlPad() {
        // The control panel reports its three lane buttons back to this scene.
        controlPad = new ControlPanel(this);
        addChild(controlPad);
    }

    /**
     * Callbacks to the screen hosting the game: exit (always passed 1 here), game over, pause,
     * save-and-exit with the save result, and score submission.
     */
    public static interface GameSceneListener {
        
        void onGameSceneExitGame(int panel);
        
        void onGameSceneGameOver();
        
        void onGameScenePaused();
        
        void onGameSceneSaveExitGame(boolean persisted);

        void onGameSceneSubmitScore();
    }
}

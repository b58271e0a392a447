/*
 * Works out the board's on-screen geometry once, from the block sprite's size, the control panel's
 * button height and the game screen size, and keeps it in a lazily created shared instance. The
 * board is always three blocks wide and centered horizontally, and its lane count is capped at 17.
 * purgeInstance drops the instance, so the next getInstance call recomputes everything from
 * current values.
 */
package app.board;

import app.eldetec.ControlPanel;
import app.screen.ScreenScale;
import app.engine.Sprite;

public class BoardLayout {

	// //////////////////////////////////////////////////////////////////////////////////////
	// Class properties

	protected static volatile BoardLayout instance = null;

	// //////////////////////////////////////////////////////////////////////////////////////
	// Instance methods

	public static BoardLayout getInstance() {
		// Double-checked locking: the volatile field lets the unsynchronized first check see a
		// fully built instance, and the second check inside the lock stops two threads from both
		// constructing one.
		if (null == instance) {
			synchronized (BoardLayout.class) {
				if (null == instance)
					instance = new BoardLayout();
			}
		}

		return instance;
	}

	public static void purgeInstance() {
		// After this, the next getInstance call builds a fresh layout.
		if (null != instance)
			instance = null;
	}

	// //////////////////////////////////////////////////////////////////////////////////////
	// Instance properties
	private final float blockWidth;
	private final float blockHeight;
	private float boardBottomOffset;
	private int horizontalLaneCount;
	private final float boardLeftOffset;
	private final float boardWidth;
	private final float boardHeight;
	private final float boardRightOffset;
	private final float boardTopOffset;

	protected BoardLayout() {
		Sprite sprite = Sprite.sprite("images/block_1.png");
		this.blockWidth = sprite.getContentSizeRef().width;
		this.blockHeight = sprite.getContentSizeRef().height;
		this.boardBottomOffset = ControlPanel.getButtonSize().height;
		float boardHeight = ScreenScale.getGameHeight()
				- this.boardBottomOffset;
		// One block of height is held back. For example, a game height of 800 with a bottom offset
		// of 100 leaves 700; 700 / 40 = 17.5 truncates to 17, giving 16 lanes.
		this.horizontalLaneCount = (int) (boardHeight / blockHeight) - 1;

		// Cap the lane count and center the board in the leftover height
		if (this.horizontalLaneCount > 17) {
			this.horizontalLaneCount = 17;
			// With 900 available and 40-pixel blocks there would be 21 lanes; the count is capped
			// to 17, which leaves 220 pixels, and half of that (110) is added below the board.
			// When the count is not capped, any leftover height stays above the board.
			float leftHeight = boardHeight - 17 * blockHeight;
			this.boardBottomOffset += leftHeight / 2f;
		}

		// The width is fixed at three blocks, matching getVerticalLaneCount.
		this.boardLeftOffset = (ScreenScale.getGameWidth() - blockWidth * 3) / 2f;
		this.boardWidth = blockWidth * 3;
		this.boardHeight = blockHeight * horizontalLaneCount;
		this.boardRightOffset = this.boardLeftOffset + boardWidth;
		this.boardTopOffset = this.boardBottomOffset + this.boardHeight;

	}

	// //////////////////////////////////////////////////////////////////////////////////////
	// Methods

	public float getBlockHeight() {
		return blockHeight;
	}

	public float getBlockWidth() {
		return blockWidth;
	}

	public float getBoardBottomOffset() {
		return boardBottomOffset;
	}

	public float getBoardHeight() {
		return boardHeight;
	}

	public float getBoardLeftOffset() {
		return boardLeftOffset;
	}

	public float getBoardRightOffset() {
		return boardRightOffset;
	}

	public float getBoardTopOffset() {
		return boardTopOffset;
	}

	public float getBoardWidth() {
		return boardWidth;
	}

	public int getHorizontalLaneCount() {
		return horizontalLaneCount;
	}

	public int getVerticalLaneCount() {
		return 3;
	}

}

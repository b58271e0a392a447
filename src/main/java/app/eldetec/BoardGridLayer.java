package app.eldetec;

import app.board.BoardLayout;
import app.engine.Primitives;
import app.engine.geom.Point;
import layers.Layer;
import javax.microedition.khronos.opengles.GL10;

/**
 * BoardGridLayer renders a grid overlay for the game board.
 * Draws horizontal and vertical grid lines using OpenGL line primitives.
 * Reads board dimensions from the singleton BoardLayout instance.
 *
 */
public class BoardGridLayer extends Layer {

	/** Reference to board layout singleton for accessing grid dimensions and offsets */
	private final BoardLayout boardMetrics;
	/** Grid scale factor (not used when drawing) */
	private final float gridScale = 1.0F;

	/**
	 * Constructor for BoardGridLayer.
	 * Initializes the layer at origin (0, 0) with anchor at origin and
	 * retrieves the BoardLayout singleton instance for grid dimension access.
	 */
	public BoardGridLayer() {
		super.setAnchorPoint(0, 0);
		super.setPosition(0, 0);
		this.boardMetrics = BoardLayout.getInstance();
	}

	/**
	 * Renders the grid overlay to the screen using OpenGL.
	 * Draws the inner horizontal lines between rows and two vertical lines
	 * between lanes in dark gray with 1-pixel width, then resets the line width
	 * and sets the color to white.
	 *
	 * 
	 * @param gl OpenGL rendering context for primitive drawing operations
	 */
	@Override
	public void draw(GL10 gl) {
		gl.glDisable(GL10.GL_LINE_SMOOTH); // Disable line smoothing
		gl.glLineWidth(1);
		gl.glColor4f(0.2F, 0.2F, 0.2F, 1); // draw with gray color

		// Draw the inner horizontal grid lines
		for (int row = 1; row <= boardMetrics.getHorizontalLaneCount() - 1; row++) {
			// Lines are drawn only between rows. Example with top offset 800, block height 100 and
			// 8 rows: y runs from 700 down to 100.
			float y = boardMetrics.getBoardTopOffset()
					- boardMetrics.getBlockHeight() * row;
			Primitives.ccDrawLine(gl, Point.ccp(boardMetrics
					.getBoardLeftOffset(), y), Point.ccp(
					boardMetrics.getBoardRightOffset(), y));
		}
		// Draw the two inner vertical grid lines
		for (int column = 1; column <= 2; column++) {
			// There are always two lines, one and two block widths from the left edge, whatever
			// the lane count.
			float x = boardMetrics.getBoardLeftOffset()
					+ boardMetrics.getBlockWidth() * column;
			Primitives.ccDrawLine(
					gl,
					Point.ccp(x, boardMetrics.getBoardTopOffset()),
					Point.ccp(x, boardMetrics
							.getBoardBottomOffset()));
		}
		// Line width and color are GL state shared with later draws, so they are restored here.
		gl.glLineWidth(1); // Reset line width to default
		gl.glColor4f(1.0F, 1.0F, 1.0F, 1); // Reset color to white
	}
}

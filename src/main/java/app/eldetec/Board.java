package app.eldetec;

import app.board.BoardLayout;
import app.engine.geom.Point;
import app.game.core.SoundManager;

/**
 * Game board logic for the block pop game.
 *
 * <p>
 * This class holds the {@link Cube} grid, places blocks, detects vertical and
 * horizontal runs of three or more equal blocks, applies item block effects and
 * drops the remaining blocks after a pop. Popped blocks are handed to a
 * {@link BlockLayer} for animation; the {@link BoardListener} is told about
 * pops and about the end of each processing cycle.
 * </p>
 *
 * <h2>Game Flow</h2>
 * <ol>
 * <li>Initialize board via {@link #init()} at game start</li>
 * <li>Accept blocks via {@link #addBlock(int, GameBlock)} and
 * {@link #processBlock(GameBlock)}</li>
 * <li>Marked blocks are popped via {@link BlockLayer}</li>
 * <li>On completion, {@link #onEldeTecLayerAllBlocksPop(int, Point, boolean, int)} fires:
 * <ul>
 * <li>Update popped count and combo count</li>
 * <li>Apply gravity (blocks fall)</li>
 * <li>Check for additional matches (cascades)</li>
 * </ul>
 * </li>
 * <li>When no more matches are found,
 * {@link BoardListener#onBoardBlockProcessCompleted(int)} fires</li>
 * </ol>
 *
 * <h2>Grid Layout</h2>
 * <p>
 * Coordinates use {@code [column][row]}; row {@code horizontalCount - 1} is
 * the bottom row.
 * </p>
 *
 * <h2>Item Block Types</h2>
 * <ul>
 * <li>14: pops itself and the block below</li>
 * <li>15: pops itself and every block below</li>
 * <li>16: pops the whole row</li>
 * <li>17: pops itself and every block of the type found below it</li>
 * <li>18: ice; breaks runs and pops when a neighbouring block pops</li>
 * </ul>
 *
 * @see BoardListener
 * @see Cube
 * @see BlockLayer
 * @see GameBlock
 */
public class Board implements BlockLayer.PopLayerListener {

	/**
	 * Callback interface for board events in the eldetec game.
	 */
	public interface BoardListener {

		/**
		 * Called when a batch of blocks has finished popping.
		 *
		 * @param column    column of the last popped block
		 * @param position  center position of the last popped block
		 * @param breakable whether the last popped block was breakable (not ice)
		 * @param popCount  number of blocks that just popped
		 */
		public void onBoardBlockPops(int column, Point position, boolean breakable,
				int popCount);

		/**
		 * Called when processing ends because no further blocks pop.
		 *
		 * @param poppedCount the number of blocks popped during this processing cycle
		 */
		public void onBoardBlockProcessCompleted(int poppedCount);
	}

	/**
	 * Listener that receives board events.
	 */
	private final BoardListener listener;

	/**
	 * Layer responsible for rendering block pop animations.
	 *
	 * <p>
	 * Receives blocks via {@link BlockLayer#add(GameBlock, int)} and reports
	 * completion back to this Board via
	 * {@link #onEldeTecLayerAllBlocksPop(int, Point, boolean, int)}.
	 * </p>
	 */
	private final BlockLayer eldeTecLayer;

	/**
	 * 2D array representing the game grid state.
	 *
	 * <p>
	 * Indexed as {@code cubes[column][row]}. Each {@link Cube} holds occupancy
	 * state, block type, and reference to the actual {@link GameBlock}
	 * instance.
	 * </p>
	 */
	private Cube[][] cubes = null;

	/**
	 * Temporary buffer for gravity operations.
	 *
	 * <p>
	 * Used in {@link #dropBlocks()} to stage column gravity computation before
	 * writing back to {@link #cubes}.
	 * </p>
	 */
	private Cube[] rowBuffer = null;

	/**
	 * Mask indicating which cells should be cleared in the next pop cycle.
	 *
	 * <p>
	 * Indexed as {@code clearMask[column][row]}. Set by match detection, cleared by
	 * gravity.
	 * </p>
	 */
	private boolean[][] clearMask = null;

	/**
	 * Blocks popped during the current processing cycle.
	 *
	 * <p>
	 * Reported via {@link BoardListener#onBoardBlockProcessCompleted(int)} and
	 * reset afterwards.
	 * </p>
	 */
	private int poppedCount = 0;

	/**
	 * Combo counter.
	 *
	 * <p>
	 * Increments with each popped batch. Reset to 0 when a processing cycle ends
	 * without any pop.
	 * </p>
	 */
	private int comboCount = 0;

	/** Number of horizontal blocks */
	private final int horizontalCount;

	/**
	 * Game sound manager; plays the block pop sound.
	 */
	private final SoundManager soundPlayer;

	/** Number of vertical lanes (columns) */
	private final int verticalCount;

	/**
	 * Constructs a Board with the specified event listener and initializes the
	 * grid.
	 *
	 * @param listener the BoardListener to receive board notifications
	 */
	public Board(BoardListener listener) {

		// Store the listener for pop events
		this.listener = listener;

		// Initialize singleton sound player for block pop SFX
		this.soundPlayer = SoundManager.getInstance();

		// Pop layer with this Board as the PopLayerListener
		eldeTecLayer = new BlockLayer(this);

		// The lane counts must be set before init(), which sizes the grid arrays from them.
		// eldeTecLayer must also exist by then, because init() resets it.
		BoardLayout pos = BoardLayout.getInstance();
		// Grid dimensions from the board layout
		verticalCount = pos.getVerticalLaneCount();
		horizontalCount = pos.getHorizontalLaneCount();
		init();
	}

	/**
	 * Ends the processing cycle and notifies the {@link BoardListener} with the
	 * number of popped blocks. Resets the combo count when nothing popped.
	 */
	private void notifyProcessCompleted() {

		// A cycle that popped nothing breaks the combo. A popping cycle keeps it for the next
		// placement.
		if (this.poppedCount == 0) {
			comboCount = 0;
		}

		if (this.listener != null) {
			this.listener.onBoardBlockProcessCompleted(this.poppedCount);
		}
		// Reset after the callback so the listener receives this cycle's total.
		this.poppedCount = 0;
	}

	/**
	 * Looks for matches; pops them if found, otherwise ends the processing
	 * cycle.
	 */
	private void processAfterPop() {

		// Mark matching runs in clearMask
		if (findMatches() == true) {
			// Each pop comes back here through onEldeTecLayerAllBlocksPop, so cascades repeat
			// until findMatches marks nothing.
			popMarkedBlocks();
		} else {
			notifyProcessCompleted();
		}
	}

	private void processItemBlock(GameBlock item_block) {
		// A non-breakable item pops nothing and ends the cycle at once.
		if (item_block.isBreakable()) {
			int column = item_block.column;
			int row = item_block.row;
			switch (item_block.blockType) {
			case 14:
				// Destroy the block itself, the block below, and adjacent ice blocks
				markAdjacentIce(column, row);
				// Ice next to the cell below is marked even when that cell is empty. Only the
				// occupied check guards the cell itself.
				clearMask[column][row] = true;
				// Also destroy the block directly below (if exists)
				if (row < horizontalCount - 1) {
					int below_row = row + 1;
					markAdjacentIce(column, below_row);
					if (cubes[column][below_row].occupied) {
						clearMask[column][below_row] = true;
					}
				}
				break;
			case 15:
				// Destroy the block, all blocks directly below, and adjacent ice
				// blocks
				markAdjacentIce(column, row);
				clearMask[column][row] = true;
				if (row < horizontalCount - 1) {
					// Every column has horizontalCount rows, so this scans to the bottom row.
					int rowCount = cubes[column].length;
					// Mark all blocks below this position in the same column
					for (int r = row + 1; r < rowCount; r++) {
						markAdjacentIce(column, r);
						if (cubes[column][r].occupied) {
							clearMask[column][r] = true;
						}
					}
				}
				break;
			case 16:
				// Destroy all blocks in the same row
				for (int c = 0; c < verticalCount; c++) {
					markAdjacentIce(c, row);
					if (cubes[c][row].occupied) {
						clearMask[c][row] = true;
					}
				}
				break;
			case 17:
				// Destroy all blocks of the same type as the block directly below,
				// and adjacent ice blocks
				markAdjacentIce(column, row);
				clearMask[column][row] = true;
				if (row < horizontalCount - 1) {
					// Example: if the block below is type 3, every type-3 cell on the board is
					// marked along with the item itself.
					int target_block_type = cubes[column][row + 1].blockType;

					// Find and mark all blocks of the same type across the entire board
					for (int c = 0; c < verticalCount; c++) {
						for (int r = 0; r < horizontalCount; r++) {
							if (cubes[c][r].blockType == target_block_type) {
								markAdjacentIce(c, r);
								clearMask[c][r] = true;
							}
						}
					}
				}
				break;
			default:
				// Other item types mark nothing
				break;
			}

			// Pop every marked block
			popMarkedBlocks();
		} else {
			notifyProcessCompleted();
		}
	}

	/**
	 * Applies gravity to fill empty cells.
	 *
	 * <p>
	 * For each column:
	 * <ul>
	 * <li>Copies all non-cleared blocks to {@link #rowBuffer} from the bottom up
	 * and clears their marks</li>
	 * <li>Writes buffered blocks back from the bottom up</li>
	 * <li>Clears remaining cells</li>
	 * </ul>
	 * Called after a batch of blocks has popped.
	 * </p>
	 */
	private void dropBlocks() {
		for (int c = 0; c < verticalCount; ++c) {
			int count = 0;

			// Scan bottom-to-top: extract non-cleared blocks into buffer in order
			for (int r = horizontalCount - 1; r >= 0; --r) {

				// Marks are cleared while compacting, so the next findMatches starts from an empty
				// mask.
				if (clearMask[c][r] == false) {
					// Keep this block: copy to buffer at next index
					rowBuffer[count++].copy(cubes[c][r]);
				} else {
					// Clear this marker for next turn
					clearMask[c][r] = false;
				}
			}

			// Write buffered blocks back from the bottom up
			int index = 0;
			// Kept blocks are written from the bottom row upward in their original order. Example
			// with 8 rows and kept blocks at rows 7 and 4: they end at rows 7 and 6.
			for (int r = horizontalCount - 1; r >= 0; --r) {
				if (index <= count) {
					// Restore block from buffer; update its coordinate
					cubes[c][r].copy(rowBuffer[index]);
					cubes[c][r].updateBlockPosition(c, r);
					// Each buffer entry is reset once written, so the buffer is empty again for
					// the next column.
					rowBuffer[index].reset();
					index++;
				} else {
					// Upper rows: no blocks left, clear cells
					cubes[c][r].reset();
				}
			}
		}
	}

	/**
	 * Marks ice blocks adjacent to a cleared cell for destruction.
	 *
	 * <p>
	 * Checks all four neighboring cells of (column, row). If any neighbor
	 * contains an ice block, it is marked in {@link #clearMask}.
	 * </p>
	 *
	 * @param column the column of the cleared block
	 * @param row    the row of the cleared block
	 */
	private void markAdjacentIce(int column, int row) {
		Cube cube;

		// Check left neighbor (c-1, row)
		if (column > 0) {
			cube = cubes[column - 1][row];
			// Only ice reacts to a neighbouring pop; ordinary neighbours stay.
			if (cube.occupied && cube.blockType == 18) {
				clearMask[column - 1][row] = true;
			}
		}

		// Check right neighbor (c+1, row)
		if (column < verticalCount - 1) {
			cube = cubes[column + 1][row];
			if (cube.occupied && cube.blockType == 18) {
				clearMask[column + 1][row] = true;
			}
		}

		// Check upper neighbor (column, r-1)
		if (row > 0) {
			cube = cubes[column][row - 1];
			if (cube.occupied && cube.blockType == 18) {
				clearMask[column][row - 1] = true;
			}
		}

		// Check lower neighbor (column, r+1)
		if (row < horizontalCount - 1) {
			cube = cubes[column][row + 1];
			if (cube.occupied && cube.blockType == 18) {
				clearMask[column][row + 1] = true;
			}
		}
	}

	/**
	 * Scans the entire board to detect runs of 3+ consecutive same type blocks
	 * and marks them for clearing.
	 *
	 * <p>
	 * <strong>Scanning strategy:</strong>
	 * </p>
	 * <ul>
	 * <li><strong>Column runs</strong>: For each column, scan bottom-to-top
	 * looking for 3+ consecutive blocks of same type; ice blocks break runs</li>
	 * <li><strong>Row runs</strong>: For each row, scan left-to-right; if the
	 * leading 3+ blocks have the same type, the whole row is marked</li>
	 * </ul>
	 *
	 * <p>
	 * Marked cells also mark adjacent ice blocks via {@link #markAdjacentIce}.
	 * </p>
	 *
	 * @return {@code true} if at least one match was found; {@code false}
	 *         otherwise
	 */
	private boolean findMatches() {
		int current_count = 0;
		int last_type_ = -1;
		boolean found = false;

		// Vertical scan: from bottom to top, look for runs of 3+ same color
		for (int c = 0; c < verticalCount; c++) {
			last_type_ = -1;
			current_count = 0;

			// Bottom-to-top scan
			for (int r = horizontalCount - 1; r >= 0; r--) {
				Cube cube = cubes[c][r];

				// Empty cell: reached top of stack, process completed run
				if (cube == null || cube.occupied == false) {
					// Blocks stack from the bottom without gaps, so the first empty cell ends the
					// column scan.
					if (current_count >= 3) {
						// The run covers rows r+1 to r+current_count. Example: a run of 3 at rows
						// 7, 6 and 5 that ends at empty row 4 gives markRun(3, c, 5).
						markRun(current_count, c, r + 1);
						found = true;
					}
					break;
				}

				// Ice never joins a run and splits the column into separate runs.
				if (cube.blockType == 18) {
					// Ice block breaks run continuity; reset run detection
					if (current_count >= 3) {
						// Process run before ice block
						markRun(current_count, c, r + 1);
						found = true;
					}
					// Skip ice block and continue scanning
					current_count = 0;
					last_type_ = -1;
					continue;
				}

				// Run detection: same type extends run, different type breaks it
				if (last_type_ == -1) {
					// Start new run
					last_type_ = cube.blockType;
					current_count = 1;
				} else if (last_type_ == cube.blockType) {
					// Extend current run
					current_count++;
					// Row 0 has no cell above it to close the run, so the run is closed here.
					if (r == 0) {
						// At top edge: process completed run
						if (current_count >= 3) {
							markRun(current_count, c, r);
							found = true;
						}
					}
				} else {
					// Type changed: process completed run, start new one
					if (current_count >= 3) {
						markRun(current_count, c, r + 1);
						found = true;
					}
					last_type_ = cube.blockType;
					current_count = 1;
				}
			}
		}

		// Horizontal scan: from bottom to top, look for runs of 3+ same color
		for (int r = horizontalCount - 1; r >= 0; --r) {
			// last_type_ is set again at c == 0, so the value left over from the column scan does
			// not carry into this scan.
			current_count = 0;
			for (int c = 0; c < verticalCount; c++) {
				Cube cube = cubes[c][r];
				if (cube == null || cube.occupied == false)
					// stop at first empty cell when scanning horizontally
					break;
				if (cube.blockType == 18)
					// stop at first ice cell when scanning horizontally
					break;
				// Only a run that starts at column 0 counts. Any empty cell, ice or type change
				// ends the row.
				if (c == 0) {
					// Initialize run at first cell
					last_type_ = cube.blockType;
					current_count = 1;
				} else if (last_type_ == cube.blockType) {
					// Run detection: same type extends run, different type breaks it
					current_count++;
					if (current_count >= 3) {
						// Process completed run
						for (int j = 0; j < verticalCount; j++) {
							clearMask[j][r] = true;
							markAdjacentIce(j, r);
						}
						found = true;
						break;
					}
				} else {
					// Type changed: stop horizontal scan for this row
					break;
				}
			}
		}
		return found;
	}

	/**
	 * Pops all blocks currently marked for clearing in {@link #clearMask}.
	 *
	 * <p>
	 * Each marked block is detached from its cell via {@link Cube#detach()}
	 * and added to the {@link #eldeTecLayer} for animation rendering.
	 * </p>
	 */
	private void popMarkedBlocks() {
		for (int r = horizontalCount - 1; r >= 0; --r) {
			for (int c = 0; c < verticalCount; c++) {
				if (clearMask[c][r] == true) {
					GameBlock to_pop = cubes[c][r].detach();
					// Each block carries the combo count at pop time. comboCount is incremented
					// only after the batch has finished popping.
					eldeTecLayer.add(to_pop, comboCount);
				}
			}
		}
		// Trigger simultaneous animation
		eldeTecLayer.popAll();
	}

	/**
	 * Marks a vertical run of blocks for clearing and processes adjacent ice.
	 *
	 * @param matched number of blocks in the run
	 * @param c       column of the run
	 * @param r       row of the upper end of the run
	 */
	private void markRun(int matched, int c, int r) {
		for (int i = 0; i < matched; ++i) {
			// r is the upper end, so the run extends downward through increasing row indexes.
			clearMask[c][r + i] = true;
			markAdjacentIce(c, r + i);
		}
	}

	/**
	 * Adds a block to the lowest empty cell of the specified column.
	 *
	 * @param column the destination column
	 * @param block  the GameBlock to add to the board
	 * @return {@code true} if block was successfully placed; {@code false} if
	 *         the column is invalid or full
	 */
	public boolean addBlock(int column, GameBlock block) {
		// Validate column bounds
		if (column < 0 || column >= verticalCount) {
			return false;
		}

		// Scan bottom-to-top to find first empty cell
		for (int r = horizontalCount - 1; r >= 0; --r) {
			Cube cube = cubes[column][r];
			// The first empty cell found from the bottom is the lowest free one, because
			// dropBlocks leaves no gaps.
			if (cube.occupied == false) {
				// Place block in this cell
				cube.set(block);
				block.updatePosition(column, r);
				return true;
			}
		}

		// Column full: no block added
		return false;
	}

	/**
	 * Returns the pop layer.
	 *
	 * @return the BlockLayer instance managing pop animations
	 */
	public BlockLayer getEldeTecLayer() {
		return this.eldeTecLayer;
	}

	/**
	 * Returns the row just above the topmost block of a column, or the bottom
	 * row if the column is empty.
	 *
	 * <p>
	 * Returns -1 if the top cell is occupied.
	 * </p>
	 *
	 * @param column the column to check
	 * @return the row index
	 */
	public int getBottomPosition(int column) {
		int r = horizontalCount - 1;
		int bottom = r;
		// Scan from the bottom row up
		while (r >= 0) {
			// The scan runs to the top, so the last occupied cell it sees is the topmost one.
			// Example with 8 rows and rows 7 and 6 occupied: the result is 5.
			if (cubes[column][r].occupied == true) {
				bottom = r - 1;
			}
			r--;
		}
		return bottom;
	}

	/**
	 * Returns the current combo counter.
	 *
	 * @return the combo counter value
	 */
	public int getComboCount() {
		return comboCount;
	}

	/**
	 * Returns the {@link Cube} instance at the specified grid coordinates.
	 *
	 * @param column the column index
	 * @param row    the row index
	 * @return the Cube instance at this grid cell
	 */
	public Cube getCube(int column, int row) {
		return cubes[column][row];
	}

	/**
	 * Returns the block type of a cell, or -1 if empty.
	 *
	 * @param column the column index
	 * @param row    the row index
	 * @return block type or -1
	 */
	public int getCubeBlock(int column, int row) {
		return cubes[column][row].blockType;
	}

	/**
	 * Returns the 2D array of cells representing the board grid.
	 *
	 * @return reference to the {@link #cubes} array
	 */
	public Cube[][] getCubes() {
		// This returns the live array, not a copy, so any writes go straight into the board.
		return cubes;
	}

	/**
	 * Returns the number of rows.
	 *
	 * @return the row count
	 */
	public int getHorizontalCount() {
		return horizontalCount;
	}

	/**
	 * Returns the number of vertical lanes.
	 *
	 * @return the lane count
	 */
	public int getVerticalCount() {
		return verticalCount;
	}

	/**
	 * Initializes or resets the board grid to a clean state.
	 *
	 * <p>
	 * If {@link #cubes} is null, allocates new {@link Cube} instances for all grid
	 * cells. Otherwise, resets all existing cells to empty state. Also initializes
	 * {@link #eldeTecLayer} and {@link #rowBuffer}.
	 * </p>
	 */
	public void init() {
		poppedCount = 0;

		// Reset combo counter
		comboCount = 0;

		// Clear pop layer and prepare for new animations
		eldeTecLayer.init(true);

		// First-time initialization: create Cube grid
		if (cubes == null) {
			// The grid is allocated only once. Later calls reuse the same cells, so held
			// references to cubes stay valid.
			cubes = new Cube[verticalCount][horizontalCount];
			clearMask = new boolean[verticalCount][horizontalCount];
			rowBuffer = new Cube[horizontalCount];

			for (int r = 0; r < horizontalCount; r++) {
				for (int c = 0; c < verticalCount; c++) {
					cubes[c][r] = new Cube();
					clearMask[c][r] = false;
				}
				rowBuffer[r] = new Cube();
			}
		} else {
			// Subsequent initialization: reset existing cells
			for (int r = 0; r < horizontalCount; r++) {
				for (int c = 0; c < verticalCount; c++) {
					// init() is used rather than reset() so that blocks still on the board are
					// also cleaned up.
					cubes[c][r].init();
					clearMask[c][r] = false;
				}
				rowBuffer[r].reset();
			}
		}
	}

	/**
	 * Checks if a given block has landed.
	 *
	 * <p>
	 * Returns {@code true} if:
	 * <ul>
	 * <li>Block row is past the last row, OR</li>
	 * <li>Block's column or the next row is out of range, OR</li>
	 * <li>The cell directly below the block (at row+1) is occupied</li>
	 * </ul>
	 * </p>
	 *
	 * @param block the GameBlock to check
	 * @return {@code true} if block has landed (bottom or stacked on another block)
	 */
	public boolean isArrivedBottom(GameBlock block) {
		final int row = block.row;
		// A row past the bottom counts as landed.
		if (row > horizontalCount - 1) {
			// Block is already below bottom edge
			return true;
		}

		final int column = block.column;
		final int nextRow = row + 1;

		// Bounds check for column and next row
		if (column < 0 || column >= verticalCount || nextRow < 0
				|| nextRow >= horizontalCount) {
			// An out-of-range column, or a block already on the bottom row, is treated as landed.
			return true;
		}

		// Check if cell directly below is occupied
		return cubes[column][nextRow].occupied;
	}

	/**
	 * Checks if a specific cell contains a block.
	 *
	 * @param column the column index
	 * @param row    the row index
	 * @return {@code true} if cell is occupied; {@code false} if empty
	 */
	public boolean isCubeSet(int column, int row) {
		return cubes[column][row].occupied;
	}

	/**
	 * Checks if the bottom four rows of all columns are empty.
	 *
	 * @return {@code true} if those rows are all empty; {@code false} otherwise
	 */
	public boolean isEmpty() {
		// Assumes at least four rows; with fewer, this throws ArrayIndexOutOfBoundsException.
		final int bottomRow = horizontalCount - 1;
		// Scan each column for occupied blocks in the bottom 4 rows
		for (int c = 0; c < verticalCount; c++) {
			Cube[] cubeColumn = cubes[c];
			if (cubeColumn[bottomRow].occupied || cubeColumn[bottomRow - 1].occupied
					|| cubeColumn[bottomRow - 2].occupied
					|| cubeColumn[bottomRow - 3].occupied) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Checks whether the game is over.
	 *
	 * @return {@code true} if the top cell of column 1 is occupied
	 */
	public boolean isGameOver() {
		// Game over when the top cell of column 1 is filled
		return cubes[1][0].occupied;
	}

	/**
	 * Called when all blocks of the current batch have finished popping.
	 *
	 * <p>
	 * Workflow:
	 * </p>
	 * <ol>
	 * <li>Add the popped count and increment the combo count</li>
	 * <li>Notify {@link #listener} of the pop event</li>
	 * <li>Play block pop sound effect (if {@link #soundPlayer} is available)</li>
	 * <li>Apply gravity via {@link #dropBlocks()}</li>
	 * <li>Check for additional matches via {@link #processAfterPop()}</li>
	 * </ol>
	 *
	 * @param column    column of the last popped block
	 * @param position  center position of the last popped block
	 * @param breakable whether the last popped block was breakable (not ice)
	 * @param popCount  number of blocks that popped
	 */
	@Override
	public void onEldeTecLayerAllBlocksPop(int column, Point position,
			boolean breakable, int popCount) {
		// The popped count and combo are counted before the listener call. dropBlocks must run
		// before processAfterPop so that matches are sought on the compacted grid with a cleared
		// mask.
		this.poppedCount += popCount;
		comboCount++;
		// Notify listener that blocks finished
		if (this.listener != null) {
			this.listener.onBoardBlockPops(column, position, breakable, popCount);
		}

		// Play pop effect sound if available
		if (this.soundPlayer != null) {
			this.soundPlayer.playEldeTecSound();
		}

		// Apply gravity: drop blocks to fill empty cells
		dropBlocks();

		// Check for new matches created by gravity (cascade detection)
		processAfterPop();
	}

	/**
	 * The landed block is written to its cell first so item effects and match scans see it. A
	 * block outside the grid is ignored, and no completion callback fires for it.
	 */
	public void processBlock(GameBlock block) {
		// Process any items
		final int column = block.column;
		final int row = block.row;

		if (column >= 0 && column < verticalCount && row >= 0
				&& row < horizontalCount) {
			// Update cube state in the board grid
			cubes[column][row].set(block);

			if (block.isItem()) {
				processItemBlock(block);
			} else {
				processAfterPop();
			}
		}
	}

	/**
	 * Sets the combo counter to a specific value.
	 *
	 * @param comboCount the combo value to set
	 */
	public void setComboCount(int comboCount) {
		this.comboCount = comboCount;
	}
}

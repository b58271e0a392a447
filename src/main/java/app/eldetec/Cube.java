package app.eldetec;

/**
 * Represents a single cell in the eldetec game board grid.
 *
 * <p>
 * Each cell records whether it is occupied, the type of its block and a
 * reference to the block itself via the {@link #block} field.
 */
public class Cube {

	/** Indicates whether this cell currently contains a block */
	public boolean occupied = false;

	/**
	 * The type or color of the block in this cell. Only valid when
	 * {@link #occupied} is true; -1 when the cell is empty.
	 */
	public int blockType = -1;

	/**
	 * Reference to the actual {@link GameBlock} instance representing the block.
	 * {@code null} when the cell is empty.
	 */
	public GameBlock block = null;

	/**
	 * Copies all state from another Cube instance. Used for block physics
	 * calculations and grid manipulations.
	 *
	 * @param cube the Cube instance to copy from
	 */
	public void copy(Cube cube) {
		this.occupied = cube.occupied;
		/** Copy the block's color/type value. */
		this.blockType = cube.blockType;
		// The block reference is shared, not cloned. The source cell must then be reset so that
		// only one cell holds the block.
		this.block = cube.block;
	}

	/**
	 * Detaches the block from this cell and returns it, clearing the cell state.
	 *
	 * @return the GameBlock that was in this cell before detaching, or null if
	 *         empty
	 */
	public GameBlock detach() {
		GameBlock b = this.block; // Store reference to the block
		// reset() rather than init() so the returned block is not cleaned up; the caller takes
		// ownership of it.
		this.reset(); // Clear cell state
		return b; // Return the detached block
	}

	/**
	 * Resets this Cube to its initial empty state. Unlike {@link #reset()}, this
	 * also calls {@code removeCleanup()} on the held block.
	 */
	public void init() {
		this.occupied = false;
		// -1 marks an empty cell, and getCubeBlock returns it as is.
		this.blockType = -1; 
		/** Remove the previously held block. */
		if (this.block != null) {
			this.block.removeCleanup();
		}
		this.block = null;
	}

	/**
	 * Resets this Cube to its initial empty state. Clears block type and removes
	 * the block reference. Sets occupied flag to false.
	 */
	public void reset() {
		this.occupied = false;
		this.blockType = -1;
		// Drops the reference without cleanup, for when the block moves to another cell or to the
		// pop layer.
		this.block = null;
	}

	/**
	 * Sets a block to this cell, marking it as occupied. Stores both the block type
	 * for quick access and a reference to the actual block instance. A block
	 * previously held by this cell is removed.
	 *
	 * @param block the GameBlock instance to place in this cell
	 */
	public void set(GameBlock block) {
		this.occupied = true;
		this.blockType = block.blockType;
		// Placing a block over an occupied cell cleans up the block it held before.
		if (this.block != null) {
			this.block.removeCleanup();
		}
		this.block = block;
	}

	/**
	 * Updates the position of the block in this cell if present.
	 */
	public void updateBlockPosition(int column, int row) {
		if (this.block != null) {
			this.block.updatePosition(column, row);
		}
	}
}

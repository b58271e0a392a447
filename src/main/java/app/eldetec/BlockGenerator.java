package app.eldetec;

import java.util.Random;

/**
 * Block generator for the game. Creates random colored blocks and item blocks
 * and controls difficulty by adjusting the number of active block types.
 * 
 */
public class BlockGenerator {

	/** The number of block types active in the current level */
	private int maxBlockCount = 4;

	/** Flag to guarantee a new color appears exactly once after level-up */
	private boolean forceMax = false;

	/** Source of randomness for block selection */
	private final Random random = new Random();

	/**
	 * Creates a generator for the given difficulty.
	 * 
	 */
	public BlockGenerator(int difficulty) {
		this.init(difficulty);
	}

	public GameBlock createBlock() {
		return new GameBlock(this.generateNextBlock());
	}

	public GameBlock createItemBlock() {
		return new GameBlock(this.generateNextItemBlock()); // Generate item
															// block
	}

	/**
	 * Generates the next regular colored block.
	 * 
	 * Selects randomly among the active colors only.
	 * 
	 * @return Block ID between 0 and (maxBlockCount-1) for spawned piece color
	 */
	public int generateNextBlock() {
		// After a level-up the newest type is dealt on the very next call, then random choice
		// resumes.
		if (this.forceMax) {
			// Force generation of the newest color exactly once after level-up
			this.forceMax = false;
			return this.maxBlockCount - 1; // Return index of newest color
		}
		// Random.nextInt throws for a bound of zero or less, so maxBlockCount must stay positive.
		// Example: difficulty 1 deals ids 0 to 4.
		return this.random.nextInt(this.maxBlockCount); // Random from active
														// colors
	}

	/**
	 * Generates the next item block.
	 * 
	 * @return Block ID in the range 14-18
	 */
	public int generateNextItemBlock() {
		// Item ids sit directly above the regular range, whose cap of 14 keeps regular ids at 0 to
		// 13.
		return 14 + this.random.nextInt(5); // 14-18 range (5 item types)
	}

	public int getMaxBlockCount() {
		return this.maxBlockCount;
	}

	public boolean incrementMaxBlockCount() {
		// Capping at 14 keeps regular ids at 13 or below, clear of item ids 14 to 18.
		if (this.maxBlockCount < 14) { // Prevent exceeding total color limit
			this.maxBlockCount++;
			this.forceMax = true; // Ensure new color appears immediately
			return true;
		}
		return false;
	}

	/**
	 * Sets the number of active block types for the given difficulty.
	 * 
	 * Difficulty 1 uses 5 colors, difficulty 2 uses 6 colors, any other difficulty uses 4.
	 * 
	 * @param difficulty Game difficulty setting controlling available block types
	 */
	public void init(int difficulty) {
		// Cleared so a forced color still pending from the previous game is not dealt after a
		// restart.
		this.forceMax = false; // Reset forced color state

		switch (difficulty) {
		case 1:
			this.maxBlockCount = 5; // 5 colors
			break;
		case 2:
			this.maxBlockCount = 6; // 6 colors
			break;
		default:
			this.maxBlockCount = 4; // 4 colors
			break;
		}
	}

	public void setMaxBlockCount(int cnt) {
		// Only the upper bound is checked here.
		if (cnt <= 14) {
			this.maxBlockCount = cnt;
		}
	}

	/**
	 * Creates a block of the given type.
	 * 
	 * @param blockId Specific block type to create
	 */
	public GameBlock createBlock(int blockId) {
		return new GameBlock(blockId);
	}
}

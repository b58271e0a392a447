/*
 * An overlay node that gathers game blocks for one layer and pops them together. Once the final
 * block's pop finishes, it reports the column, centre position and breakable flag of the last
 * added block, plus the pop count. add reparents a block here and records its details. popAll
 * starts every pop and registers onAllPopCompleted only on the last one. That callback snapshots
 * the state, resets with init(false) and notifies the listener. init(true) also removes the child
 * nodes.
 */
package app.eldetec

import app.board.BoardLayout
import app.engine.geom.Point
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.engine.GameDirector
import app.engine.OverlayView

class BlockLayer(listener: PopLayerListener?) : OverlayView() {
    private val blocks: ArrayList<GameBlock>
    private var lastColumn: Int
    private var lastCenterPosition: Point?
    private var layerIndex: Int
    private var popCount: Int
    private var lastBreakable: Boolean
    private val listener: PopLayerListener?

    init {
        this.lastColumn = 0
        this.lastCenterPosition = null
        this.layerIndex = 0
        this.lastBreakable = true
        this.listener = listener
        popCount = 0
        setRelativeAnchorPoint(false)
        anchorPoint = Point.make(0.5f, 0.5f)
        contentSize = GameDirector.sharedDirector().winSize()
        // Initial capacity is the board's full lane grid, vertical count times horizontal count.
        blocks = ArrayList<GameBlock>(
            BoardLayout.getInstance().verticalLaneCount *
                    BoardLayout.getInstance().horizontalLaneCount
        )
    }

    fun add(block: GameBlock?, layerIndex: Int) {
        if (block != null) {
            // Detaches without cleanup so the block can be re-added here intact.
            block.removeFromParentAndCleanup(false)
            super.addChild(block)
            blocks.add(block)
            lastColumn = block.column
            lastCenterPosition = block.centerPosition
            lastBreakable = block.isBreakable
            this.layerIndex = layerIndex
        }
    }

    /**
     * Resets the last-block details and the count. layerIndex is kept until the next add.
     */
    fun init(cleanup: Boolean) {
        lastColumn = 0
        lastCenterPosition = null
        lastBreakable = true
        popCount = 0
        blocks.clear()
        if (cleanup) super.removeAllChildren(true)
    }

    // Invoked by name as the pop-completion callback of the last block.
    fun onAllPopCompleted() {
        val column = lastColumn
        val position = lastCenterPosition
        val breakable = lastBreakable
        val count = popCount
        // The values are snapshotted first because init clears these fields.
        init(false)
        // Unconfined runs the listener at once on the current thread, up to its first suspension.
        CoroutineScope(Dispatchers.Unconfined).launch {
            listener?.onEldeTecLayerAllBlocksPop(column, position, breakable, count)
        }
    }

    fun popAll() {
        val count: Int = blocks.size
        popCount = count
        if (count > 0) {
            // Example: with 3 blocks, indexes 0 and 1 pop with no callback, and index 2 is given
            // onAllPopCompleted.
            for (i in 0 until popCount) {
                if (i == popCount - 1) {
                    blocks[i].pop(this, "onAllPopCompleted", layerIndex)
                } else blocks[i].pop(null, null, layerIndex)
            }
        }
    }

    interface PopLayerListener {
        fun onEldeTecLayerAllBlocksPop(
            column: Int,
            position: Point?,
            breakable: Boolean,
            popCount: Int,
        )
    }
}

/*
 * Precomputes, once per board layout, the screen point of every board cell, both its top-left
 * corner and its center. It shares them through a lazily created singleton, and blocks look up
 * their positions here by column and row.
 */
package app.eldetec;

import app.board.BoardLayout;
import app.engine.geom.Point;

public class BoardPositions {
    
    protected static volatile BoardPositions instance;
    
    private final Point[][] positions;
    private final Point[][] centerPositions;
    
    protected BoardPositions() {
        int verticalLaneCount, horizontalLaneCount;
        BoardLayout boardLayout = BoardLayout.getInstance();
        verticalLaneCount = boardLayout.getVerticalLaneCount();
        horizontalLaneCount = boardLayout.getHorizontalLaneCount();
        // Arrays are indexed [column][row]; columns run right from the left offset and rows run
        // down from the top offset, so y shrinks as the row grows. With left 10, top 500 and 40 by
        // 40 blocks, column 2 row 1 is (90, 460) and its center is (110, 440).
        positions = new Point[verticalLaneCount][horizontalLaneCount];
        centerPositions = new Point[verticalLaneCount][horizontalLaneCount];
        Point position, centerPosition;
        for (int i = 0; i < horizontalLaneCount; i++) {
            for (int j = 0; j < verticalLaneCount; j++) {
                position = Point.ccp(
                        boardLayout.getBoardLeftOffset() + boardLayout.getBlockWidth() * j,
                        boardLayout.getBoardTopOffset() - boardLayout.getBlockHeight() * i);
                positions[j][i] = position;
                centerPosition = Point.ccp(
                        position.x + boardLayout.getBlockWidth()/2,
                        position.y - boardLayout.getBlockHeight()/2);
                centerPositions[j][i] = centerPosition;
            }
        }
    }
    
    public static BoardPositions getInstance() {
        if (instance == null) {
            synchronized (BoardPositions.class) {
                if (instance == null) {
                    instance = new BoardPositions();
                }
            }
        }
        return instance;
    }
    
    /**
     * Dropping the instance makes the next getInstance rebuild from the layout as it is at that
     * moment.
     */
    public static void purgeInstance() {
        instance = null;
    }
    
    /**
     * An index outside the layout's lane counts, including -1, throws.
     */
    public Point getCenterPosition(int column, int row) {
        return centerPositions[column][row];
    }
    
    public Point getPosition(int column, int row) {
        return positions[column][row];
    }
    
}

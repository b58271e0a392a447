/*
 * Checks board rules on a bare Board whose listener is the test itself, so pops and the final
 * total are appended to one string as they happen. land() returns that string followed by each
 * column's remaining blocks, so one assertEquals covers both the events and the board.
 */
package app.eldetec;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.engine.GameDirector;
import app.engine.geom.Point;
import host.Host;

// Board rules on a board built in the running app: cascades and the item blocks 14-18.
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BoardTest implements Board.BoardListener {
    private final Host h = new Host();
    private final StringBuilder events = new StringBuilder();
    private Board board;

    @Before
    public void start() throws Exception {
        h.boot();
        h.exec("wait 6");
        board = new Board(this);
        GameDirector.sharedDirector().getRunningScene().addChild(board.getEldeTecLayer());
    }

    @After
    public void quit() {
        h.quit();
    }

    @Override
    public void onBoardBlockPops(int column, Point position, boolean breakable, int count) {
        events.append("pop ").append(count).append(' ');
    }

    @Override
    public void onBoardBlockProcessCompleted(int total) {
        events.append("done ").append(total);
    }

    // Stacks the columns (types from the bottom up), lands a block of type on column col, then gives the events and the columns.
    String land(String c0, String c1, String c2, int col, int type) throws Exception {
        board.init();
        events.setLength(0);
        String[] columns = {c0, c1, c2};
        for (int c = 0; c < 3; c++) {
            // An empty column string splits to one empty token, which the isEmpty check skips, so
            // "" leaves that column empty.
            for (String t : columns[c].split(" ")) {
                if (!t.isEmpty()) {
                    board.addBlock(c, new GameBlock(Integer.parseInt(t)));
                }
            }
        }
        GameBlock block = new GameBlock(type);
        block.updatePosition(col, board.getBottomPosition(col));
        board.processBlock(block);
        h.exec("wait 1");
        StringBuilder out = new StringBuilder(events).append(" |");
        for (int c = 0; c < 3; c++) {
            out.append(c == 0 ? " " : "/");
            // The highest row index is the bottom, as the expected strings show. Columns therefore
            // print bottom first, in the same order land() takes them, up to the first empty cell.
            for (int r = board.getHorizontalCount() - 1; r >= 0 && board.isCubeSet(c, r); r--) {
                out.append(board.getCubeBlock(c, r)).append(',');
            }
        }
        return out.toString();
    }

    @Test
    public void rowPopLetsBlocksFallIntoACascade() throws Exception {
        // The landed 1 completes 1,1,1 in the second row (pop 3). Column 0 then falls to 2,2,2 and
        // pops too (pop 3), leaving a 3 in columns 1 and 2: six blocks in two combos.
        assertEquals("pop 3 pop 3 done 6 | /3,/3,", land("2 1 2 2", "3 1", "3", 2, 1));
        assertEquals(2, board.getComboCount());
    }

    @Test
    public void itemBlocks() throws Exception {
        // As asserted: 14 pops with the block under it, 15 clears its column and 16 clears the row
        // it lands in. 17 removes every block of the type it lands on, plus itself. 18 pops with a
        // neighbouring group but does not join a line of 1s.
        assertEquals("pop 2 done 2 | 1,//", land("1 2", "", "", 0, 14));
        assertEquals("pop 3 done 3 | //", land("1 2", "", "", 0, 15));
        assertEquals("pop 3 done 3 | 3,//", land("1 3", "2", "", 2, 16));
        assertEquals("pop 4 done 4 | 2,//3,", land("1 2", "1", "3 1", 2, 17));
        assertEquals("done 0 | 18,//", land("", "", "", 0, 18));
        assertEquals("pop 4 done 4 | //", land("18", "1 1", "", 1, 1));
        assertEquals("done 0 | 1,1,18,1,//", land("1 1 18", "", "", 0, 1));
    }
}

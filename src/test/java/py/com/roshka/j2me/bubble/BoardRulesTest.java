/*
 * Each test starts a game through Host, empties its board and then writes bubbles straight into
 * the grid, so every case begins from a known layout. Most tests call placeBubble directly and
 * read the grid, the bubble count and newScore. The last two fire the launcher and wait for the
 * game thread to land the shot. The bubble kept at (0,12) joins no group, so it is counted in
 * every total.
 */
package py.com.roshka.j2me.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import py.com.roshka.j2me.bubble.gui.BubbleCanvas;
import py.com.roshka.j2me.bubble.gui.sprites.Bubble;

/** Matching, dropping, overlap and landing on the board of a running game, emptied first. */
public class BoardRulesTest {

    private BubbleCanvas canvas;
    private BubbleBoard board;

    @Before
    public void emptyBoard() throws Exception {
        Host.start();
        canvas = Host.newGame();
        board = Host.board(canvas);
        // Host.clear also takes each bubble off the sprite layer, so no emptied cell leaves
        // anything on screen.
        for (int row = 0; row < BubbleBoard.ROWS; row++) {
            for (int col = 0; col < BubbleBoard.COLS; col++) {
                if (board.grid[row][col] != null) {
                    Host.clear(canvas, row, col);
                }
            }
        }
        // a bubble far from the others keeps the board from being cleared
        put(0, 12, 3);
    }

    @After
    public void stopGame() throws Exception {
        // Ends this game's thread so it cannot move rows under the next test.
        Host.stop();
    }

    @Test
    public void twoOfAColourDoNotPop() throws Exception {
        put(0, 5, 0);
        board.placeBubble(new Bubble(0), 0, 6);
        assertNotNull(board.grid[0][5]);
        assertNotNull(board.grid[0][6]);
        // The resting bubble and the placed one make only two of colour 0, so both stay and
        // nothing scores.
        assertEquals(0, board.newScore);
    }

    @Test
    public void aLargerConnectedGroupPopsWhole() throws Exception {
        put(0, 3, 0);
        put(0, 4, 0);
        put(0, 5, 0);
        board.placeBubble(new Bubble(0), 0, 6);
        // Four of colour 0 pop, which leaves only (0,12) and scores 20.
        assertEquals(1, Host.count(board));
        assertEquals(20, board.newScore);
    }

    @Test
    public void bubblesLeftHangingDropAndScore() throws Exception {
        put(0, 5, 0);
        put(0, 6, 0);
        put(1, 6, 1);
        put(2, 6, 2);
        board.placeBubble(new Bubble(0), 0, 7);
        assertNull(board.grid[1][6]);
        assertNull(board.grid[2][6]);
        assertNotNull(board.grid[0][12]);
        // The 30 covers the three popped and the two left hanging, which fall with them.
        assertEquals(30, board.newScore);
    }

    @Test
    public void bubblesHeldOnlyFromBelowStay() throws Exception {
        // (1,2), (1,3) and (2,3) reach the ceiling only through (2,1), below (1,2)
        put(0, 0, 1);
        put(1, 0, 1);
        put(2, 0, 1);
        put(2, 1, 1);
        put(1, 2, 2);
        put(1, 3, 2);
        put(2, 3, 2);
        put(0, 5, 0);
        put(0, 6, 0);
        board.placeBubble(new Bubble(0), 0, 7);
        // Nothing falls: 10 bubbles plus the placed one is 11, less the three popped gives 8, and
        // the score is the pop alone.
        assertEquals(8, Host.count(board));
        assertEquals(10, board.newScore);
    }

    @Test
    public void placingOnAnOccupiedCellThrowsAndKeepsTheGrid() throws Exception {
        Bubble there = put(1, 4, 1);
        try {
            board.placeBubble(new Bubble(1), 1, 4);
            fail("no BubbleOverlapException");
        } catch (BubbleOverlapException expected) {
        }
        assertSame(there, board.grid[1][4]);
        // The count of 2 is that first bubble and (0,12).
        assertEquals(2, Host.count(board));
    }

    @Test
    public void aShotStopsAtTheCeilingRow() throws Exception {
        Bubble shot = canvas.shotBubble;
        Host.key(Host.FIRE);
        Host.waitFor("the landing", () -> board.grid[0][6] != null);
        assertSame(shot, board.grid[0][6]);
        assertEquals(0, shot.gridRow);
    }

    @Test
    public void aShotStopsAgainstANeighbour() throws Exception {
        Bubble shot = canvas.shotBubble;
        // Adding one modulo 4 gives a colour other than the shot's, so nothing pops when the shot
        // lands.
        put(2, 6, (shot.getColor() + 1) % 4);
        Host.key(Host.FIRE);
        Host.waitFor("the landing", () -> board.grid[3][7] != null);
        assertSame(shot, board.grid[3][7]);
        assertEquals(3, shot.gridRow);
        // The three are (0,12), (2,6) and the shot, which stopped at (3,7) against (2,6) instead
        // of at the ceiling.
        assertEquals(3, Host.count(board));
    }

    /**
     * Writes only into the grid, with no sprite, and returns the bubble so a test can check for
     * that same instance.
     */
    private Bubble put(int row, int col, int colour) {
        board.grid[row][col] = new Bubble(colour);
        return board.grid[row][col];
    }
}

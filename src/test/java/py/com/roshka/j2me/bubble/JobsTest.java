/*
 * Each test starts a MIDlet in the headless host and carries out one job the way a user would:
 * pressing keys, opening main menu entries with Host.open and waiting for the screen they lead to.
 * Game state is read and forced through reflection on the canvas and board, such as recolouring
 * bubbles so a straight shot pops exactly three, or backdating lastDropTime so rows move down at
 * once. The ranking and sound tests rely on each MIDlet starting with empty record stores. After
 * each test, Host.stop ends the game thread.
 */
package py.com.roshka.j2me.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import py.com.roshka.j2me.bubble.gui.BubbleCanvas;
import py.com.roshka.j2me.bubble.gui.ConfirmList;
import py.com.roshka.j2me.bubble.gui.CreditsCanvas;
import py.com.roshka.j2me.bubble.gui.HelpCanvas;
import py.com.roshka.j2me.bubble.gui.LogoSplash;
import py.com.roshka.j2me.bubble.gui.MainMenuCanvas;
import py.com.roshka.j2me.bubble.gui.ScoreList;
import py.com.roshka.j2me.bubble.gui.sprites.Bubble;
import py.com.roshka.j2me.bubbleCrash.persister.ScoreTable;
import py.com.roshka.j2me.bubbleCrash.persister.SoundStore;

/** One test a job, through the running MIDlet. */
public class JobsTest {

    @After
    public void stopGame() throws Exception {
        Host.stop();
    }

    @Test
    public void startShowsSplashThenMenu() throws Exception {
        long start = System.currentTimeMillis();
        // Unlike Host.start, this returns before the menu is shown, so the splash can still be
        // caught.
        Host.startHost();
        Host.waitFor("splash", () -> Host.current() instanceof LogoSplash);
        Host.waitFor("main menu", () -> Host.current() instanceof MainMenuCanvas);
        // The menu appears no sooner than 1900 ms after the start.
        assertTrue(System.currentTimeMillis() - start >= 1900);
    }

    @Test
    public void menuWrapsAndOpensTheSelectedEntry() throws Exception {
        Host.start();
        MainMenuCanvas menu = (MainMenuCanvas) Host.current();
        Host.key(Host.LEFT);
        // LEFT from entry 0 wraps to 6, the last of the seven entries, and RIGHT from 6 wraps back
        // to 0.
        assertEquals(6, menu.selected);
        Host.key(Host.RIGHT);
        assertEquals(0, menu.selected);
        Host.key(Host.RIGHT);
        Host.key(Host.RIGHT);
        assertEquals(2, menu.selected);
        Host.key(Host.FIRE);
        Host.waitFor("help", () -> Host.current() instanceof HelpCanvas);
    }

    @Test
    public void newGameShotPopsThreeForTenPoints() throws Exception {
        Host.start();
        BubbleCanvas canvas = Host.newGame();
        BubbleBoard board = Host.board(canvas);
        // A new game holds 39 bubbles, with row 2 filled in every column and row 3 empty, which
        // the shooting helper relies on.
        assertEquals(39, Host.count(board));
        for (int col = 0; col < BubbleBoard.COLS; col++) {
            assertTrue(board.grid[2][col] != null && board.grid[3][col] == null);
        }
        shootIntoPairOfItsColour(canvas);
        assertNull(board.grid[2][6]);
        assertNull(board.grid[2][7]);
        assertNull(board.grid[3][7]);
        // The pair and the shot that lands at (3,7) pop together: 39 plus the shot, less three,
        // leaves 37.
        assertEquals(37, Host.count(board));
    }

    @Test
    public void rowsMoveDownUntilTheGameEnds() throws Exception {
        Host.start();
        BubbleCanvas canvas = Host.newGame();
        BubbleBoard board = Host.board(canvas);
        int top = board.yOffset;
        // A last drop time of 1 makes the next row drop due at once, because the time elapsed
        // since then is far beyond any level delay.
        board.lastDropTime = 1;
        Host.waitFor("a row tick", () -> board.yOffset > top);
        // One row tick moves the board down by 13.
        assertEquals(top + 13, board.yOffset);
        dropUntilGameOver(canvas);
        for (int row = 0; row < 3; row++) {
            // Once the game has ended, the first cell of each of the top three rows holds colour
            // 4.
            assertEquals(4, board.grid[row][0].getColor());
        }
        Host.waitFor("main menu", () -> Host.current() instanceof MainMenuCanvas);
    }

    @Test
    public void clearingTheBoardGoesToTheNextLevel() throws Exception {
        Host.start();
        BubbleCanvas canvas = Host.newGame();
        BubbleBoard board = Host.board(canvas);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < BubbleBoard.COLS; col++) {
                // Rows 0 to 2 are emptied except for the pair at (2,6) and (2,7), so the shot's
                // pop leaves the board empty.
                if (row != 2 || (col != 6 && col != 7)) {
                    Host.clear(canvas, row, col);
                }
            }
        }
        shootIntoPairOfItsColour(canvas);
        // levelScreen is polled because the level change happens on the game thread.
        Host.waitFor("level screen", () -> canvas.levelScreen);
        assertEquals(2, board.level);
        // Level 2 starts with a full new board of 39 bubbles.
        assertEquals(39, Host.count(board));
        Host.key(Host.FIRE);
        // The first FIRE only closes the level screen. The second fires the next shot, which shows
        // as its y getting smaller.
        assertFalse(canvas.levelScreen);
        int y = canvas.shotBubble.getY();
        Host.key(Host.FIRE);
        Host.waitFor("the next shot", () -> canvas.shotBubble.getY() < y);
    }

    @Test
    public void highScoreAsksForANameAndTheRankingListsIt() throws Exception {
        Host.start();
        BubbleCanvas canvas = Host.newGame();
        shootIntoPairOfItsColour(canvas);
        dropUntilGameOver(canvas);
        Host.waitFor("name box", () -> Host.current() instanceof TextBox);
        ((TextBox) Host.current()).setString("ANA");
        // The name typed into the TextBox is saved through the Accept command.
        Host.command("Accept");
        Host.waitFor("main menu", () -> Host.current() instanceof MainMenuCanvas);
        Host.open(3);
        Host.waitFor("ranking", () -> Host.current() instanceof ScoreList);
        // Each ranking row reads rank, name and score. Here the score is the 10 from the single
        // pop.
        assertEquals("1 - ANA - 10", ((List) Host.current()).getString(0));
    }

    @Test
    public void rankingListsScoresHighestFirst() throws Exception {
        Host.start();
        // Although they are saved out of order as 20, 50 and 30, the list shows them as 50, 30 and
        // 20.
        save("BEA", 20);
        save("ANA", 50);
        save("CAT", 30);
        Host.open(3);
        Host.waitFor("ranking", () -> Host.current() instanceof ScoreList);
        List list = (List) Host.current();
        assertEquals(3, list.size());
        assertEquals("1 - ANA - 50", list.getString(0));
        assertEquals("2 - CAT - 30", list.getString(1));
        assertEquals("3 - BEA - 20", list.getString(2));
    }

    @Test
    public void aStoredEntryThatDoesNotReadStillOpensTheRanking() throws Exception {
        Host.start();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeUTF("ANA");
        // The record holds only a UTF name with nothing after it, in the same store that save
        // writes to.
        RecordStore store = RecordStore.openRecordStore("bubblepy", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        Host.open(3);
        Host.waitFor("ranking", () -> Host.current() instanceof ScoreList);
    }

    @Test
    public void soundChoiceIsPreselectedAndSaved() throws Exception {
        Host.start();
        // With no stored level, entry 1 is preselected. Choosing 0 stores 0, and 0 is then
        // preselected the next time.
        assertEquals(1, chooseSound(0));
        assertEquals(0, SoundStore.readSoundLevel());
        assertEquals(0, chooseSound(1));
        assertEquals(1, SoundStore.readSoundLevel());
    }

    @Test
    public void helpScrollsAndReturns() throws Exception {
        Host.start();
        Host.open(2);
        Host.waitFor("help", () -> Host.current() instanceof HelpCanvas);
        HelpCanvas help = (HelpCanvas) Host.current();
        // bottomY only becomes positive after the first paint, so the key presses wait for it.
        Host.waitFor("first paint", () -> (Integer) Host.field(help, "bottomY") > 0);
        Host.key(Host.UP);
        // UP sets scrollY to 10 and DOWN lowers it. After two more UP presses it is at 10 again,
        // so 10 is as far as UP goes.
        assertEquals(10, Host.field(help, "scrollY"));
        Host.key(Host.DOWN);
        assertTrue((Integer) Host.field(help, "scrollY") < 10);
        Host.key(Host.UP);
        Host.key(Host.UP);
        assertEquals(10, Host.field(help, "scrollY"));
        Host.key(Host.FIRE);
        Host.waitFor("main menu", () -> Host.current() instanceof MainMenuCanvas);
    }

    @Test
    public void creditsScrollAndReturn() throws Exception {
        Host.start();
        Host.open(4);
        Host.waitFor("credits", () -> Host.current() instanceof CreditsCanvas);
        CreditsCanvas credits = (CreditsCanvas) Host.current();
        // The credits scroll on their own, past 30, with no key pressed.
        Host.waitFor("scrolling", () -> (Integer) Host.field(credits, "scrollY") > 30);
        Host.key(Host.FIRE);
        Host.waitFor("main menu", () -> Host.current() instanceof MainMenuCanvas);
    }

    @Test
    public void softKeyPausesAndResumeContinuesTheSameGame() throws Exception {
        Host.start();
        BubbleCanvas canvas = Host.newGame();
        Bubble first = Host.board(canvas).grid[0][0];
        // The soft key pauses the game and shows the main menu, and entry 5 resumes it.
        Host.key(Host.SOFT);
        Host.waitFor("main menu", () -> Host.current() instanceof MainMenuCanvas);
        assertTrue(canvas.paused);
        Host.open(5);
        Host.waitFor("game screen", () -> Host.current() == canvas);
        assertFalse(canvas.paused);
        // The same canvas comes back with the same bubble at (0,0), so resuming keeps the game
        // rather than starting a new one.
        assertSame(first, Host.board(canvas).grid[0][0]);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        BubbleCrash game = Host.start();
        Host.open(6);
        // Entry 6 ends the MIDlet, so the bridge no longer reports it as current.
        Host.waitFor("MIDlet end", () -> MIDletBridge.getCurrentMIDlet() != game);
    }

    /** Gives the two bubbles above the straight shot's landing cell the shot's colour, the rest another. */
    private static void shootIntoPairOfItsColour(BubbleCanvas canvas) throws Exception {
        BubbleBoard board = Host.board(canvas);
        int colour = canvas.shotBubble.getColor();
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < BubbleBoard.COLS; col++) {
                if (board.grid[row][col] != null) {
                    // Adding one modulo 4 gives every bubble a colour other than the shot's, so
                    // only the pair can join the shot.
                    Host.colour(board.grid[row][col], (colour + 1) % 4);
                }
            }
        }
        Host.colour(board.grid[2][6], colour);
        Host.colour(board.grid[2][7], colour);
        // The straight shot lands at (3,7) under the pair, and the three pop for 10 points. The
        // wait ends on that score.
        Host.key(Host.FIRE);
        Host.waitFor("the pop", () -> canvas.getScore() == 10);
    }

    /** Opens Sound, accepts the given entry and gives the entry that was preselected. */
    private static int chooseSound(int entry) throws Exception {
        Host.open(1);
        Host.waitFor("sound list", () -> Host.current() instanceof ConfirmList);
        List list = (List) Host.current();
        // This is read before the change, so it shows what the stored level preselected.
        int preselected = list.getSelectedIndex();
        list.setSelectedIndex(entry, true);
        Host.command("Accept");
        Host.waitFor("main menu", () -> Host.current() instanceof MainMenuCanvas);
        return preselected;
    }

    private static void dropUntilGameOver(BubbleCanvas canvas) throws Exception {
        BubbleBoard board = Host.board(canvas);
        // Each pass forces one row tick and waits for yOffset to grow, until gameOver is set. A
        // tick that never comes fails after ten seconds.
        while (!canvas.gameOver) {
            int y = board.yOffset;
            board.lastDropTime = 1;
            Host.waitFor("a row tick", () -> board.yOffset > y);
        }
    }

    private static void save(String name, int score) {
        // Writes one entry straight into the score store, with no game played.
        ScoreTable table = new ScoreTable();
        table.name = name;
        table.score = score;
        table.addScore();
    }
}

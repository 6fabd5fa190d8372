package py.com.roshka.j2me.bubble;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import py.com.roshka.j2me.bubble.gui.BubbleCanvas;
import py.com.roshka.j2me.bubble.gui.MainMenuCanvas;
import py.com.roshka.j2me.bubble.gui.sprites.Bubble;
import py.com.roshka.j2me.util.gui.SpriteList;

/** Starts the MIDlet in MicroEmulator's headless host and drives it as a player does. */
final class Host {
    /**
     * Key codes as given to DisplayAccess.keyPressed, not Canvas game actions. SOFT is the soft
     * key that pauses a game.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT = -6;

    /**
     * Unlike Supplier it may throw, so a wait can read private fields through reflection.
     */
    interface Condition {
        boolean holds() throws Exception;
    }

    private Host() {
    }

    /** Starts a new MIDlet with empty record stores and waits for its main menu. */
    static BubbleCrash start() throws Exception {
        startHost();
        waitFor("main menu", () -> current() instanceof MainMenuCanvas);
        return game();
    }

    static void startHost() throws Exception {
        // Cleared first, so that the wait below is not met by the MIDlet of an earlier test.
        MIDletBridge.clear();
        // The system class loader gives the MIDlet the tests' own classes, so the casts to
        // BubbleCrash and the screen classes hold.
        Headless.main(new String[] {"--usesystemclassloader", BubbleCrash.class.getName()});
        waitFor("MIDlet start", () -> MIDletBridge.getCurrentMIDlet() instanceof BubbleCrash);
    }

    /** Stops the game thread of the MIDlet started last, so that it leaves the next test alone. */
    static void stop() throws Exception {
        // Nothing is stopped when no game screen was made or the current MIDlet is not this game.
        if (MIDletBridge.getCurrentMIDlet() instanceof BubbleCrash) {
            BubbleCanvas canvas = (BubbleCanvas) field(game(), "gameScreen");
            if (canvas != null) {
                canvas.exiting = true;
                canvas.gameOver = true;
            }
        }
    }

    static BubbleCrash game() {
        return (BubbleCrash) MIDletBridge.getCurrentMIDlet();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases a key, and waits until the screen has handled both. */
    static void key(int code) throws Exception {
        DisplayAccess display = display();
        display.keyPressed(code);
        display.keyReleased(code);
        sync(display);
    }

    /** Waits until the display's event queue has handled what was put on it, or the MIDlet ended. */
    static void sync(DisplayAccess display) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // callSerially runs after the events queued before it, so the flag shows that the key
        // events were handled.
        display.getDisplay().callSerially(() -> done.set(true));
        // A display that is no longer current means the MIDlet ended, which ends the wait instead
        // of timing out.
        waitFor("event queue", () -> done.get() || display() != display);
    }

    /** Runs the current screen's command with this label, as its soft key does. */
    static void command(String label) throws Exception {
        DisplayAccess display = display();
        Vector commands = display.getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getLabel().equals(label)) {
                display.commandAction(c, current());
                sync(display);
                return;
            }
        }
        fail("no command " + label + " on " + current());
    }

    /** Selects a main menu entry with RIGHT and opens it with FIRE. */
    static void open(int entry) throws Exception {
        MainMenuCanvas menu = (MainMenuCanvas) current();
        // The menu wraps, so RIGHT alone reaches any entry.
        while (menu.selected != entry) {
            key(RIGHT);
        }
        key(FIRE);
    }

    /** Starts a new game from the main menu and waits for its first frame. */
    static BubbleCanvas newGame() throws Exception {
        open(0);
        waitFor("game screen", () -> current() instanceof BubbleCanvas);
        BubbleCanvas canvas = (BubbleCanvas) current();
        // lastFrameTime stays 0 until the first frame.
        waitFor("first frame", () -> ((Long) field(canvas, "lastFrameTime")).longValue() > 0);
        return canvas;
    }

    static BubbleBoard board(BubbleCanvas canvas) throws Exception {
        return (BubbleBoard) field(canvas, "board");
    }

    /** Gives a bubble another colour, leaving it where it is. */
    static void colour(Bubble bubble, int colour) throws Exception {
        Field f = Bubble.class.getDeclaredField("color");
        f.setAccessible(true);
        f.setInt(bubble, colour);
    }

    /** Takes a bubble off the board and off the screen. */
    static void clear(BubbleCanvas canvas, int row, int col) throws Exception {
        BubbleBoard board = board(canvas);
        ((SpriteList) field(canvas, "spriteLayer")).removeSprite(board.grid[row][col]);
        board.grid[row][col] = null;
    }

    static int count(BubbleBoard board) {
        int n = 0;
        for (int row = 0; row < BubbleBoard.ROWS; row++) {
            for (int col = 0; col < BubbleBoard.COLS; col++) {
                if (board.grid[row][col] != null) {
                    n++;
                }
            }
        }
        return n;
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static void waitFor(String what, Condition condition) throws Exception {
        // Ten seconds at most, polled every 20 ms. A condition that already holds returns without
        // sleeping.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}

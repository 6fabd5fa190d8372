/*
 * Checks three things: the level delays from LevelConfig, the launcher's angle limits while a key
 * is held in a running game, and a single Bubble's bounce off the side walls. The bounce check
 * needs no MIDlet.
 */
package py.com.roshka.j2me.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import py.com.roshka.j2me.bubble.gui.BubbleCanvas;
import py.com.roshka.j2me.bubble.gui.sprites.Bubble;
import py.com.roshka.j2me.bubble.gui.sprites.Launcher;

/** Row timing, the launcher's travel and the bounce of a shot. */
public class MotionRulesTest {

    @Test
    public void theRowDelayFallsFiveSecondsALevelDownToFive() {
        assertEquals(35000, LevelConfig.getLevelDelay(1));
        assertEquals(30000, LevelConfig.getLevelDelay(2));
        // Falling 5000 per level from 35000 would give −5000 at level 9, so 5000 there shows the
        // floor.
        assertEquals(5000, LevelConfig.getLevelDelay(9));
    }

    @Test
    public void theLauncherStopsAtTheEndsOfItsTravel() throws Exception {
        Host.start();
        BubbleCanvas canvas = Host.newGame();
        Launcher launcher = (Launcher) Host.field(canvas, "launcher");
        try {
            // Holding right ends at 77 and holding left at −77. The extra 300 ms of holding shows
            // the angle does not go past either end.
            hold(Host.RIGHT, launcher, 77);
            hold(Host.LEFT, launcher, -77);
        } finally {
            // This class has no @After, so the finally block stops the game even when an assertion
            // fails.
            Host.stop();
        }
    }

    @Test
    public void aBubbleAtAWallTurnsBack() {
        Bubble bubble = shot(116, 35);
        bubble.update();
        assertTrue(bubble.getX() < 116);
        // From x 116, three short of maxX 119, one update moves the bubble back left and clears
        // movingRight. The second case mirrors this, starting at 3 near minX 0.
        assertFalse(bubble.movingRight);

        bubble = shot(3, -35);
        bubble.update();
        assertTrue(bubble.getX() > 3);
        assertTrue(bubble.movingRight);
    }

    /** Holds a key until the angle reaches the end, and a while longer to see it stay there. */
    private static void hold(int key, Launcher launcher, int end) throws Exception {
        Host.display().keyPressed(key);
        Host.waitFor("the end of travel", () -> launcher.angle == end);
        Thread.sleep(300);
        Host.display().keyReleased(key);
        assertEquals(end, launcher.angle);
    }

    private static Bubble shot(int x, int angle) {
        Bubble bubble = new Bubble(0);
        // The bubble turns at the bounds 0 and 119.
        bubble.minX = 0;
        bubble.maxX = 119;
        bubble.setPosition(x, 100);
        bubble.setVelocity(angle);
        bubble.resetAccumulators();
        bubble.computeOffsets();
        return bubble;
    }
}

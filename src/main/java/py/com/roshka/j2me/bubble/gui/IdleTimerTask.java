/*
 * A timer task that, when it fires, requests a garbage collection and then switches the game back
 * to its main menu.
 */
package py.com.roshka.j2me.bubble.gui;

import java.util.TimerTask;

import py.com.roshka.j2me.bubble.BubbleCrash;

public final class IdleTimerTask extends TimerTask
{
    private BubbleCrash game;
    
    public IdleTimerTask( BubbleCrash game )
    {
        this.game = game;
    }

    public final void run()
    {
        Runtime.getRuntime().gc();
        this.game.showMainMenu();
    }
}

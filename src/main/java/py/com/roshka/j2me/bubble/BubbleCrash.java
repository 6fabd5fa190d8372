/*
 * Runs the game as a MIDlet that holds its screens and switches the Display between them. After a
 * splash screen, menuSelected turns the main menu's choice into a game, sound options, help,
 * ranking, credits, resume or exit, and commandAction routes the Accept and Menu commands back
 * here. Screens are cached in fields; when building or showing one throws, the other cached
 * screens are dropped, a garbage collection is requested and the step is tried again. Sound is
 * kept in step through soundOn: gameplay stops the music and leaves soundOn different from the
 * player, and showMainMenu resolves any difference by saving and applying the player's state.
 * checkHighScore asks for a name when the current score would enter the top five, and the accepted
 * name is stored with the score.
 */
package py.com.roshka.j2me.bubble;

import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import py.com.roshka.j2me.bubble.gui.BubbleCanvas;
import py.com.roshka.j2me.bubble.gui.ConfirmList;
import py.com.roshka.j2me.bubble.gui.CreditsCanvas;
import py.com.roshka.j2me.bubble.gui.HelpCanvas;
import py.com.roshka.j2me.bubble.gui.IdleTimerTask;
import py.com.roshka.j2me.bubble.gui.LogoSplash;
import py.com.roshka.j2me.bubble.gui.MainMenuCanvas;
import py.com.roshka.j2me.bubble.gui.ScoreList;
import py.com.roshka.j2me.bubbleCrash.persister.ScoreTable;
import py.com.roshka.j2me.bubbleCrash.persister.SoundStore;
import py.com.roshka.j2me.bubbleCrash.sounds.MusicPlayer;

public class BubbleCrash extends MIDlet implements CommandListener {


    /**
     * Index of the last main-menu choice, copied into a newly built main menu so its highlight
     * survives when the menu is freed and rebuilt.
     */
    private int menuChoice = 0;

    private MainMenuCanvas mainMenu;

    private BubbleCanvas gameScreen;

    private HelpCanvas helpScreen;

    private ScoreList rankingScreen;

    private ConfirmList soundOptions;

    private TextBox nameBox;

    /**
     * Sound state last applied to the music and the store; showMainMenu compares it with the
     * player's state and, when they differ, saves and applies the player's state.
     */
    private boolean soundOn;

    /**
     * Set by exit; when true, accepting the name box destroys the MIDlet instead of returning to
     * the menu.
     */
    private boolean exiting;


    private Command acceptCommand;

    private Command menuCommand;

    private CreditsCanvas creditsScreen;

    private MusicPlayer soundManager;

    private SoundStore soundStore;

    /**
     * A stored level of 0 turns sound on and starts the music, any other value turns it off. An
     * IllegalArgumentException here is swallowed and leaves soundOn false, while the two commands
     * below are still created.
     */
    public BubbleCrash() {
        try {
            soundStore = new SoundStore();
            soundManager = new MusicPlayer();
            int soundLevel = SoundStore.readSoundLevel();
            if (soundLevel == 0) {
                soundManager.setSoundEnabled(true);
                soundManager.playBackground();
            } else {
                soundManager.setSoundEnabled(false);
            }
            soundOn = soundManager.isSoundEnabled();
        } catch (IllegalArgumentException e) {
        }

        acceptCommand = new Command("Accept", Command.SCREEN, 1);
        menuCommand = new Command("Menu", Command.SCREEN, 1);

    }

    protected void startApp() throws MIDletStateChangeException {


        // The logo is shown, then a one-shot Timer runs IdleTimerTask, built with this MIDlet,
        // 2000 ms later.
        LogoSplash splashScreen = new LogoSplash();
        Display.getDisplay(this).setCurrent(splashScreen);

        Timer timer = new Timer();
        IdleTimerTask timerTask = new IdleTimerTask(this);

        timer.schedule(timerTask, 2000);
    }

    public final void startGame() {
        try {
            // We force a garbage collection call
            Runtime.getRuntime().gc();

            // Always stop the sound when starting a new game
            soundManager.stopBackground();

            // Gameplay always stops the music, so soundOn is set to differ from the player's
            // state, also when the catch below tries again. showMainMenu then sees the mismatch
            // and restarts or persists the sound setting.
            soundOn = !soundManager.isSoundEnabled();

            // The game canvas is built once and reused; each new game restarts it after it has
            // been made current.
            if (gameScreen == null) {
                gameScreen = new BubbleCanvas(this, soundManager);
                gameScreen.addCommand(menuCommand);
                gameScreen.setCommandListener(this);
            }

            Display.getDisplay(this).setCurrent(gameScreen);
            gameScreen.restart();
        } catch (Exception ex) {
            // Free the other screens and try again
            mainMenu = null;
            helpScreen = null;
            rankingScreen = null;
            soundOptions = null;
            Runtime.getRuntime().gc();
            startGame();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional)
            throws MIDletStateChangeException {
    }

    public final void showMainMenu() {
        // The credits canvas is dropped whenever the menu is shown, so the next visit builds it
        // again.
        creditsScreen = null;
        try {
            // Here we control the sound
            if (soundOn != soundManager.isSoundEnabled()) {
                // Example: soundOn true while the player is now disabled writes level 1 and stops
                // the music; the reverse writes 0 and starts it. Either way soundOn is then
                // brought back in line.
                if (soundManager.isSoundEnabled()) {
                    SoundStore.writeSoundLevel(0);
                    soundManager.playBackground();
                } else {
                    SoundStore.writeSoundLevel(1);
                    soundManager.stopBackground();
                }
                soundOn = soundManager.isSoundEnabled();
            }

            // When coming back from gameplay, stay paused.
            if (gameScreen != null) {
                if (!gameScreen.gameOver) {
                    gameScreen.pause();
                }
            }

            // The menu is rebuilt only after a failed screen change has freed it; menuChoice
            // restores its selection.
            if (mainMenu == null) {
                mainMenu = new MainMenuCanvas(this);
                mainMenu.addCommand(acceptCommand);
                mainMenu.setCommandListener(this);
                mainMenu.selected = menuChoice;
            }
            // We force a gc.
            Runtime.getRuntime().gc();
            Display.getDisplay(this).setCurrent(mainMenu);
        } catch (Exception ex) {
            // Unlike the other recoveries, this one also frees the game screen, so the next
            // startGame builds a new canvas.
            helpScreen = null;
            rankingScreen = null;
            soundOptions = null;
            gameScreen = null;
            Runtime.getRuntime().gc();
            // Free the other screens and try again
            showMainMenu();
        }
    }

    public final void showHelp() {
        try {
            //          We force a gc.
            Runtime.getRuntime().gc();
            if (helpScreen == null) {
                helpScreen = new HelpCanvas(this);
                helpScreen.addCommand(menuCommand);
                helpScreen.setCommandListener(this);
            }
            Display.getDisplay(this).setCurrent(helpScreen);
        } catch (Exception ex) {
            // Frees the other screens; the help screen is rebuilt only if it was never created,
            // otherwise the existing one is repainted and shown.
            mainMenu = null;
            gameScreen = null;
            rankingScreen = null;
            soundOptions = null;

            Runtime.getRuntime().gc();

            if (helpScreen == null) {
                showHelp();
            } else {
                helpScreen.repaint();
                Display.getDisplay(this).setCurrent(helpScreen);
            }
        }
    }

    public final void showCredits() {
        try {
            //          We force a gc.
            Runtime.getRuntime().gc();

            if (creditsScreen == null) {
                creditsScreen = new CreditsCanvas(this);
                creditsScreen.addCommand(menuCommand);
                creditsScreen.setCommandListener(this);
            }
            Display.getDisplay(this).setCurrent(creditsScreen);

        } catch (Exception ex) {
            // Same recovery as in showHelp, applied to the credits screen.
            mainMenu = null;
            gameScreen = null;
            rankingScreen = null;
            soundOptions = null;

            Runtime.getRuntime().gc();

            if (creditsScreen == null) {
                showCredits();
            } else {
                creditsScreen.repaint();
                Display.getDisplay(this).setCurrent(creditsScreen);
            }
        }
    }

    public final void showRanking() {
        try {
            Runtime.getRuntime().gc();

            // A new table and list are built on each visit, so the ranking includes scores added
            // since the last one.
            ScoreTable table = new ScoreTable();
            rankingScreen = new ScoreList(table, this);
            rankingScreen.addCommand(menuCommand);
            rankingScreen.setCommandListener(this);
            rankingScreen.populate();
            Display.getDisplay(this).setCurrent(rankingScreen);
        } catch (Exception ex) {
            mainMenu = null;
            helpScreen = null;
            gameScreen = null;
            soundOptions = null;
            Runtime.getRuntime().gc();
            // Same rule as in showHelp: rebuild only when the ranking screen does not exist yet,
            // so a store that keeps failing shows the list as far as it was filled.
            if (rankingScreen == null) {
                showRanking();
            } else {
                Display.getDisplay(this).setCurrent(rankingScreen);
            }
        }
    }

    /**
     * Does nothing when there is no game or the game is over. The music stops and soundOn is
     * set to differ from the player, as in startGame, so that returning to the menu restores the
     * sound.
     */
    public final void resumeGame() {
        try {
            if (gameScreen != null)
                if (!gameScreen.gameOver) {
                    soundManager.stopBackground();
                    soundOn = !soundManager.isSoundEnabled();
                    Runtime.getRuntime().gc();
                    gameScreen.resume();
                    Display.getDisplay(this).setCurrent(gameScreen);
                }
        } catch (Exception ex) {
            mainMenu = null;
            helpScreen = null;
            rankingScreen = null;
            soundOptions = null;
            Runtime.getRuntime().gc();
            resumeGame();
        }
    }

    public final void showSoundOptions() {
        try {

            Runtime.getRuntime().gc();
            // Index 0 of the list stands for sound on and index 1 for off, the same mapping
            // commandAction uses when reading the choice back.
            soundOptions = new ConfirmList();
            if (soundManager.isSoundEnabled()) {
                soundOptions.setSelectedIndex(0, true);
            } else {
                soundOptions.setSelectedIndex(1, true);
            }
            soundOptions.addCommand(acceptCommand);
            soundOptions.setCommandListener(this);
            Display.getDisplay(this).setCurrent(soundOptions);
        } catch (Exception ex) {
            // Only the help, ranking and game screens are freed here; the menu and the sound list
            // keep their references.
            helpScreen = null;
            rankingScreen = null;
            gameScreen = null;
            Runtime.getRuntime().gc();

            showSoundOptions();
        }

    }

    public final void menuSelected() {
        // Reads the selection from the main menu, so this only works while mainMenu exists; the
        // value is kept for rebuilding the menu.
        menuChoice = mainMenu.selected;
        switch (menuChoice) {

            case 0:
                startGame();
                break;
            case 1:
                showSoundOptions();
                break;
            case 2:
                showHelp();
                break;
            case 3:
                showRanking();
                break;
            case 4:
                showCredits();
                break;
            case 5:
                resumeGame();
                break;
            case 6:
                exit();
                break;

        }
    }

    public final void exit() {
        // The music is released and stopped before the platform is notified; exiting is also read
        // by the name-box handler in commandAction.
        soundManager.releaseBackground();
        soundManager.stopBackground();
        exiting = true;
        try {
            destroyApp(true);
            notifyDestroyed();
        } catch (MIDletStateChangeException e) {
        }


    }

    public void commandAction(Command c, Displayable d) {

        if (d == mainMenu)
            if (c == acceptCommand)
                menuSelected();


        // The table takes the game's score and the typed name, adds the entry and reloads its
        // list; a RuntimeException from the store is ignored so the user still leaves this screen.
        if (d == nameBox)
            if (c == acceptCommand) {

                ScoreTable table;
                try {
                    table = new ScoreTable();
                    table.score = gameScreen.getScore();
                    table.name = nameBox.getString();
                    table.addScore();
                    table.loadEntries();
                } catch (RuntimeException e) {
                }

                if (exiting) {
                    try {
                        destroyApp(true);
                        notifyDestroyed();
                    } catch (MIDletStateChangeException e) {
                    }
                } else {
                    nameBox = null;
                    Runtime.getRuntime().gc();
                    showMainMenu();
                }
            }

        // Index 0 enables sound, any other index disables it; showMainMenu then sees soundOn
        // differ from the player and saves and applies the change. Example: sound on, user picks
        // 1, the player is disabled, and showMainMenu writes level 1 and stops the music.
        if (d == soundOptions)
            if (c == acceptCommand) {
                int index = soundOptions.getSelectedIndex();
                if (index == 0) {
                    soundManager.setSoundEnabled(true);
                } else {
                    if (soundManager.isSoundEnabled()) {
                        soundManager.setSoundEnabled(false);
                    }
                }
                Runtime.getRuntime().gc();
                showMainMenu();
            }

        // Any screen carrying menuCommand lands here; an existing game is paused first so it can
        // be resumed from the menu.
        if (c == menuCommand) {
            if (gameScreen != null) {
                gameScreen.pause();
            }
            showMainMenu();
        }
    }

    public final void checkHighScore() {
        // A negative index, an index of 5 or more, or a zero score skips the name box and returns
        // to the menu. Example: index 2 with score 140 opens a name box of at most five
        // characters; index 5 goes straight to the menu.
        int score = gameScreen.getScore();
        ScoreTable table = new ScoreTable();
        table.score = score;
        int index = table.findInsertIndex();

        // Ask for a name only when the score enters the top five
        if (index >= 0) {
            if (index < 5) {
                if (score > 0) {
                    Runtime.getRuntime().gc();
                    nameBox = new TextBox("Name:", "", 5, TextField.ANY);
                    nameBox.addCommand(acceptCommand);
                    nameBox.setCommandListener(this);
                    Display.getDisplay(this).setCurrent(nameBox);
                } else {
                    Runtime.getRuntime().gc();
                    showMainMenu();
                }
            } else {
                Runtime.getRuntime().gc();
                showMainMenu();
            }
        } else {
            Runtime.getRuntime().gc();
            showMainMenu();
        }
    }
}

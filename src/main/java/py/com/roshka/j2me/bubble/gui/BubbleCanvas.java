/*
 * Runs one bubble-shooter game screen. The constructor loads the first background, builds the
 * layered sprite list, the board and the fixed sprites, then starts a thread that executes run.
 * That loop calls updateGame and repaint about every 20 ms. Each update turns the launcher and
 * cable by elapsed time and moves a fired bubble until the board attaches and places it. Key
 * events on the UI thread share the gameOver, levelScreen, paused and shooting flags with the game
 * thread. shotBubble and nextBubble exist only after restart, so restart has to run before a shot
 * is fired.
 */
package py.com.roshka.j2me.bubble.gui;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import py.com.roshka.j2me.bubble.BubbleBoard;
import py.com.roshka.j2me.bubble.BubbleCrash;
import py.com.roshka.j2me.bubble.BubbleOverlapException;
import py.com.roshka.j2me.bubble.gui.sprites.Bubble;
import py.com.roshka.j2me.bubble.gui.sprites.Cable;
import py.com.roshka.j2me.bubble.gui.sprites.Ceiling;
import py.com.roshka.j2me.bubble.gui.sprites.Launcher;
import py.com.roshka.j2me.bubble.gui.sprites.ScorePanel;
import py.com.roshka.j2me.bubbleCrash.sounds.MusicPlayer;
import py.com.roshka.j2me.util.gui.ImageSprite;
import py.com.roshka.j2me.util.gui.SpriteList;

public final class BubbleCanvas extends FullCanvas implements Runnable
{
    /**
     * Created lazily on the first paint together with offImage. paint only reads its clip
     * rectangle; all drawing goes to the Graphics passed in.
     */
    public Graphics offGraphics;
    /**
     * screenImage and digitsImage are loaded again from resources on every paint while the
     * game-over or level screen is showing.
     */
    public Image offImage, screenImage, digitsImage;

    private ImageSprite background;
    /**
     * nextBubble waits at a fixed spot, while shotBubble sits in the launcher and is the one
     * fireBubble sets moving. Both stay null until restart creates them.
     */
    public Bubble nextBubble, shotBubble;

    private Ceiling ceiling;
    private Cable cable;
    private Launcher launcher;
    private ScorePanel scorePanel;
    private SpriteList spriteLayer;
    private BubbleBoard board;

    /**
     * Ends the inner loop of run and makes keyPressed ignore every key except the two raw codes
     * that open the menu.
     */
    public boolean gameOver = false;
    /**
     * While true, paint skips the sprites and draws the level banner. Only FIRE acts: it switches
     * the background and clears this flag.
     */
    public boolean levelScreen = false;

    private BubbleCrash app;
    private MusicPlayer sounds;

    /**
     * Set when board.tickRows reports a change; paint consumes it on the next frame.
     */
    public boolean redrawAll = false;

    /**
     * True from fireBubble until the shot bubble is placed. It is volatile because keyPressed on
     * the UI thread and updateGame on the game thread both use it.
     */
    private volatile boolean shooting;

    /**
     * Zero means no previous frame, so updateGame only records the time. resume sets it to zero so
     * paused time is not fed to the launcher and cable.
     */
    private long lastFrameTime;

    /**
     * Ends both loops of run once set.
     */
    public boolean exiting = false;
    /**
     * Makes run skip updateGame and repaint without leaving its loop.
     */
    public boolean paused;
    
    public BubbleCanvas( BubbleCrash app, MusicPlayer sounds )
    {
        super();

        this.app = app;
        this.sounds = sounds;
        try
        {
            Image bgImage = Image.createImage( "/fondo1.png" );
            background = new ImageSprite( bgImage, getHeight() );
        }
        catch ( java.io.IOException ex )
        {
            ex.printStackTrace();
        }

        // Listas de sprites organizados en capas
        spriteLayer = new SpriteList( background );

        // Creamos el tablero de donde colgarán las burbujas
        board = new BubbleBoard( spriteLayer, this, sounds );

        // Creamos objetos necesarios para el juego
        initSprites();
        // The thread starts before restart has created the bubbles; with shooting still false,
        // updateGame does not touch them.
        new Thread( this ).start();
    }
    
    /**
     * Writes the numbers into the score panel text, which shows on the next sprite paint.
     */
    public final void updateStatus( int level, int score )
    {
        scorePanel.setLevelAndPoints( level, score );
        spriteLayer.lock();
    }

    // Creamos objetos necesarios para el juego
    private void initSprites()
    {
        // Panel de estado (nivel y score)
        scorePanel = new ScorePanel( this, background.width );
        spriteLayer.addSprite( scorePanel );

        // Lanzador y cable
        launcher = new Launcher();
        cable = new Cable();
        // Cable is layer 1 and launcher layer 2, while Bubble puts itself on layer 5.
        cable.setLayer( 1 );
        launcher.setLayer( 2 );

        // Centres the launcher on the background width and stands it directly on top of the score
        // panel.
        launcher.setPosition( background.width / 2 -
            launcher.getWidth() / 2, getHeight() -
            scorePanel.getHeight() - launcher.getHeight() );

        // Puts the cable's left edge 12 px inside the launcher's right edge, and its bottom 3 px
        // below the top of the score panel, so it overlaps the panel slightly.
        cable.setPosition( background.width / 2 + launcher.getWidth() / 2 - 12,
            getHeight() - scorePanel.getHeight() + 3 - cable.getHeight() );

        // Techo (Base de las burbujas)
        ceiling = new Ceiling();
        // The board keeps a reference to the same ceiling sprite that is added to the list below.
        board.scroller = ceiling;
        spriteLayer.addSprite( ceiling );

        spriteLayer.addSprite( launcher );
        spriteLayer.addSprite( cable );

        spriteLayer.lock();
    }

    // Posicionamos las burbujas correctamente
    private void positionBubbles()
    {
        // The waiting bubble has a fixed spot 45 px above the bottom. The loaded one sits 25 px
        // right of the launcher's left edge; with launcher height 40 and bubble height 9, its top
        // is launcherY + 20 + 4.
        nextBubble.setPosition( 25, getHeight() - 45 );
        shotBubble.setPosition( launcher.getX() + 25,
            launcher.getY() + launcher.getHeight() / 2 + shotBubble.getHeight()/2 );
    }

    protected final void paint( Graphics g )
    {
        if ( offGraphics == null )
        {
            offImage = Image.createImage( getWidth(), getHeight() );
            offGraphics = offImage.getGraphics();
        }
        // limpiar la pantalla
        g.setColor( 0x00000000 );
        // Clears to black each frame because sprites are painted straight onto this Graphics.
        g.fillRect( 0, 0, getWidth(), getHeight() );

        // After a board row change, this one frame is filled white over the black; the flag is
        // cleared here, so it happens once.
        if ( redrawAll )
        {
            redrawAll = false;
            
            int c = g.getColor();
            g.setColor( 0xFFFFFFFF );
            g.fillRect( 0, 0, getWidth(), getHeight() );
            g.setColor( c );
        }

        if ( !levelScreen )
        {
            // dibujar todos los sprites de todas las capas
            spriteLayer.paint( g );
        }
        // Both full-screen states cover the whole screen with black and their image. Game over
        // takes precedence when both flags are set.
        if ( gameOver )
        {
            // Game Over
            try
            {
                screenImage = Image.createImage( "/over.png" );
            }
            catch ( java.io.IOException ex )
            {
                ex.printStackTrace();
            }
            g.setColor( 0x00000000 );
            g.fillRect( 0, 0, getWidth(), getHeight() );
            g.drawImage( screenImage, 0, 0, Graphics.TOP | Graphics.LEFT );
        }
        else if ( levelScreen )
        {
            try
            {
                screenImage = Image.createImage( "/entrenivel.png" );
                digitsImage = Image.createImage( "/digitos.png" );
            }
            catch ( java.io.IOException ex )
            {
                ex.printStackTrace();
            }
            g.setColor( 0x00000000 );
            g.fillRect( 0, 0, getWidth(), getHeight() );
            g.drawImage( screenImage, 0, 0, Graphics.TOP | Graphics.LEFT );

            int clipX = offGraphics.getClipX();
            int clipY = offGraphics.getClipY();
            int clipWidth = offGraphics.getClipWidth();
            int clipHeight = offGraphics.getClipHeight();
            // The number shown is one less than board.level.
            int level = board.level - 1;

            //clip level
            if ( level < 10 )
            {
                //single digit
                if ( level - 1 < 5 )
                {
                    // digitsImage is treated as a grid of 5 columns by 2 rows, each cell width/5
                    // by height/2. The clip at (90, 70) shows one cell, and the image is shifted
                    // left by the column times the cell width. Digit n from 1 to 5 uses row 0,
                    // column n-1.
                    g.setClip( 90, 70, digitsImage.getWidth() / 5, digitsImage.getHeight() / 2 );

                    //draw rows 1-5
                    g.drawImage( digitsImage, (-digitsImage.getWidth() / 5) * ( level - 1 ) + 90, 70, Graphics.TOP | Graphics.LEFT );
                }
                else
                {
                    // Digits 6 and up use row 1, column n-6, so the image is also shifted up one
                    // cell. For n = 7 it is drawn at (90 - cellWidth, 70 - cellHeight).
                    g.setClip( 90, 70, digitsImage.getWidth() / 5, digitsImage.getHeight() / 2 );

                    //draw rows 6+
                    g.drawImage( digitsImage, (-digitsImage.getWidth() / 5) * ( level - 6 ) + 90, (-digitsImage.getHeight() / 2) + 70, Graphics.TOP | Graphics.LEFT );
                }
            }
            else
            {
                //double digit
                int level10 = level / 10;
                // For example, level 23 gives tens 2 and units 3. A units digit of 0 maps to 10,
                // the last cell of row 1.
                int level1 = level % 10;
                if ( level1 == 0 ) level1 = 10;
                if ( level10 - 1 < 5 )
                {
                    // The tens cell is placed half a cell left of x = 90 and the units cell half a
                    // cell right, so the pair stays centred on the single-digit position.
                    g.setClip( 90 - digitsImage.getWidth() / 10, 70, digitsImage.getWidth() / 5, digitsImage.getHeight() / 2 );

                    //draw rows 1-5
                    g.drawImage( digitsImage, (-digitsImage.getWidth() / 5) * ( level10 - 1 ) + 90 - digitsImage.getWidth() / 10, 70, Graphics.TOP | Graphics.LEFT );
                }
                else
                {
                    g.setClip( 90 - digitsImage.getWidth() / 10, 70, digitsImage.getWidth() / 5, digitsImage.getHeight() / 2 );

                    //draw row 6+
                    g.drawImage( digitsImage, (-digitsImage.getWidth() / 5) * ( level10 - 6 ) + 90 - digitsImage.getWidth() / 10, (-digitsImage.getHeight() / 2) + 70, Graphics.TOP | Graphics.LEFT );
                }

                // setClip replaces the clip rather than intersecting it, so the saved rectangle is
                // set back before the next digit cell.
                g.setClip( clipX, clipY, clipWidth, clipHeight );

                if ( level1 - 1 < 5 )
                {
                    g.setClip( 90 + digitsImage.getWidth() / 10, 70, digitsImage.getWidth() / 5, digitsImage.getHeight() / 2 );

                    //draw rows 1-5
                    g.drawImage( digitsImage, (-digitsImage.getWidth() / 5) * ( level1 - 1 ) + 90 + digitsImage.getWidth() / 10, 70, Graphics.TOP | Graphics.LEFT );
                }
                else
                {
                    g.setClip( 90 + digitsImage.getWidth() / 10, 70, digitsImage.getWidth() / 5, digitsImage.getHeight() / 2 );

                    //draw row 6+
                    g.drawImage( digitsImage, (-digitsImage.getWidth() / 5) * ( level1 - 6 ) + 90 + digitsImage.getWidth() / 10, (-digitsImage.getHeight() / 2) + 70, Graphics.TOP | Graphics.LEFT );
                }
            }
            //restore graphics clip
            g.setClip( clipX, clipY, clipWidth, clipHeight );
        }
    }

    protected final void keyPressed( int keyCode )
    {
        int action = getGameAction( keyCode );
        // Codes -6 and -7 are checked raw, before game-action mapping. Either one pauses the game
        // and hands over to the main menu, even on game over or the level screen.
        if ( ( -6 == keyCode ) || ( -7 == keyCode ) )
        {
            pause();
            app.showMainMenu();
        }
        else
        {
            // After game over every other key is ignored until restart clears the flag.
            if ( !gameOver )
            {
                switch ( action )
                {
                    // UP
                    case Canvas.UP:
                        // UP and FIRE both shoot outside the level screen; fireBubble ignores them
                        // while a shot is still flying.
                        if ( !levelScreen )
                        {
                            cable.animating = true;
                            fireBubble();
                        }
                        break;

                    // LEFT
                    case Canvas.LEFT:
                        if ( !levelScreen )
                        {
                            // Exactly one turn flag is set. Launcher.update applies it once per
                            // 100 ms of elapsed time until keyReleased clears both flags.
                            launcher.turningRight = false;
                            launcher.turningLeft = true;
                            cable.animating = true;
                        }
                        break;

                    // RIGHT
                    case Canvas.RIGHT:
                        if ( !levelScreen )
                        {
                            launcher.turningRight = true;
                            launcher.turningLeft = false;
                            cable.animating = true;
                        }
                        break;

                    // FIRE/SHOOT
                    case Canvas.FIRE:
                        if ( levelScreen )
                        {
                            // Cargar la imagen de fondo correspondiente
                            try
                            {
                                // Backgrounds cycle every 5 levels: levels 1 and 6 use fondo1,
                                // level 7 uses fondo2. The default branch keeps fondo1.
                                int imageIndex = ( board.level - 1 ) % 5;
                                String imageName = "/fondo1.png";
                                switch ( imageIndex )
                                {
                                    case 0:
                                        imageName = "/fondo1.png";
                                        break;
                                    case 1:
                                        imageName = "/fondo2.png";
                                        break;
                                    case 2:
                                        imageName = "/fondo3.png";
                                        break;
                                    case 3:
                                        imageName = "/fondo4.png";
                                        break;
                                    case 4:
                                        imageName = "/fondo5.png";
                                        break;
                                    default:
                                        break;
                                }

                                Image bgImage = Image.createImage( imageName );
                                // If loading fails the old background stays, but the level screen
                                // is still closed below.
                                background.image = bgImage;
                            }
                            catch ( java.io.IOException ex )
                            {
                                ex.printStackTrace();
                            }

                            levelScreen = false;
                        }
                        else
                        {
                            cable.animating = true;
                            fireBubble();
                        }
                        break;
                }
            }
        }
    }

    protected final void keyReleased( int keyCode )
    {
        // Any key release stops turning and resets the cable to frame 1, even if another direction
        // key is still held.
        launcher.turningRight = false;
        launcher.turningLeft = false;
        cable.animating = false;
        cable.reset();
    }

    //######    LOGICA DEL JUEGO     ######

    private void updateGame()
    {
        if ( lastFrameTime > 0 )
        {
            // Launcher and cable turn the elapsed milliseconds into whole 100 ms steps themselves.
            long elapsed = System.currentTimeMillis() - lastFrameTime;
            launcher.update( elapsed );
            cable.update( elapsed );

            if ( shooting )
            {
                // The shot bubble moves one step per frame, not per elapsed time, so its speed
                // follows the frame rate.
                shotBubble.update();

                // If the board reports contact but placeBubble throws BubbleOverlapException,
                // shooting stays true and the bubble keeps moving, so attachment is tried again
                // next frame.
                if ( board.attachBubble( shotBubble ) )
                {
                    try
                    {
                        board.placeBubble( shotBubble, shotBubble.gridRow, shotBubble.gridCol );
                        // The loaded bubble only changes after a successful placement, and before
                        // shooting clears, so a shot fired meanwhile moves the new bubble.
                        loadNextBubble();
                        shooting = false;
                        spriteLayer.lock();
                    }
                    catch ( BubbleOverlapException ex )
                    {
                    }
                }

            }
            //update the bubble board
            else
            {
                // Rows only tick while no shot is in flight.
                if ( board.tickRows() )
                {
                    redrawAll = true;
                    spriteLayer.lock();
                }
            }
        }
        lastFrameTime = System.currentTimeMillis();
    }
    
    private void loadNextBubble()
    {
        // Only the new next bubble is added to the sprite list, since the old one, now the shot
        // bubble, is already in it.
        shotBubble = nextBubble;
        nextBubble = board.nextBubble();
        spriteLayer.addSprite( nextBubble );
        positionBubbles();
    }

    private void fireBubble()
    {
        // A shot already in flight ignores the call. setVelocity must come before computeOffsets,
        // which looks up the stored angle. shooting is set last, so updateGame only moves a fully
        // prepared bubble.
        if ( !shooting )
        {
            //posicion de inicio
            shotBubble.setVelocity( launcher.angle );

            //limites del area de juego
            shotBubble.minX = 0;
            // maxX limits the bubble's left x; subtracting its 9 px width keeps its right edge on
            // the background.
            shotBubble.maxX = background.width - 9;

            //reseteamos el velocity accumulator
            shotBubble.resetAccumulators();

            //calculamos los offsets a usar
            shotBubble.computeOffsets();

            //start shooting
            shooting = true;
        }
    }

    public final void run()
    {
        // The outer loop outlives game over: it checks once a second until restart clears gameOver
        // or exiting is set.
        while ( !exiting )
        {

            while ( !gameOver && !exiting )
            {
                long startTime = System.currentTimeMillis();

                if ( !paused )
                {
                    updateGame();
                    repaint();
                }

                long elapsed = System.currentTimeMillis() - startTime;
                // Each frame takes at least 20 ms, so there are at most about 50 updates a second.
                // A slower frame is not followed by any sleep.
                if ( elapsed < 20 )
                {
                    try
                    {
                        Thread.sleep( 20 - elapsed );
                    }
                    catch ( InterruptedException ex )
                    {
                    }
                }
            }

            try
            {
                Thread.sleep( 1000 );
            }
            catch ( InterruptedException ex )
            {
            }
        }
    }

    public final void restart()
    {
        // Remover las dos burbujas actuales reemplazarlas por nuevas
        spriteLayer.removeSprite( nextBubble );
        spriteLayer.removeSprite( shotBubble );
        shotBubble = board.newBubble();
        nextBubble = board.newBubble();
        spriteLayer.addSprite( nextBubble );
        spriteLayer.addSprite( shotBubble );
        positionBubbles();

        // Cancelar el Game Over
        gameOver = false;
        // Cancelar la pantalla entre niveles
        levelScreen = false;

        // Reanudar el Thread
        resume();

        resetLauncher();

        //reseteamos el nivel, score e iniciamos un juego nuevo
        board.level = 1;
        board.newScore = 0;
        board.score = 0;
        
        // topY is the absolute difference between canvas and background heights. With canvas 208
        // and background 180 it is 28; with canvas 160 it is 20.
        int topY = 0;
        if ( ( getHeight() - background.getHeight() ) >= 0 )
        {
            topY = getHeight() - background.getHeight();
        }
        else
        {
            topY = background.getHeight() - getHeight();
        }
        board.topRow = topY;
        // The ceiling is drawn bottom-anchored, so its lower edge sits on topY.
        ceiling.setPosition( 0, topY );
        // The danger row lies one bubble height, 9 px, above the top of the launcher.
        board.dangerRow = getHeight() - scorePanel.getHeight() -
            launcher.getHeight() - 9;
        // startLevel runs only after level, score, topRow and dangerRow are set.
        board.startLevel();

        spriteLayer.lock();
    }

    public final void showLevelScreen()
    {
        levelScreen = true;
    }

    public final void showGameOver()
    {
        // Setting gameOver first ends run's inner loop after its current frame. The calling thread
        // then sleeps 2 seconds so the grayed bubbles stay visible before they are removed and the
        // high score check starts.
        gameOver = true;
        //dibujamos las burbujas en grises
        nextBubble.markDead();
        shotBubble.markDead();

        spriteLayer.lock();

        repaint();

        try
        {
            Thread.sleep( 2000 );
        }
        catch ( InterruptedException ex )
        {
        }
        // Remover las dos burbujas actuales
        spriteLayer.removeSprite( nextBubble );
        spriteLayer.removeSprite( shotBubble );

        // Pedir el nombre del jugador
        app.checkHighScore();
    }

    public final void resume()
    {
        paused = false;
        lastFrameTime = 0;
    }

    public final void pause()
    {
        paused = true;
    }

    public final int getScore()
    {
        // Returns the board's newScore field, not its score field.
        return board.newScore;
    }

    public final void resetLauncher()
    {
        launcher.reset();
    }
}

/*
 * Draws the main menu as a full-screen background image. One entry of an options strip image is
 * shown in a clipped window near the background's lower right. The left and right keys cycle the
 * public selected index through 0 to 6 and repaint, and FIRE calls the game's menuSelected without
 * repainting.
 */
package py.com.roshka.j2me.bubble.gui;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import py.com.roshka.j2me.bubble.BubbleCrash;

public final class MainMenuCanvas extends FullCanvas
{
    private Image inicioImage;
    private Image opcionesImage;
    public int selected = 0;

    public BubbleCrash game;

    public MainMenuCanvas( BubbleCrash game )
    {
        this.game = game;
        super.setFullScreenMode( true );
        
        try
        {
            // Both images are loaded once here; if either load throws, the exception is swallowed
            // and any field not yet loaded stays null.
            this.inicioImage = Image.createImage( "/inicio.png" );
            this.opcionesImage = Image.createImage( "/opciones.png" );
        }
        catch ( IOException e )
        {
        }
    }

    protected final void paint( Graphics g )
    {
        g.setColor( 0, 0, 0 );
        g.fillRect( 0, 0, this.getWidth(), this.getHeight() );
        g.drawImage( this.inicioImage, 0, this.getHeight(), Graphics.BOTTOM
                | Graphics.LEFT );
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // The options image is a vertical strip of 7 entries; only the selected one is shown
        g.setClip( this.inicioImage.getWidth() - this.opcionesImage.getWidth(),
                this.getHeight() - 5 - this.opcionesImage.getHeight() / 7,
                this.opcionesImage.getWidth(), this.opcionesImage.getHeight() / 7 );
        // The strip is shifted up by selected entry heights so the chosen entry falls inside the
        // window. Example: strip 140 high and screen 200 high give a window at y 200 - 5 - 20 =
        // 175; with selected 2 the strip top is 175 - 40 = 135, which puts the third entry at 175.
        g.drawImage( this.opcionesImage, this.inicioImage.getWidth()
                - this.opcionesImage.getWidth(), this.selected
                * ( -this.opcionesImage.getHeight() / 7 ) + this.getHeight()
                - 5 - this.opcionesImage.getHeight() / 7, Graphics.LEFT
                | Graphics.TOP );
        // The clip is restored so later drawing on this Graphics is not limited to the small
        // window.
        g.setClip( clipX, clipY, clipWidth, clipHeight );
    }

    protected final void keyPressed( int keyCode )
    {

        switch ( super.getGameAction( keyCode ) )
        {
            // Selection wraps between 0 and 6 in both directions.
            case Canvas.LEFT:
            case Canvas.KEY_NUM4:
                if ( this.selected > 0 )
                    this.selected--;
                else if ( this.selected == 0 )
                    this.selected = 6;
                break;
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6:
                if ( this.selected < 6 )
                    this.selected++;
                else if ( this.selected == 6 )
                    this.selected = 0;
                break;
            case Canvas.FIRE:
                this.game.menuSelected();
                return;
            default:
                return;
        }
        this.repaint();
    }
}

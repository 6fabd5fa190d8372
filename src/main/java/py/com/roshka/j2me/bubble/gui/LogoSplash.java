/*
 * A full-screen splash. On every paint it loads a logo image resource, clears the screen to black
 * and draws the image anchored at the bottom-left corner.
 */
package py.com.roshka.j2me.bubble.gui;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import py.com.roshka.j2me.util.gui.ImageManager;

public final class LogoSplash extends FullCanvas
{
    private LogoSplash( ImageManager imageManager )
    {
    }


    public LogoSplash()
    {
        this( ImageManager.getInstance() );
    }

    protected final void paint( Graphics g )
    {
        try
        {
            // The image is loaded again on each paint. If loading throws, the exception is
            // swallowed and nothing is drawn, not even the black fill, because the fill comes
            // after the load.
            Image img = Image.createImage( "/kitmaker.png" );
            g.setColor( 0, 0, 0 );
            g.fillRect( 0, 0, this.getWidth(), this.getHeight() );
            g.drawImage( img, 0, this.getHeight(), Graphics.BOTTOM
                    | Graphics.LEFT );
        }
        catch ( IOException e )
        {
        }
    }
}

/*
 * Animates the cable beside the launcher with three images, cycling frame 1, 2, 3, 1 while
 * animating is set. frame is 1-based, paint draws images[frame - 1], and reset returns to the
 * first image.
 */
package py.com.roshka.j2me.bubble.gui.sprites;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import py.com.roshka.j2me.util.gui.ImageManager;
import py.com.roshka.j2me.util.gui.Sprite;

public final class Cable extends Sprite
{
    public int frame;
    private Image[] images = new Image[3];
    private long timeRemainder;
    public boolean animating = false;

    public Cable()
    {
        super();
        frame = 1;
        ImageManager.getInstance();

        try
        {
            images[0] = Image.createImage( "/cabo1.png" );
            images[1] = Image.createImage( "/cabo2.png" );
            images[2] = Image.createImage( "/cabo3.png" );
        }
        catch ( java.io.IOException ex )
        {
        }

        setWidth( images[0].getWidth() );
        setHeight( images[0].getHeight() );
    }

    public final void reset()
    {
        frame = 1;
    }

    public final void update( long elapsed )
    {
        // Elapsed time is counted in whole 100 ms periods, with the rest carried over. Any number
        // of periods advances only one frame.
        long steps = ( elapsed + timeRemainder ) / 100;
        timeRemainder += elapsed - ( steps * 100 );
        if ( steps > 0 )
        {
            if ( animating )
            {
                frame = ( frame % 3 ) + 1;
            }
        }
    }

    public final void paint( Graphics g )
    {
        g.drawImage( images[ frame - 1 ], getX(), getY(), Graphics.TOP | Graphics.LEFT );
    }
}

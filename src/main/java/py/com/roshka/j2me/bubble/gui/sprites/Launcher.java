/*
 * The rotating launcher. angle runs from -77 to 77 and animFrame from 0 to -26, starting at 0 and
 * -13. update turns one step per 100 ms while a turning flag is set. Each step moves angle and
 * animFrame together, so paint shows the sprite frame for the current angle.
 */
package py.com.roshka.j2me.bubble.gui.sprites;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import py.com.roshka.j2me.util.gui.ImageManager;
import py.com.roshka.j2me.util.gui.Sprite;

public final class Launcher extends Sprite
{
    private ImageManager resources;
    public int angle;
    private Image launcherImage1, launcherImage2, launcherImage3;
    private int animFrame;
    public boolean turningLeft = false;
    public boolean turningRight = false;
    private long timeRemainder;

    public Launcher()
    {
        super();
        resources = ImageManager.getInstance();

        setWidth( 55 );
        setHeight( 40 );
        // -13 is the middle of the 27 frames 0 to -26.
        animFrame = -13;
    }

    public final void reset()
    {
        animFrame = -13;
        angle = 0;
    }

    public final void paint( Graphics g )
    {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        g.setClip( getX(), getY(), getWidth(), getHeight() );

        // The 27 frames come from three sheets of 9 each: -18 to -26 use Lanzadores3, -9 to -17
        // Lanzadores2, the rest Lanzadores1. Within a sheet, frame f lies at row f/3, column f%3
        // of 55 by 40 cells. animFrame -22 is frame 4, row 1 column 1, so the sheet is drawn 56 px
        // left and 40 px up under a one-cell clip.
        if ( animFrame <= -18 )
        {
            int frame = ( -1 * animFrame ) - 18;
            int srcY = frame / 3;
            int srcX = frame % 3;

            launcherImage3 = resources.getImage( "Lanzadores3" );
            g.drawImage( launcherImage3, getX() + ( -srcX * getWidth() ) - 1,
                getY() + ( -srcY * getHeight() ),
                Graphics.TOP | Graphics.LEFT );
            launcherImage3 = null;
        }
        else if ( animFrame <= -9 )
        {
            int frame = ( -1 * animFrame ) - 9;
            int srcY = frame / 3;
            int srcX = frame % 3;

            launcherImage2 = resources.getImage( "Lanzadores2" );
            g.drawImage( launcherImage2, getX() + ( -srcX * getWidth() ) - 1,
                getY() + ( -srcY * getHeight() ),
                Graphics.TOP | Graphics.LEFT );
            launcherImage2 = null;
        }
        else
        {
            int frame = ( -1 * animFrame );
            int srcY = frame / 3;
            int srcX = frame % 3;

            launcherImage1 = resources.getImage( "Lanzadores1" );
            g.drawImage( launcherImage1, getX() + ( -srcX * getWidth() ) - 1,
                getY() + ( -srcY * getHeight() ),
                Graphics.TOP | Graphics.LEFT );
            launcherImage1 = null;
        }

        //restore the clip rect
        g.setClip( clipX, clipY, clipWidth, clipHeight );
    }

    private void turnLeft()
    {
        // Steps of 5 near the centre and 7 further out. From 0 it takes 7 steps to reach -35 and 6
        // more to reach -77, the same 13 steps that bring animFrame from -13 to 0.
        if ( animFrame < 0 )
        {
            animFrame++;
            if ( angle > -77 )
            {
                if ( ( angle <= -35 ) || ( angle > 35 ) )
                {
                    angle -= 7;
                }
                else
                {
                    angle -= 5;
                }
            }
        }
    }

    private void turnRight()
    {
        // Mirror of turnLeft: 13 steps take angle from 0 to 77 and animFrame from -13 to -26.
        if ( animFrame > -26 )
        {
            animFrame--;
            if ( angle < 77 )
            {
                if ( ( angle >= 35 ) || ( angle < -35 ) )
                {
                    angle += 7;
                }
                else
                {
                    angle += 5;
                }
            }
        }
    }

    public final void update( long elapsed )
    {
        // Leftover milliseconds carry to the next call. At 20 ms per frame that is one turn step
        // every fifth frame.
        long steps = ( elapsed + timeRemainder ) / 100;
        timeRemainder += elapsed - ( steps * 100 );
        if ( steps > 0 )
        {
            if ( turningRight )
            {
                for ( int i = 0; i < steps; i++ )
                {
                    turnRight();
                }
            }
            if ( turningLeft )
            {
                for ( int i = 0; i < steps; i++ )
                {
                    turnLeft();
                }
            }
        }
    }
}

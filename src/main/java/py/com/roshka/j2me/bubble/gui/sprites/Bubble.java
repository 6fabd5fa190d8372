/*
 * A 9 by 9 circular sprite with a color index that flies along the launcher angle. setVelocity
 * stores the angle's size and direction, and computeOffsets looks up whole-pixel steps and
 * hundredth fractions for it. update adds the fractions to accumulators, so the path gains an
 * extra pixel each time one reaches 100. The side walls at minX and maxX flip the horizontal
 * direction. predictPosition computes the next update without changing state, and collidesWith
 * does a distance check between two bubbles.
 */
package py.com.roshka.j2me.bubble.gui.sprites;

import javax.microedition.lcdui.Graphics;

import py.com.roshka.j2me.util.gui.Sprite;
import py.com.roshka.j2me.util.gui.TableLookup;

public final class Bubble extends Sprite
{
    //Posiciones x permitidas
    public int minX, maxX;
    public boolean visited;
    public boolean held;
    public boolean flagged = false;
    
    private int color;
    private int absAngle;
    public boolean movingRight;
    private int accumX, accumY;
    private int offsetX, offsetY;
    private int incX, incY;

    /** this points to the grid row this bubble is attached to */
    public int gridRow;

    public int gridCol;

    public Bubble( int color )
    {
        this.color = color;
        setWidth( 9 );
        setHeight( 9 );
        setLayer( 5 );
    }

    public final void paint( Graphics g )
    {
        int old = g.getColor();
        // Indices 0 to 3 give blue, yellow, green and red, and 4 is the gray set by markDead. Any
        // other index keeps the current Graphics color.
        switch ( color )
        {
            case 0:
                g.setColor( 0x000000C8 );
                break;
            case 1:
                g.setColor( 0x00C8C800 );
                break;
            case 2:
                g.setColor( 0x0000C800 );
                break;
            case 3:
                g.setColor( 0x00C80000 );
                break;
            case 4:
                g.setColor( 0x00646464 );
                break;
            default:
                break;
        }
        g.fillArc( getX(), getY(), 9, 9, 0, 360 );
        // The black outline is drawn over the fill, and the caller's color is restored afterwards.
        g.setColor( 0x00000000 );
        g.drawArc( getX(), getY(), 9, 9, 0, 360 );
        g.setColor( old );
    }

    public final void setVelocity( int angle )
    {
        //The angle always needs to be positive
        absAngle = Math.abs( angle );
        //right or left?
        movingRight = angle < 0 ? false : true;
    }

    public final void computeOffsets()
    {
        // offsetX and offsetY are whole pixels per update, and incX and incY are the extra
        // fractions, in hundredths, that update accumulates.
        offsetX = TableLookup.stepX( absAngle );
        offsetY = TableLookup.stepY( absAngle );
        incX = TableLookup.fractionX( absAngle );
        incY = TableLookup.fractionY( absAngle );
    }

    public final void resetAccumulators()
    {
        accumX = 0;
        accumY = 0;
    }

    public final void update()
    {
        int dx = 0;
        int dy = 0;

        // Example with incX 30: accumX runs 30, 60, 90, 120, so the fourth call adds one pixel and
        // leaves 20. At most one extra pixel is carried per call.
        accumX += incX;
        accumY += incY;

        if ( accumX >= 100 )
        {
            dx++;
            accumX -= 100;
        }

        if ( accumY >= 100 )
        {
            dy++;
            accumY -= 100;
        }

        try
        {
            // A bubble within 4 px of a wall is sent away from it. The accumulators are reset and
            // the offsets are looked up again for the same angle.
            if ( getX() <= minX + 4 )
            {
                setVelocity( absAngle );
                movingRight = true;
                resetAccumulators();
                computeOffsets();
            }
            if ( getX() >= maxX - 4 )
            {
                setVelocity( absAngle );
                movingRight = false;
                resetAccumulators();
                computeOffsets();
            }
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }

        // Y always decreases, so the bubble only travels up the screen.
        if ( movingRight )
        {
            setPosition( getX() + offsetX + dx, getY() - offsetY - dy );
        }
        else
        {
            setPosition( getX() - offsetX - dx, getY() - offsetY - dy );
        }
    }

    /**
     * Repeats the carry and wall rules of update on local copies, so calling it leaves the
     * accumulators and direction unchanged.
     */
    public final Point predictPosition()
    {
        int dx = 0;
        int dy = 0;

        int nextAccumX = accumX + incX;
        int nextAccumY = accumY + incY;

        if ( nextAccumX >= 100 )
        {
            dx += 1;
        }

        if ( nextAccumY >= 100 )
        {
            dy += 1;
        }

        boolean right = movingRight;

        if ( getX() <= minX + 4 )
        {
            right = true;
        }
        if ( getX() >= maxX - 4 )
        {
            right = false;
        }

        if ( right )
        {
            return new Point( getX() + offsetX + dx, getY() - offsetY - dy );
        }
        else
        {
            return new Point( getX() - offsetX - dx, getY() - offsetY - dy );
        }
    }

    public final boolean collidesWith( Bubble other )
    {
        if ( other == null )
        {
            return false;
        }
        /*
         * Simply do a radius check on the two bubbles
         */

        int dx = Math.abs( other.getX() - this.getX() );
        // Compares top-left corners. A squared distance up to 100 means within 10 px, one more
        // than the 9 px diameter; dx 6 and dy 8 give exactly 100 and collide.
        int dy = Math.abs( other.getY() - this.getY() );
        int distance = dx * dx + dy * dy;

        if ( distance <= 100 )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public final int getColor()
    {
        return color;
    }

    public final void flag()
    {
        flagged = true;
    }

    public final void markDead()
    {
        // Gray is permanent: no method here sets the color back.
        this.setDeadColor();
    }

    private void setDeadColor()
    {
        //gray the bubble
        this.color = 4;
    }
}

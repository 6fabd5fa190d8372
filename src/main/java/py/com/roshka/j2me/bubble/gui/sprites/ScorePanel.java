/*
 * Draws the bottom status strip with points on the left and level on the right. setLevelAndPoints
 * writes the numbers into fixed char arrays after their labels, so paint only draws the arrays.
 */
package py.com.roshka.j2me.bubble.gui.sprites;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import py.com.roshka.j2me.bubble.gui.BubbleCanvas;
import py.com.roshka.j2me.util.gui.Sprite;

public final class ScorePanel extends Sprite
{

    private BubbleCanvas canvas;
    Font font = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL );
    /**
     * The labels are followed by blank slots: five for the points digits from index 7, two for the
     * level digits from index 6.
     */
    private char[] pointsChars = {'P', 'o', 'i', 'n', 't', 's', ':', ' ', ' ', ' ', ' ', ' '};
    private char[] levelChars = {'L', 'e', 'v', 'e', 'l', ':', ' ', ' '};

    public ScorePanel( BubbleCanvas owner, int width )
    {
        super();
        canvas = owner;
        setHeight( 0 );
        setWidth( width );
        setHeight( font.getHeight() );
        setLevelAndPoints( 1, 0 );
    }

    public final void paint( Graphics g )
    {
        Font old = g.getFont();
        int c = g.getColor();

        g.setColor( 0x00000000 );
        g.setFont( font );
        // A black strip of the font height is filled across the panel width at the bottom of the
        // canvas. Both texts sit bottom-anchored on the canvas height.
        g.fillRect( 0, canvas.getHeight() - getHeight(), getWidth(), getHeight() );

        g.setColor( 0x00FFFFFF );
        g.drawChars( pointsChars, 0, pointsChars.length, 2, canvas.getHeight(), Graphics.BOTTOM | Graphics.LEFT );

        g.drawChars( levelChars, 0, levelChars.length, getWidth() - 2, canvas.getHeight(), Graphics.BOTTOM | Graphics.RIGHT );

        g.setColor( c );
        g.setFont( old );
    }

    /**
     * Writes value left-aligned from offset and skips leading zeros; 0 writes a single '0'. Five
     * digit positions are tried, so the value must be under 100000 and have no more digits than
     * the free slots. Example 1234: the 10000 step writes '0' without advancing, then 1, 2, 3 and
     * 4 fill offsets 0 to 3.
     */
    private static void writeNumber( char[] chars, int offset, int value )
    {
        int base = 10000;
        int val = 0;
        int wroteDigits = 0;

        while ( base >= 1 )
        {
            //truncate to the current base
            int trunc = ( value ) % base; /*how much extra do we have in this base */
            int remainder = value - ( val + trunc );
            int digit = ( remainder / base );

            chars[ wroteDigits + offset ] = ( char ) ( 0x30 + digit );
            val += ( ( chars[ wroteDigits + offset ] - 0x30 ) * base );
            base /= 10;
            //skip leading zeros
            if ( chars[ wroteDigits + offset ] != '0' || wroteDigits > 0 )
            {
                wroteDigits++;
            }
        }
    }

    private static void clearDigits( char[] chars, int offset )
    {
        for ( int i = 0; i + offset < chars.length; i++ )
        {
            chars[ i + offset ] = ' ';
        }
    }

    public final void setLevelAndPoints( int level, int score )
    {
        // Clearing first removes leftover digits when the new number is shorter.
        clearDigits( pointsChars, 7 );
        clearDigits( levelChars, 6 );
        writeNumber( pointsChars, 7, score );
        writeNumber( levelChars, 6, level );
    }
}

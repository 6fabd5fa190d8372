/*
 * Shows the game's help text. The constructor word-wraps a fixed paragraph into rows of a 20 by
 * 100 char buffer, measuring each character with a small proportional font against the canvas
 * width. paint draws those rows and then a block of key descriptions under an underlined heading,
 * and records bottomY. UP and DOWN shift scrollY by one font height: UP is bounded by the starting
 * value 10, and DOWN by the bottomY from the last paint, so DOWN does nothing until paint has run.
 * FIRE returns to the main menu.
 */
package py.com.roshka.j2me.bubble.gui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import py.com.roshka.j2me.bubble.BubbleCrash;

public final class HelpCanvas extends Canvas
{
    /**
     * Left x for every row; the wrap width is the canvas width minus this margin.
     */
    private int marginX = 1;
    /**
     * The y of the first wrapped row. It starts at 10 and moves in lineHeight steps, so UP brings
     * it back to exactly 10.
     */
    private int scrollY = 10;
    /**
     * Holds 5 only until the constructor replaces it with the small font's height, which is the
     * scroll step.
     */
    private int lineHeight = 5;
    /**
     * The y of the last key line, recomputed on every paint and read by keyPressed to stop DOWN.
     */
    private int bottomY;
    private char[] functionKeysText = {
        'F', 'u', 'n', 'c', 't', 'i', 'o', 'n', ' ', 'k', 'e', 'y', 's' };
    private char[] moveGunText = { 'M', 'o', 'v', 'e', ' ', 'g', 'u', 'n', ':' };
    private char[] keyRightText = { '-', 'K', 'e', 'y', ' ', 'r', 'i', 'g',
        'h',
        't' };
    private char[] keyLeftText = { '-', 'K', 'e', 'y', ' ', 'l', 'e', 'f', 't' };
    private char[] shootProjectileText = { 'S', 'h', 'o', 'o', 't', ' ', 'p',
        'r', 'o', 'j', 'e', 'c', 't', 'i', 'l', 'e', ':' };
    private char[] buttonOkText = { 'b', 'u', 't', 't', 'o', 'n', ' ', 'O', 'K' };
    public BubbleCrash game;
    private Font smallFont;
    private Font underlinedFont;
    /**
     * Index of the last wrapped row, not a count: paint draws rows 0 through lineCount inclusive.
     */
    private int lineCount = 0;

    /**
     * Fixed buffer of 20 rows of 100 chars each, filled by the constructor's wrap loop.
     */
    private char[][] lines = new char[20][100];

    /**
     * The constructor's wrap loop reads the first 292 characters of this array.
     */
    private char[] helpText = { 'T', 'h', 'e', ' ', 'g', 'a', 'm', 'e', ' ', 'c',
        'o', 'n', 's', 'i', 's', 't', 's', ' ', 'i', 'n', ' ', 'b', 'u', 'r',
        's', 't', 'i', 'n', 'g', ' ', 't', 'h', 'e', ' ', 'b', 'u', 'b', 'b',
        'l', 'e', 's', ' ', 't', 'h', 'a', 't', ' ', 'a', 'p', 'p', 'e', 'a',
        'r', ' ', 'i', 'n', ' ', 't', 'h', 'e', ' ', 'd', 'i', 's', 'p', 'l',
        'a', 'y', ' ', 'b', 'e', 'f', 'o', 'r', 'e', ' ', 't', 'h', 'a', 'n',
        ' ', 'o', 'n', 'e', ' ', 'o', 'f', ' ', 't', 'h', 'e', 'm', ' ', 'r',
        'e', 'a', 'c', 'h', 'e', 's', ' ', 't', 'h', 'e', ' ', 'g', 'r', 'o',
        'u', 'n', 'd', '.', ' ', 'Y', 'o', 'u', ' ', 'h', 'a', 'v', 'e', ' ',
        'a', ' ', 'g', 'u', 'n', ' ', 'w', 'h', 'i', 'c', 'h', ' ', 's', 'h',
        'o', 'o', 't', 's', ' ', 'a', ' ', 'p', 'r', 'o', 'j', 'e', 'c', 't',
        'i', 'l', 'e', ' ', 'w', 'i', 't', 'h', ' ', 'a', ' ', 'g', 'i', 'v',
        'e', 'n', ' ', 'c', 'o', 'l', 'o', 'u', 'r', ',', ' ', 't', 'h', 'e',
        'n', ' ', 'a', 'l', 'l', ' ', 't', 'h', 'e', 's', 'e', ' ', 'b', 'u',
        'b', 'b', 'l', 'e', 's', ' ', 'w', 'i', 'l', 'l', ' ', 'b', 'u', 'r',
        's', 't', '.', ' ', 'Y', 'o', 'u', ' ', 'w', 'i', 'l', 'l', ' ', 'p',
        'a', 's', 's', ' ', 't', 'o', ' ', 't', 'h', 'e', ' ', 'n', 'e', 'x',
        't', ' ', 'l', 'e', 'v', 'e', 'l', ' ', 'w', 'h', 'e', 'n', ' ', 'y',
        'o', 'u', ' ', 'b', 'u', 'r', 's', 't', ' ', 'a', 'l', 'l', ' ', 't',
        'h', 'e', ' ', 'b', 'u', 'b', 'b', 'l', 'e', 's', ' ', 'i', 'n', ' ',
        't', 'h', 'e', ' ', 'c', 'u', 'r', 'r', 'e', 'n', 't', ' ', 'o', 'n',
        'e', '.' };


    public HelpCanvas( BubbleCrash game )
    {
        this.marginX = 1;
        this.game = game;

        this.smallFont = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                                       Font.SIZE_SMALL );
        this.underlinedFont = Font.getFont( Font.FACE_PROPORTIONAL,
                                            Font.STYLE_UNDERLINED,
                                            Font.SIZE_SMALL );
        // Room for one row; a row breaks once the summed width of its characters exceeds this.
        int clipWidth = this.getWidth() - this.marginX;

        int linePos = 0;
        int lineWidth = 0;

        // All 100 characters of each line are set to spaces, since paint draws every one.
        for ( int lineCleanPos = 0; lineCleanPos < 20; lineCleanPos++ )
            for ( int charCleanPos = 0; charCleanPos < 100; charCleanPos++ )
                this.lines[lineCleanPos][charCleanPos] = ' ';

        // Wrap the help text into lines that fit the screen, breaking at spaces
        for ( int textPos = 0; textPos < 292; textPos++ )
        {
            // Width is added and the character stored before the check, so the character that
            // overflows is already in the row when the backtrack starts.
            lineWidth += this.smallFont.charWidth( this.helpText[textPos] );
            this.lines[this.lineCount][linePos] = this.helpText[textPos];
            // Example with every character 5 px wide, clipWidth 20 and the text "ab cd": the width
            // reaches 25 at d, so d and c are blanked, linePos stops on the space at index 2,
            // textPos goes from 4 back to 2, and the loop's increment starts the next row at c.
            if ( lineWidth > clipWidth )
            {
                // Backtracks to the last space, blanking the partial word and rewinding textPos so
                // the word is read again on the next line; a single word wider than the screen
                // with no space before it on the line would run linePos below 0.
                while ( this.lines[this.lineCount][linePos] != ' ' )
                {
                    this.lines[this.lineCount][linePos] = ' ';
                    linePos--;
                    textPos--;
                }
                // The loop's textPos++ then starts the new line at the first letter after the
                // space.
                linePos = 0;
                this.lineCount++;
                // Width restarts at 0; the space that ended the row stays there and is not counted
                // on the new row.
                lineWidth = 0;
            }
            else
                linePos++;
        }
        
        // The small font's height is stored only after wrapping, and from then on it is the scroll
        // step.
        this.lineHeight = this.smallFont.getHeight();
    }

    protected final void paint( Graphics g )
    {
        // The key block begins in the row directly after the last wrapped row. Wrapped row i sits
        // at scrollY + i * height, so the block starts at index lineCount + 1.
        int textMarginY = this.scrollY
                + ( this.lineCount + 1 ) * this.smallFont.getHeight();
        Font prevFont = g.getFont();
        int prevColor = g.getColor();
        
        g.setColor( 255, 255, 255 );
        g.setFont( this.smallFont );
        // The background is filled white before the color is switched to black for the text.
        g.fillRect( 0, 0, this.getWidth(), this.getHeight() );
        g.setColor( 0, 0, 0 );
        
        for ( int i = 0; i <= this.lineCount; i++ )
        {
            // Each row is drawn at a fixed font-height step from scrollY, so changing scrollY
            // moves all the text together.
            g.drawChars( this.lines[i], 0, this.lines[i].length, this.marginX,
                         this.scrollY + i * this.smallFont.getHeight(),
                         Graphics.LEFT | Graphics.TOP );
        }
        
        g.setFont( this.underlinedFont );
        g.drawChars( this.functionKeysText, 0, this.functionKeysText.length,
                     this.marginX,
                     textMarginY,
                     Graphics.LEFT | Graphics.TOP );
        g.setFont( this.smallFont );
        g.drawChars( this.moveGunText, 0, this.moveGunText.length, this.marginX
                + 1, textMarginY + this.underlinedFont.getHeight(), Graphics.LEFT
                | Graphics.TOP );
        // The key lines are indented 5 pixels more than their headings.
        g.drawChars( this.keyRightText, 0, this.keyRightText.length, this.marginX
                + 1 + 5, textMarginY + this.underlinedFont.getHeight()
                + this.smallFont.getHeight(), Graphics.LEFT | Graphics.TOP );
        g.drawChars( this.keyLeftText, 0, this.keyLeftText.length, this.marginX
                + 1 + 5, textMarginY + this.underlinedFont.getHeight() + 2
                * this.smallFont.getHeight(), Graphics.LEFT | Graphics.TOP );
        g.drawChars( this.shootProjectileText, 0, this.shootProjectileText.length,
                     this.marginX + 1, textMarginY + this.underlinedFont.getHeight() + 3
                             * this.smallFont.getHeight(), Graphics.LEFT
                             | Graphics.TOP );
        g.drawChars( this.buttonOkText, 0, this.buttonOkText.length, this.marginX
                + 1, textMarginY + this.underlinedFont.getHeight() + 4
                * this.smallFont.getHeight(), Graphics.LEFT | Graphics.TOP );
        g.setColor( prevColor );
        g.setFont( prevFont );
        // bottomY is the top of the last key line. keyPressed reads this value to decide whether
        // DOWN may scroll further.
        this.bottomY = textMarginY + this.underlinedFont.getHeight() + 4
                * this.smallFont.getHeight();
        Runtime.getRuntime().gc();
    }

    protected final void keyPressed( int keyCode )
    {
        // UP and DOWN repaint only when they actually change scrollY; a blocked move, FIRE and any
        // other key return without repainting.
        switch ( super.getGameAction( keyCode ) )
        {
            case UP:
                if ( this.scrollY < 10 )
                {
                    this.scrollY += this.lineHeight;
                }
                else
                    return;
                break;
            case DOWN:
                // DOWN is allowed while the last key line starts below height - lineHeight.
                // Example: height 200, lineHeight 12 and bottomY 195 > 188 scroll once; the
                // repaint then sets bottomY to 183, and the next DOWN stops.
                if ( this.bottomY > this.getHeight() - this.lineHeight )
                {
                    this.scrollY -= this.lineHeight;
                }
                else
                    return;
                break;
            case FIRE:
                this.game.showMainMenu();
                return;
            default:
                return;
        }
        this.repaint();
    }
}

/*
 * Scrolls a credits screen upward in an endless loop. The constructor starts a thread whose run
 * loop raises scrollY about every 33 ms and requests a repaint, and paint draws each text at its
 * fixed offset minus scrollY plus startY, so the whole block moves as one. scrollY is written by
 * the animation thread and read by paint on the UI thread. Pressing FIRE clears the running flag,
 * which ends the loop after its current pass, and then returns to the main menu.
 */
package py.com.roshka.j2me.bubble.gui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import py.com.roshka.j2me.bubble.BubbleCrash;

public final class CreditsCanvas extends Canvas implements Runnable
{
    public BubbleCrash game;
    /**
     * Holds the Graphics color found at the start of paint so the end of paint can put it back.
     */
    int savedColor;
    /**
     * Grows by 3 per frame and resets to 0 once it is no longer below 550. Starting from 0 it
     * reaches 549, then 552, then wraps to 0, so 552 is its largest value.
     */
    int scrollY = 0;
    /**
     * Pushes the whole block down so the credits enter from below. With scrollY at 0 the title is
     * drawn at y 10 + 185 = 195.
     */
    int startY = 185;
    /**
     * Volatile so the animation thread sees the false written by keyPressed on the UI thread and
     * leaves its loop.
     */
    volatile boolean running = true;
    /**
     * Reassigned in paint before each style block; it only holds the font most recently set.
     */
    Font bigFont;
    Font oldFont;
    /**
     * Texts are kept as char arrays so paint can hand them straight to drawChars with offset 0 and
     * the full length.
     */
    private char[] titleText = { 'C', 'h', 'r', 'i', 's', 't', 'm', 'a', 's',
        ' ',
        'c', 'r', 'a', 's', 'h' };
    private char[] directedText = { 'D', 'i', 'r', 'e', 'c', 't', 'e', 'd' };
    private char[] betatesterText = { 'B', 'e', 't', 'a', 't', 'e', 's', 't',
        'e',
        'r' };
    private char[] screenplayText = { 'S', 'c', 'r', 'e', 'e', 'n', 'p', 'l',
        'a',
        'y' };
    private char[] designerText = { 'D', 'e', 's', 'i', 'g', 'n', 'e', 'r' };
    private char[] soundsText = { 'S', 'o', 'u', 'n', 'd', 's' };
    private char[] programmerText = { 'P', 'r', 'o', 'g', 'r', 'a', 'm', 'm',
        'e', 'r' };
    private char[] directorNameText = { 'P', 'e', 'd', 'r', 'o', ' ', 'A',
        'l',
        'b', 'a' };
    private char[] directorSurnameText = { 'M', 'o', 'n', 't', 'e', 'r',
        'o' };
    private char[] betatesterNameText = { 'L', 'u', 'i', 's', ' ', 'F', 'e',
        'r',
        'r', 'e', 'r' };
    private char[] screenplayNameText = { 'A', 'n', 'd', 'r', 'e', 's', ' ',
        'M',
        'o', 'l', 'i', 'n', 'a' };
    private char[] soundsNameText = { 'T', 'o', 'n', 'i', ' ', 'S', 'e', 'r',
        'r',
        'a' };
    private char[] designerNameText = { 'M', 'a', 'r', 'c', 'o', ' ', 'B', 'i',
        'a',
        'n', 'c', 'h', 'i' };
    private char[] programmerNameText = { 'J', 'o', 'r', 'g', 'e', ' ', 'd',
        'e',
        ' ', 'l', 'a', ' ', 'V', 'e', 'g', 'a' };
    private char[] programmerSurnameText = { 'N', 'a', 'v', 'a', 'r', 'r',
        'o' };
    private char[] producedByText = { 'P', 'r', 'o', 'd', 'u', 'c', 'e', 'd',
        ' ',
        'b', 'y' };
    private char[] copyrightText = { 'A', 'c', 'm', 'e', ' ', 'G', 'a', 'm',
        'e', 's',
        '©',
        '2', '0', '0', '6' };


    public CreditsCanvas( BubbleCrash game )
    {
        this.game = game;

        ( new Thread( this ) ).start();
    }

    protected final void paint( Graphics g )
    {
        // The Graphics color and font are saved first because paint changes both and restores them
        // at the end.
        this.savedColor = g.getColor();

        this.oldFont = g.getFont();

        g.setColor( 0, 0, 0 );
        g.fillRect( 0, 0, this.getWidth(), this.getHeight() );
        // The font is fetched again on every frame rather than kept from an earlier one.
        this.bigFont = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                                     Font.SIZE_MEDIUM );
        g.setFont( this.bigFont );
        g.setColor( 0, 0, 255 );
        // Every line is centred on the canvas width with its top edge at offset - scrollY +
        // startY. The title is at offset 10 and leaves the top once scrollY passes 195.
        g.drawChars( titleText, 0, titleText.length, this.getWidth() / 2, 10
                - this.scrollY + this.startY, Graphics.HCENTER | Graphics.TOP );
        this.bigFont = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_ITALIC,
                                     Font.SIZE_MEDIUM );
        g.setFont( this.bigFont );
        g.setColor( 127, 127, 255 );
        // Role headings are drawn in light blue italic at offsets 35, 85, 120, 155, 190 and 225,
        // 35 pixels apart except for the first gap of 50.
        g.drawChars( directedText, 0, directedText.length, this.getWidth() / 2,
                     35
                             - this.scrollY + this.startY, Graphics.HCENTER
                             | Graphics.TOP );
        g.drawChars( betatesterText, 0, betatesterText.length,
                     this.getWidth() / 2, 85 - this.scrollY + this.startY,
                     Graphics.HCENTER | Graphics.TOP );
        g.drawChars( screenplayText, 0, screenplayText.length,
                     this.getWidth() / 2, 120 - this.scrollY + this.startY,
                     Graphics.HCENTER | Graphics.TOP );
        g.drawChars( designerText, 0, designerText.length, this.getWidth() / 2,
                     155 - this.scrollY + this.startY, Graphics.HCENTER
                             | Graphics.TOP );
        g.drawChars( soundsText, 0, soundsText.length, this.getWidth() / 2, 190
                - this.scrollY + this.startY, Graphics.HCENTER | Graphics.TOP );
        g.drawChars( programmerText, 0, programmerText.length,
                     this.getWidth() / 2, 225 - this.scrollY + this.startY,
                     Graphics.HCENTER | Graphics.TOP );
        this.bigFont = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_ITALIC,
                                     Font.SIZE_MEDIUM );
        g.setFont( this.bigFont );
        g.setColor( 255, 255, 255 );
        g.drawChars( directorNameText, 0, directorNameText.length,
                     this.getWidth() / 2, 50 - this.scrollY + this.startY,
                     Graphics.HCENTER | Graphics.TOP );
        g.drawChars( directorSurnameText, 0, directorSurnameText.length,
                     this.getWidth() / 2, 65 - this.scrollY + this.startY,
                     Graphics.HCENTER | Graphics.TOP );
        g.drawChars( betatesterNameText, 0, betatesterNameText.length,
                     this.getWidth() / 2, 100 - this.scrollY + this.startY,
                     Graphics.HCENTER | Graphics.TOP );
        g.drawChars( screenplayNameText, 0, screenplayNameText.length,
                     this.getWidth() / 2, 135 - this.scrollY + this.startY,
                     Graphics.HCENTER | Graphics.TOP );
        g.drawChars( designerNameText, 0, designerNameText.length,
                     this.getWidth() / 2, 170 - this.scrollY + this.startY,
                     Graphics.HCENTER | Graphics.TOP );
        g.drawChars( soundsNameText, 0, soundsNameText.length,
                     this.getWidth() / 2, 205 - this.scrollY + this.startY,
                     Graphics.HCENTER | Graphics.TOP );
        g.drawChars( programmerNameText, 0, programmerNameText.length,
                     this.getWidth() / 2, 240 - this.scrollY + this.startY,
                     Graphics.HCENTER | Graphics.TOP );
        g.drawChars( programmerSurnameText, 0, programmerSurnameText.length,
                     this.getWidth() / 2, 255 - this.scrollY + this.startY,
                     Graphics.HCENTER | Graphics.TOP );
        // The closing two lines return to the bold blue style of the title. At the largest scrollY
        // of 552 the last one is at 295 - 552 + 185 = -72, above the top edge, just before the
        // scroll wraps to 0.
        this.bigFont = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                                     Font.SIZE_MEDIUM );
        g.setFont( this.bigFont );
        g.setColor( 0, 0, 255 );
        g.drawChars( producedByText, 0, producedByText.length,
                     this.getWidth() / 2, 280 - this.scrollY + this.startY,
                     Graphics.HCENTER | Graphics.TOP );
        g.drawChars( copyrightText, 0, copyrightText.length,
                     this.getWidth() / 2, 295 - this.scrollY + this.startY,
                     Graphics.HCENTER | Graphics.TOP );
        
        g.setFont( this.oldFont );
        g.setColor( this.savedColor );
        
        // A garbage collection is requested at the end of every frame.
        Runtime.getRuntime().gc();
    }

    public final void run()
    {
        long startTime;
        long elapsedTime;

        // Each pass advances the scroll, queues a repaint and then sleeps out the rest of a 33 ms
        // frame.
        while ( this.running )
        {
            startTime = System.currentTimeMillis();

            this.scrollY = ( this.scrollY < 550 ? this.scrollY + 3 : 0 );
            this.repaint();

            // Because repaint only queues the paint, the measured time mostly covers the update
            // itself. For example, a pass that took 10 ms sleeps 23 ms, and a pass of 33 ms or
            // more goes straight to the next one.
            if ( ( elapsedTime = System.currentTimeMillis() - startTime ) < 33 )
            {
                try
                {
                    Thread.sleep( 33 - elapsedTime );
                }
                catch ( InterruptedException e )
                {
                    // An interruption is only printed; the loop continues as long as running is
                    // true.
                    e.printStackTrace();
                }
            }
        }
    }

    protected final void keyPressed( int keyCode )
    {
        // Only FIRE is handled, and all other keys are ignored. The flag is cleared before the
        // screen changes, so the thread exits after finishing its current pass.
        switch ( super.getGameAction( keyCode ) )
        {
            case Canvas.FIRE:
                this.running = false;
                this.game.showMainMenu();
                break;
        }
    }
}

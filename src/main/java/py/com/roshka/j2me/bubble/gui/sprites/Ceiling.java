/*
 * A sprite that draws the ceiling image from ImageManager with its bottom-left corner at the
 * sprite position, so Y marks the ceiling's lower edge.
 */
package py.com.roshka.j2me.bubble.gui.sprites;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import py.com.roshka.j2me.util.gui.ImageManager;
import py.com.roshka.j2me.util.gui.Sprite;

public final class Ceiling extends Sprite
{
    private Image image;

    public Ceiling()
    {
        ImageManager resources = ImageManager.getInstance();
        image = resources.getImage( "Techo" );
    }

    public final void moveDown( int nrows )
    {
        // Adds nrows directly to Y, so the shift is in pixels.
        setY( getY() + nrows );
    }
    
    public final void paint(Graphics g)
    {
        g.drawImage(image, getX(), getY(), Graphics.BOTTOM | Graphics.LEFT);
    }
}

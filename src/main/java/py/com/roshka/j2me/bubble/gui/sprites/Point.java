/*
 * Mutable pixel coordinate pair returned by Bubble.predictPosition.
 */
package py.com.roshka.j2me.bubble.gui.sprites;

public final class Point
{
    public int posX;
    public int posY;

    public Point( int posX, int posY )
    {
        this.posX = posX;
        this.posY = posY;
    }
}

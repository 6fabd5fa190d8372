/*
 * Keeps sprites in a Vector ordered by ascending layer over one background image. The background
 * is painted first, then each sprite in list order, so higher layers draw on top. addSprite finds
 * each new sprite's place by a binary search on its layer.
 */
package py.com.roshka.j2me.util.gui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SpriteList {

    public ImageSprite background;
    private int lockCount;
    private Vector sprites;

    public final void lock() {
        lockCount++;
    }

    public SpriteList(ImageSprite imageSprite) {
        sprites = new Vector();
        background = imageSprite;
        lockCount = 0;
    }

    public final int addSprite(Sprite sprite) {
        // midLayer starts at layer + 1, so with an empty list the later check leaves mid at 0.
        int end = sprites.size(), start = 0, mid = 0, midLayer, layer = 0;
        layer = sprite.getLayer();
        midLayer = layer + 1;
        // binary search by layer; inserts after the matching or last compared element
        while (end > start) {
            mid = (start + end) / 2;
            midLayer = ((Sprite) sprites.elementAt(mid)).getLayer();
            if (layer < midLayer) {
                end = mid;
            } else {
                start = mid + 1;
            }
            if (layer == midLayer) {
                break;
            }
        }
        // For example, with layers 1, 2, 3 and a new layer 2: mid 1 matches and the loop breaks.
        // Since 2 >= 2, mid becomes 2, so the new sprite goes after the existing 2.
        if (layer >= midLayer) {
            mid++;
        }
        sprites.insertElementAt(sprite, mid);
        return mid;
    }

    public final void removeSprite(Sprite sprite) {
        sprites.removeElement(sprite);
    }

    public final void paint(Graphics graphics) {
        paintSprites(graphics);
    }

    private void paintSprites(Graphics g) {
        background.draw(g);
        for (int i = 0; i < sprites.size(); i++) {
            Sprite sprite = (Sprite) sprites.elementAt(i);
            sprite.paint(g);
        }
        // This lowers the count that lock() raised, once per paint.
        lockCount--;
        Runtime.getRuntime().gc();
    }
}

package py.com.roshka.j2me.util.gui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Keeps sprites sorted by layer, lowest first, so higher layers are drawn on top of the
 * background.
 */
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
        // val2 starts at val1 + 1, so with an empty list the later check leaves mid at 0.
        int end = sprites.size(), off = 0, mid = 0, val2, val1 = 0;
        val1 = sprite.getLayer();
        val2 = val1 + 1;
        // binary search by layer; inserts after the matching or last compared element
        while (end > off) {
            mid = (off + end) / 2;
            val2 = ((Sprite) sprites.elementAt(mid)).getLayer();
            if (val1 < val2) {
                end = mid;
            } else {
                off = mid + 1;
            }
            if (val1 == val2) {
                break;
            }
        }
        // Inserts after an equal or lower layer. With layers 1, 3 and a new sprite at 3, the
        // result is index 2.
        if (val1 >= val2) {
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
        // Each paint undoes one lock() call; nothing else reads lockCount.
        lockCount--;
        // Forces a garbage collection every frame to keep memory low on small devices, at some
        // cost in time.
        Runtime.getRuntime().gc();
    }
}

package py.com.roshka.j2me.util.gui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Contiene una imagen como sprite.
 */
public final class ImageSprite {

    /**
     * Imagen de fondo.
     */
    public Image image;

    /**
     * Ancho de la imagen.
     */
    public int width;

    /**
     * Alto de la imagen.
     */
    private int height;

    /**
     * Coordenada de la imagen.
     */
    private int y;

    /**
     * Crea una imagen de fondo.
     * @param image imagen.
     * @param y coordenada.
     */
    public ImageSprite(Image image, int y) {
        // image must not be null, since its size is read right away.
        this.image = image;
        this.y = y;
        this.width = image.getWidth();
        this.height = image.getHeight();
    }

    /**
     * Dibuja la image.
     * @param g  dispositvo de grafios para dibujar.
     */
    public final void draw(Graphics g) {
        // BOTTOM anchoring places the bottom edge of the image at y, so y marks where the image
        // ends.
        g.drawImage(this.image, 0, this.y, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Devuelve el alto de la imagen.
     * @return alto.
     */
    public final int getHeight() {
        return this.height;
    }
}

package py.com.roshka.j2me.util.gui;

import javax.microedition.lcdui.Graphics;

/**
 * Clase abstracta que define los metodos sobre sprites.
 */
public abstract class Sprite {

    /**
     * Coordenada x.
     */
    private int x;
    /**
     * Coordenada y.
     */
    private int y;
    /**
     * Ancho.
     */
    private int width;
    /**
     * Alto.
     */
    private int height;
    /**
     * Capa.
     */
    private int layer;

    /**
     * Obtiene el alto del sprite.
     * @return alto.
     */
    public final int getHeight() {
        return this.height;
    }

    /**
     * Aplica el alto al sprite.
     * @param i alto.
     */
    public final void setHeight(int i) {
        this.height = i;
    }

    /**
     * Obtiene el ancho del sprite.
     * @return ancho.
     */
    public final int getWidth() {
        return this.width;
    }

    /**
     * Aplica el ancho al sprite.
     * @param i ancho.
     */
    public final void setWidth(int i) {
        this.width = i;
    }

    /**
     * Obtiene la capa del sprite.
     * @return capa.
     */
    public final int getLayer() {
        return this.layer;
    }

    /**
     * Aplica la capa del sprite.
     * @param i capa.
     */
    public final void setLayer(int i) {
        // Changing the layer after the sprite is in a SpriteList does not reorder it, so remove
        // and add it again.
        this.layer = i;
    }

    /**
     * Obtiene la coordenada x del sprite.
     * @return  coordenada x.
     */
    public final int getX() {
        return this.x;
    }

    /**
     * Aplica la coordenada x del sprite.
     * @param i coordenada x.
     */
    public final void setX(int i) {
        this.x = i;
    }

    /**
     * Obtiene la coordenada y del sprite.
     * @return coordenada y.
     */
    public final int getY() {
        return this.y;
    }

    /**
     * Aplica la coordenada y del sprite.
     * @param i coordenada y.
     */
    public final void setY(int i) {
        this.y = i;
    }

    /**
     * Aplica la posicion al sprite.
     * @param x posicion x.
     * @param y posicion y.
     */
    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Dibuja el sprite.
     * @param graphics dispositivo de graficos.
     */
    public abstract void paint(Graphics graphics);
}

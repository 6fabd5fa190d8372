/*
 * Loads a fixed set of PNG resources once and returns them by key through a lazily created
 * singleton. getInstance builds a table that maps each key to its resource path, and the
 * constructor turns each path into an Image. getImage then looks up the loaded Image by key.
 */
package py.com.roshka.j2me.util.gui;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageManager {

    private Hashtable images;
    private static ImageManager instance = null;

    private ImageManager(Hashtable imageNames) {
        Enumeration keys = imageNames.keys();
        images = new Hashtable();
        while (keys.hasMoreElements()) {
            try {
                String key = (String) keys.nextElement();
                String value = (String) imageNames.get(key);
                // An image that fails to load is logged and left out of the table, so getImage
                // returns null for its key.
                images.put(key, Image.createImage(value));
            } catch (IOException e) {
                System.out.println("ImageManager(): " + e.getMessage());
            }
        }

    }

    public final Image getImage(String key) {
        return (Image) images.get(key);
    }

    public static ImageManager getInstance() {
        // This is not synchronized. The first call builds the instance and loads all images, and
        // later calls reuse that instance.
        if (instance == null) {
            Hashtable imageNames = new Hashtable();
            imageNames.put("BurbujaVerde", "/BVerde.png");
            imageNames.put("BurbujaAzul", "/BAzul.png");
            imageNames.put("BurbujaRoja", "/BRoja.png");
            imageNames.put("BurbujaAmarilla", "/BAmarilla.png");
            imageNames.put("BExplosion", "/BExplosion.png");
            imageNames.put("Techo", "/techo.png");
            imageNames.put("Lanzadores1", "/lanzadores1.png");
            imageNames.put("Lanzadores2", "/lanzadores2.png");
            imageNames.put("Lanzadores3", "/lanzadores3.png");
            instance = new ImageManager(imageNames);
        }
        return instance;
    }
}

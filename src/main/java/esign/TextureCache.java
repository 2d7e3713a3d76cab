/*
 * Loads texture images by file name and scales each one to power-of-two sides no larger than
 * maxTextureSize. It keeps them in an access-ordered map that drops the least recently used entry
 * once the map holds more than cacheSize images. A cached image is returned as is, and a failed
 * read returns null without caching anything.
 */
package esign;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * Keeps the most recently used texture images, loaded from their files and
 * scaled to power-of-two sizes no larger than the maximum texture size.
 */
public final class TextureCache {

    private static Logger log = Logger.getLogger("esign.TextureCache");

    public int maxTextureSize = 1024;

    private int cacheSize = 16;

    /**
     * Access order (true) moves each looked-up entry to the end. After a put, removeEldestEntry
     * drops the entry at the front once the size exceeds cacheSize.
     */
    private final LinkedHashMap images = new LinkedHashMap(16, 0.75f, true) {
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > cacheSize;
        }
    };

    public final void setCacheSize(int size) {
        // Shrinking the size removes at most one old entry on each later put, so the cache shrinks
        // gradually.
        cacheSize = size;
    }

    public final void clearCache() {
        images.clear();
    }

    /**
     * @return the texture as a {@link PixelImage}, null if it can't be read
     */
    public final BufferedImage getImage(String name) {
        PixelImage image = (PixelImage) images.get(name);
        if (image != null) {
            return image;
        }
        BufferedImage source;
        try {
            source = ImageIO.read(new File(name));
        } catch (Exception e) {
            log.log(Level.WARNING, "Can't read texture " + name, e);
            return null;
        }
        // ImageIO.read returns null when no reader handles the file.
        if (source == null) {
            return null;
        }
        // Each side is rounded up to a power of two. With maxTextureSize 1024, 600 gives 1024, 512
        // stays 512, and 3000 is capped at 1024.
        int w = powerOfTwo(source.getWidth()), h = powerOfTwo(source.getHeight());
        // The alpha channel is kept only if the source has one.
        image = source.getColorModel().hasAlpha() ? PixelImage.createArgbDefault(w, h) : PixelImage.createRgbDefault(w, h);
        Graphics2D g = image.createGraphics();
        // Bilinear interpolation smooths the stretch to the new size.
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, 0, 0, w, h, null);
        g.dispose();
        images.put(name, image);
        return image;
    }

    private int powerOfTwo(int size) {
        int p = 1;
        while (p < size && p < maxTextureSize) {
            p <<= 1;
        }
        return p;
    }
}

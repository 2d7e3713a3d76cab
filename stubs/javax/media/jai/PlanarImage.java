// Stands in for JAI's javax.media.jai.PlanarImage (JAI is not served by any registry here):
// an image held in a java.awt.image.BufferedImage, placed at (x, y) for "translate"/"mosaic".
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

public class PlanarImage extends BufferedImage {
    float x, y;

    public PlanarImage(BufferedImage image) {
        super(image.getColorModel(), image.getRaster(), image.isAlphaPremultiplied(), null);
    }

    public int getNumBands() {
        return getSampleModel().getNumBands();
    }

    public void dispose() {
        flush();
    }

    static BufferedImage toBuffered(RenderedImage image) {
        if (image instanceof BufferedImage)
            return (BufferedImage) image;
        BufferedImage b = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        b.createGraphics().drawRenderedImage(image, null);
        return b;
    }
}

// Stands in for JAI's javax.media.jai.RenderedOp (JAI is not served by any registry here): the result of JAI.create.
package javax.media.jai;

import java.awt.image.BufferedImage;

public class RenderedOp extends PlanarImage {
    public RenderedOp(BufferedImage image) {
        super(image);
    }
}

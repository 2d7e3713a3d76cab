// Stands in for Jimi's com.sun.jimi.core.raster.JimiRasterImage (Jimi is not served by any registry here):
// reads the resolution from the image's ImageIO metadata ("xres"/"yres" in dots per inch, "resolutionunit" 2).
package com.sun.jimi.core.raster;

import com.sun.jimi.core.JimiException;
import java.io.File;
import java.util.Hashtable;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataFormatImpl;
import javax.imageio.stream.ImageInputStream;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JimiRasterImage {
    private Hashtable properties;

    public JimiRasterImage(String path) throws JimiException {
        try {
            ImageInputStream in = ImageIO.createImageInputStream(new File(path));
            ImageReader reader = ImageIO.getImageReaders(in).next();
            reader.setInput(in);
            IIOMetadata meta = reader.getImageMetadata(0);
            Element root = (Element) meta.getAsTree(IIOMetadataFormatImpl.standardMetadataFormatName);
            NodeList x = root.getElementsByTagName("HorizontalPixelSize");
            NodeList y = root.getElementsByTagName("VerticalPixelSize");
            if (x.getLength() > 0 && y.getLength() > 0) {
                properties = new Hashtable();
                properties.put("resolutionunit", Integer.valueOf(2));
                properties.put("xres", Double.valueOf(25.4 / Double.parseDouble(((Element) x.item(0)).getAttribute("value"))));
                properties.put("yres", Double.valueOf(25.4 / Double.parseDouble(((Element) y.item(0)).getAttribute("value"))));
            }
            reader.dispose();
            in.close();
        } catch (Exception e) {
            throw new JimiException(String.valueOf(e));
        }
    }

    /**
     * Empty in this stub, because the constructor has already read the metadata. Jimi's version
     * blocks until the image information is available.
     */
    public void waitInfoAvailable() {
    }

    public Hashtable getProperties() {
        return properties;
    }
}

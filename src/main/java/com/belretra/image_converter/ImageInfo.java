package com.belretra.image_converter;

import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataFormatImpl;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the size and resolution of an image from its header.
 */
public class ImageInfo {

  public int width = -1;
  public int height = -1;
  /** horizontal resolution in dots per inch, -1 if unknown */
  public int physicalWidthDpi = -1;
  /** vertical resolution in dots per inch, -1 if unknown */
  public int physicalHeightDpi = -1;

  private InputStream input;

  public void setInput(InputStream input) {
    this.input = input;
  }

  /**
   * Reads the header of the input.
   * @return true if the format is known and the header could be read
   */
  public boolean check() {
    // Declared outside the try so that finally can dispose of the reader.
    ImageReader reader = null;
    // If no stream can be made, or no reader knows the format, false is returned.
    try (ImageInputStream in = ImageIO.createImageInputStream(input)) {
      Iterator readers = ImageIO.getImageReaders(in);
      if (!readers.hasNext())
        return false;
      reader = (ImageReader) readers.next();
      reader.setInput(in);
      // Only the first image of the file is read.
      width = reader.getWidth(0);
      height = reader.getHeight(0);
      Element root = (Element) reader.getImageMetadata(0).getAsTree(IIOMetadataFormatImpl.standardMetadataFormatName);
      physicalWidthDpi = dpi(root.getElementsByTagName("HorizontalPixelSize"));
      physicalHeightDpi = dpi(root.getElementsByTagName("VerticalPixelSize"));
      return true;
    } catch (Exception e) {
      return false;
    } finally {
      if (reader != null)
        reader.dispose();
    }
  }

  /** @return the dots per inch of a pixel size in millimetres, or -1 */
  private static int dpi(NodeList sizes) {
    if (sizes.getLength() == 0)
      return -1;
    // The standard metadata gives the pixel size in millimetres, and an inch is 25.4 mm. E.g.
    // 0.0847 mm gives 300 dpi.
    return (int) Math.round(25.4 / Double.parseDouble(((Element) sizes.item(0)).getAttribute("value")));
  }
}

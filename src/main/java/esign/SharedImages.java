package esign;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * Images used on various places in application.
 * 
 */
public final class SharedImages {

  /** The Constant arrow16. */
  public static final Image arrow16;

  /** The Constant arrow24. */
  public static final Image arrow24;

  /** The Constant marquee16. */
  public static final Image marquee16;

  /** The Constant marquee24. */
  public static final Image marquee24;

  static {
    Logger.getLogger("org.eclipse.gef.SharedImages");
    arrow16 = loadImage("media/actions/arrow16.gif");
    arrow24 = loadImage("media/actions/arrow24.gif");
    marquee16 = loadImage("media/actions/marquee16.gif");
    marquee24 = loadImage("media/actions/marquee24.gif");
  }

  /**
   * Load image.
   * 
   * @param path
   *          the image file path
   * @return the image, or null if it could not be read
   */
  private static Image loadImage(String path) {
    BufferedImage image = null;

    try {
      image = ImageIO.read(new File(path));
    } catch(IOException e) {
    }

    return image;
  }
}

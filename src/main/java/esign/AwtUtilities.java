/*
 * Centers windows on a parent component or on the screen, and loads images by resource path.
 * getImage checks a cache of soft references and otherwise loads the image through loadImage. It
 * then blocks in waitForImage on a shared MediaTracker until the pixels arrive, and caches the
 * result only if the image has a valid width. The tracker is built lazily on a dummy Label unless
 * initTracker is called first.
 */
package esign;

import com.belretra.util.Utilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Java App Utilities.
 */
public final class AwtUtilities {

  // No instances.
  private AwtUtilities(){ }


  // -----------------------------------
  // Window position
  // -----------------------------------

  /**
   * Centers a window on the given component, or on the screen if the
   * component is not showing.
   */
  public static void centerWindow(Window w, Component parent) {
    Dimension wSize = w.getSize();
    int  x = 0, y = 0;
    if (parent != null && parent.isShowing()) {
      Dimension pSize = parent.getSize();
      Point pCoord = parent.getLocationOnScreen();
      // Example: a parent at (100,50) sized 400x300 and a window of 200x100 give x = 100+200-100 =
      // 200 and y = 50+150-50 = 150.
      x = pCoord.x + pSize.width / 2 - wSize.width / 2;
      y = pCoord.y + pSize.height / 2 - wSize.height / 2;
    }
    else { // Not visible, so center on desktop
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

      // Example: a 1920x1080 screen and a 400x200 window give (760, 440).
      x = screenSize.width / 2 - wSize.width / 2;
      y = screenSize.height / 2 - wSize.height / 2;
    }

    w.setLocation(x, y);
  }

  /**
   * Center a window on the parent.
   */
  public static void centerOnParent(Window w) {
    // A window without a parent passes null, so it is centered on the screen.
    centerWindow(w, w.getParent());
  }


  // -----------------------------------
  // Images
  // -----------------------------------

  private static Logger log = Logger.getLogger("com.belretra.gui.AWTUtilities");

  private static MediaTracker tracker;
  /**
   * Maps each path to a SoftReference to an Image, so cached images can be reclaimed under memory
   * pressure and are reloaded on a later call.
   */
  private static Map imageCache = new HashMap();


  public static void initTracker(Component c) {
    tracker = new MediaTracker(c);
  }

  public static Image getImage(String path) {

    if (path == null)  return null;

    Image result = null;

    SoftReference ref = (SoftReference) imageCache.get(path);
    result = ref!=null ? (Image)ref.get() : null;

    // A path with a leading slash also matches an entry cached without it. Stores always use the
    // path exactly as given.
    if (result == null && path.charAt(0)=='/') {
      ref = (SoftReference) imageCache.get(path.substring(1));
      result = ref!=null ? (Image)ref.get() : null;
    }

    if (result == null) {

      //try to load the image
      result = loadImage(path);
      if (result != null) {
        waitForImage(result);

        // A negative width after loading means no image was produced, so it is logged and returned
        // as null without being cached.
        if (result.getWidth(null) < 0){
          result = null;
          log.severe("Image '"+path+"' not found");
          return null;
        }

        imageCache.put(path, new SoftReference(result));
      }
    }

    return result;
  }

  public static Image loadImage(String path) {

    if (path == null) return null;

    Image result = null;

    URL url = Utilities.getResource(path);

    try {
      // Toolkit.getImage returns before the pixels load, which is why getImage waits before
      // checking the width.
      result = Toolkit.getDefaultToolkit().getImage(url);
    }
    catch (Exception e) {
      log.severe("Could not find Image: "+ path);
    }
    return result;
  }

  /**
   * Wait for {@link Image} to be fully loaded.
   */
  public static void waitForImage(Image image) {
    if (image==null)return;

    // initTracker replaces any existing tracker, so it should be called before the first wait.
    if (tracker == null) {
      Label l = new Label();
      initTracker(l);
    }

    try {
      // Every image is added with ID 1, and waitForAll waits on all images added so far to this
      // shared tracker.
      tracker.addImage(image, 1);
      tracker.waitForAll(); // wait here until image is completely loaded
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}

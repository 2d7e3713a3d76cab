/*
 * Base paintable element with a shared default style, a non-opaque default and a helper that
 * insets a figure's bounds.
 */
package esign;

public abstract class AbstractElement
          implements Paintable {

  private static final Dimension2 defaultStyle = new Dimension2() ;
  public static IntRect      sharedContext = new IntRect() ;

  public static final IntRect createContext(
      Figure node, Extent s) {

    // The bounds go into the one static rectangle, so each call overwrites the previous result.
    IntRect r = sharedContext ;
    r.setRect(node.getBounds()) ;
    return r.deflate(s) ;
  }

  public final Dimension2 getStyle() {
    return defaultStyle ;
  }

  public boolean isOpaque(){
    return false ;
  }
}

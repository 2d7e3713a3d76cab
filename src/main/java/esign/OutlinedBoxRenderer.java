/*
 * Paints a black-over-white outline rectangle inside a figure's bounds deflated by the style
 * extent; reports a preferred extent of 1 and is opaque.
 */
package esign;

public final class OutlinedBoxRenderer
     extends    AbstractElement {

  public final Extent getPreferredSize() {
    return new Extent(1) ;
  }

  public final boolean isOpaque(){
    return true ;
  }

  public final void paint(
      Figure figure, Graphics2 graphics, Extent style) {

    IntRect rect = sharedContext ;
    rect.setRect(createContext(figure, style)) ;
    rect.width-- ;
    rect.height-- ;

    graphics.setForegroundColor(Colors.black) ;
    graphics.setBackgroundColor(Colors.white) ;
    graphics.drawRect(rect) ;
  }
}

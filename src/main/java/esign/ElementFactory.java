/*
 * Maps model objects to edit parts: a DiagramShape becomes a ShapeView, a GroupElement a
 * ViewWrapper, and anything else, null included, yields null.
 */
package esign;

public final class ElementFactory
     implements Transformer {

  public final EditPart transform (
            EditPart context, Object modelElement) {

    if (modelElement instanceof DiagramShape) {
      return new ShapeView((DiagramShape)modelElement) ;
    }
    else if (modelElement instanceof GroupElement) {
      return new ViewWrapper((GroupElement)modelElement) ;
    }
    else {
      return null ;
    }
  }
}

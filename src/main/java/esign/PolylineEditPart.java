/*
 * Edit part for polyline models. Its figure refreshes its bounds only when a new shape or polygon
 * moves or resizes it. A "points" property change rebuilds a coordinate path from the model's
 * points and sets it on the root figure.
 */
package esign;

import java.awt.Rectangle;
import java.awt.Shape;
import java.beans.PropertyChangeEvent;

/**
 * A default implementation for EditPart's of line and polyline elements.
 * 
 * 
 */
public class PolylineEditPart extends ShapeEditPart {

  @Override
public Figure createFigure() {
    // Throws IllegalArgumentException when the model is not a PolylineModel.
    Figure f = createModelFigure();
    f.setOpaque(true);
    ((ShapeElement) f).setShowFront(false);
    f.setLayoutPolicy(new NodeDataMap());
    return f;
  }

 
  private Figure createModelFigure() {
    if(getModel() instanceof PolylineModel) {
      return new ShapeElement() {
        @Override
		public final void setShape(Shape shape) {
          // The old bounds are read before super.setShape so that the comparison is against the
          // previous geometry.
          IntRect current = this.getBounds();
          Rectangle newBounds = shape.getBounds();
          super.setShape(shape);
          // Example: old bounds 10,10,50x20 and new bounds 12,10,50x20 give moved = true, so
          // bounds refresh. Identical bounds skip the refresh.
          boolean sizeChanged = !(newBounds.width == current.width && newBounds.height == current.height);
          boolean moved = !(newBounds.x == current.x && newBounds.y == current.y);
          if(moved || sizeChanged) {
            this.refreshBounds();
          }
        }
        
        @Override
		public final void setPolygon(Element2 polygon) {
          // Same check as setShape, applied to a polygon's integer bounds.
          IntRect current = this.getBounds();
          IntRect newBounds = polygon.getBounds();
          super.setPolygon(polygon);
          boolean sizeChanged = !(newBounds.width == current.width && newBounds.height == current.height);
          boolean moved = !(newBounds.x == current.x && newBounds.y == current.y);
          if(moved || sizeChanged) {
            this.refreshBounds();
          }
        }
      };
    } else {
      throw new IllegalArgumentException();
    }
  }
  
  private PolylineModel getShapeModel() {
    return (PolylineModel)this.getModel();
  }

  
  @Override
public void propertyChange(PropertyChangeEvent event) {
    // A points change only refreshes the constraint. Every other property goes to the superclass.
    if("points".equals(event.getPropertyName())) {
      this.refreshConstraint();
    } else {
      super.propertyChange(event);
    }
  }

 
  @Override
public final void refreshConstraint() {
    Element2 points = this.getShapeModel().points;
    CoordinatePath path = new CoordinatePath();
    Position point = new Position();
    // A single Position is reused: each of the points.size points is read into it and then
    // appended to the path.
    for(int i = 0; i < points.size; i++) {
      points.getPoint(point, i);
      path.addPoint(point.x, point.y);
    }
    ((ShapeElement)this.getRoot()).setShape(path);
  }
  
  
}

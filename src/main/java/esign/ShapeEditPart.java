/*
 * Builds an opaque, green, bordered figure picked by model type. It installs a component policy
 * unless the shape is ground. Size and location changes refresh its layout constraint in the
 * parent.
 */
package esign;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Edit part for a diagram shape.
 */
public class ShapeEditPart extends FigureEditPart implements PropertyChangeListener {

  @Override
  public void createEditPolicies() {
    super.createEditPolicies();
    if (!getShapeModel().isGround()) {
      installEditPolicy("ComponentEditPolicy", new ModelEditPolicyFactory());
    }
  }

  @Override
  public Figure createFigure() {
    Figure f = createModelFigure();
    f.setOpaque(true);
    f.setBackgroundColor(Colors.green);
    f.setBorder(new FigureBorder());
    return f;
  }
  
  private Figure createModelFigure() {
    // Only two model kinds map to figures; any other model makes createFigure throw
    // IllegalArgumentException.
    if (getModel() instanceof EllipseOverlayFigure) {
      return new EllipseHandle();
    } else if (getModel() instanceof RectangleOverlayFigure) {
      return new ComponentPainter();
    } else
      throw new IllegalArgumentException();
  }

  private DiagramShape getShapeModel() {
    return (DiagramShape) getModel();
  }

  @Override
  public void propertyChange(PropertyChangeEvent event) {
    String prop = event.getPropertyName();
    // Size and location changes only recompute the constraint; every other property goes to the
    // superclass handler.
    if (("Shape.Size".equals(prop)) || ("Shape.Location".equals(prop)))
      refreshConstraint();
    else
      super.propertyChange(event);
  }

  @Override
  public void refreshConstraint() {
    // Position and size are joined into one rectangle, which is handed to the parent together with
    // the root.
    IntRect bounds = new IntRect(getShapeModel().getPosition(), getShapeModel().getSize());
    ((EditableNode) getParent()).setProperty(getRoot(), bounds);
  }

}

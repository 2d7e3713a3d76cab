/*
 * Replaces the point at index, keeping the old point so undo can put it back and reapply the list.
 */
package esign;

public final class SetElementCommand
     extends    IndexedCommand {

  private Position  previousState ;

  public final void execute() {
    previousState = model.points.pointAt(index) ;
    model.points.setPoint(value, index) ;
    super.execute() ;
  }

  public final void undo() {
    super.undo() ;
    model.points.setPoint(previousState, index) ;
    model.setPoints(model.points) ;
  }
}

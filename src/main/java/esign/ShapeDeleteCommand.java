/*
 * Undoable removal of a shape from its parent group that records the shape's position so undo can
 * reinsert it there.
 */
package esign;

public final class ShapeDeleteCommand
     extends    Command2  {

  private final DiagramShape shape ;
  private final ContainerNode parentGroup ;
  private int         index       = -1 ;
  private boolean     undoable ;

  public ShapeDeleteCommand(ContainerNode g, DiagramShape shape) {
    super() ;
    if (g == null || shape == null) {
      throw new IllegalArgumentException() ;
    }
    label         = "shape deletion" ;
    parentGroup   = g ;
    this.shape    = shape ;
  }

  public final boolean canUndo () {
    return undoable ;
  }

  public final void execute () {
    redo() ;
  }

  public final void redo() {
    // The index is read before removal; if the shape is absent it is -1, and removeChild's result
    // alone decides canUndo.
    index     = parentGroup.children.indexOf(shape) ;
    undoable  = parentGroup.removeChild(shape) ;
  }

  public final void undo () {
    parentGroup.insertChild(shape, index) ;
  }
}

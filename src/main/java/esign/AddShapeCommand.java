/*
 * Command that adds a shape to a container node and removes it on undo. Execute and redo take the
 * same path: they append the shape, or insert it at the index.
 */
package esign;

public final class AddShapeCommand extends Command2 {
  /** The shape. */
  public DiagramShape shape;
  /** The parent. */
  public ContainerNode container;
  /**
   * A negative value appends at the end of the children, and any other value is the insert
   * position. The constructor sets -1.
   */
  private int index;
  
  public AddShapeCommand() {
    super("add shape");
    this.index = -1;
  }
  
  @Override
public final void execute() {
    if(this.index < 0) {
      this.container.addChild(this.shape);
    } else {
      this.container.insertChild(this.shape, this.index);
    }
  }

 
  @Override
public final void redo() {
    if(this.index < 0) {
      this.container.addChild(this.shape);
    } else {
      this.container.insertChild(this.shape, this.index);
    }
  }

  
  @Override
public final void undo() {
	this.container.removeChild(this.shape);
    
  }
}

/*
 * Holds one node and one EditPart target and re-registers or re-attaches only when the value
 * actually changes. Cursor resolution always yields NoOpCommand, and dispose and initialize do
 * nothing.
 */
package esign;

public class ObjectBinding extends BindingSupport implements NodeBinding {
  private EditPart target;
  public Identifiable node;

  @Override
  public final NodeBinding getSelf() {
    return this;
  }

  @Override
  public final void setNode(Identifiable n) {
    // An identity check makes setting the same node a no-op; the old node is unregistered before
    // the field changes, and register runs only for a non-null node.
    if (node == n) {
      return;
    }
    if (node != null) {
      unregister();
    }
    node = n;
    if (node != null) {
      register();
    }
  }

  @Override
  public final Identifiable getNode() {
    return node;
  }

  @Override
  public Figure createPaintState() {
    // The paint state is a PaintLayer with one nested PaintLayer.
    TreeNode2 visual = new PaintLayer();
    visual.addChild(new PaintLayer());
    return visual;
  }

  @Override
  public final Command2 resolveCursor(CommandEvent state) {
    return NoOpCommand.INSTANCE;
  }

  @Override
  public final void dispose() {

  }

  @Override
  public final void initialize() {

  }

  @Override
  public final void setTarget(EditPart newTarget) {
    // The target follows the same order: detach from the old one, assign the new one, then attach
    // it when non-null.
    if (target == newTarget) {
      return;
    }

    if (target != null) {
      detachFrom(target);
    }

    target = newTarget;

    if (target != null) {
      attachTo(target, 0);
    }
  }

  @Override
  public final EditPart getTarget() {
    return target;
  }

}

/*
 * Builds one composite command that detaches each selected edit part's model shape from this
 * handler's parent container. createChild offers no command.
 */
package esign;

import java.util.List;

public final class OrphanCommandFactory extends ChildActionHandler {

  @Override
public final Command2 createChild() {
    return null;
  }

  @Override
public final Command2 orphanChildren(SelectionContext request) {
    // Every item must be an EditPart whose model is a DiagramShape. An empty list yields a
    // composite with no children.
    List items = request.items;
    CompositeCommand composite = new CompositeCommand("orphan child");

    for(int i = 0; i < items.size(); ++i) {
      DetachChildCommand command;
      (command = new DetachChildCommand()).child = (DiagramShape)((EditPart)items.get(i)).getModel();
      command.parent = (ContainerNode)this.parent.getModel();
      command.label = "orphan child";
      composite.add(command);
    }

    return composite.unwrap();
  }
}

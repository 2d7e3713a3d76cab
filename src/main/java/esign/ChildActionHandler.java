/*
 * Dispatches a command event by its type string to one of four child-related factories, and
 * returns null for any other type. Subclasses supply only createChild; the other factories return
 * null here.
 */
package esign;

public abstract class ChildActionHandler extends BaseTool {

  @Override
  public final Command2 getCursor(CommandEvent state) {
    // Calling equals on the literal keeps a null type from throwing. The orphan branch casts the
    // event, so such events must be a SelectionContext.
    if ("create child".equals(state.type))
      return this.createChild();
    else if ("add children".equals(state.type))
      return addChildren();
    else if ("clone".equals(state.type))
      return cloneAction();
    else if ("orphan children".equals(state.type))
      return orphanChildren((SelectionContext)state);
    return null;
  }
  
  public abstract Command2 createChild();
  
  public Command2 orphanChildren(SelectionContext state) {
    return null;
  }
  
  public static Command2 addChildren() {
    return null;
  }
  
  public static Command2 cloneAction() {
    return null;
  }
}

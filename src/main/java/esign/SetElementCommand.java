package esign;

public final class SetElementCommand
     extends    IndexedCommand {

  private Position  previousState ;

  public final void execute() {
    previousState = owner.model.getElement(index) ;
    owner.setElement(index, value) ;
    super.execute() ;
  }

  public final void undo() {
    super.undo() ;
    owner.setElement(index, previousState) ;
  }
}

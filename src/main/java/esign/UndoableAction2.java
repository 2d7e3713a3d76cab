package esign;

public final class UndoableAction2 extends IndexedCommand
{
   private Position savedState;

   @Override
   public final void execute()
   {
      savedState = model.positions.getPosition(index);
      model.removePosition(index);
      super.execute();
   }

   @Override
   public final void undo()
   { super.undo(); model.insertPosition(index,savedState); }
}

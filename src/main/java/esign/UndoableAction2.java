/*
 * Removes the point at index and keeps it, so undo can reinsert it at that index and push the
 * point list back to the model.
 */
package esign;

public final class UndoableAction2 extends IndexedCommand
{
   private Position savedState;

   @Override
   public final void execute()
   {
      savedState = model.points.pointAt(index);
      model.points.removePoint(index);
      super.execute();
   }

   @Override
   public final void undo()
   { super.undo(); model.points.insertPoint(savedState, index); model.setPoints(model.points); }
}

package esign;

import java.util.ListIterator;

/**
 * A command that stores an aggregation of Commands and undoes them in
 * their order of insertion.
 */
public final class CompositeUndoCommand extends CompositeCommand {
    /**
     * Overriden to undo the commands in the order they were added.
     */
    @Override
    public final void undo() {
        ListIterator itr = commands.listIterator();
        try {
            while(itr.hasNext())
                ((Command2)itr.next()).undo();
        } catch(RuntimeException e) {
            itr.previous();//Undoing last command so that those
            while(itr.hasPrevious())//who have performed get redone
                ((Command2)itr.previous()).redo();
            throw e;
        }
    }
}

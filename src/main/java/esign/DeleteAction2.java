/*
 * Enables and runs deletion of the current selection by asking each selected EditPart for a delete
 * command and grouping the results into one composite command. canRun builds that command only to
 * check whether it could execute, and run builds it again from the selection at that moment.
 */
package esign;

import java.util.List;

/** Command2 for deletion of selected EditParts. */
public final class DeleteAction2 extends ActionBase2 {
    public DeleteAction2(ViewBase view) {
        super(view);
        lazyEnablement = false;
    }


    @Override
    public final boolean canRun() {
        Command2 command;

            // A null command means the selection is empty or does not start with an EditPart, so
            // the action is disabled.
            if((command=createDeleteCommand(getSelectedObjects()))==null) return false;
        return command.canExecute();
    }


    private static Command2 createDeleteCommand(List entities) {
        if(entities.isEmpty()) return null;
        // Only the first element's type is tested; the loop below casts every element to EditPart.
        if(!(entities.get(0) instanceof EditPart)) return null;
        CompositeCommand anyCompound;
        Command2 selectionCommand;

            SelectionContext request = new SelectionContext("delete");
            request.items = entities;
            anyCompound = new CompositeCommand(ComponentRegistry.deleteLabel);
        for(int i = 0; i < entities.size(); i++) {
            EditPart object = ((EditPart)entities.get(i));
            // Parts that return null add nothing, so the composite can end up with no entries.
            if((selectionCommand=object.createChild(request)) != null) anyCompound.add(selectionCommand);
        }
        return anyCompound;
    }


    @Override
    public final void init() {
        super.init();
        setText(ComponentRegistry.deleteText);
        setToolTipText(ComponentRegistry.deleteToolTip);
        id = EditCommandType.DELETE.id;
        setEnabled(false);
    }


    @Override
    public final void run() {
        // Rebuilt here rather than kept from canRun, so it reflects the selection at the moment
        // the action runs.
        execute(createDeleteCommand(getSelectedObjects()));
    }
}

/*
 * Keeps an ordered list of selected edit parts. The last part in the list is the primary one at
 * depth 2, other selected parts are at depth 1, and deselected parts are at depth 0. init must run
 * before any other method, because the canvas, the list and the callback all come from it. Each
 * select, deselect or setSelection call runs the change callback afterwards. Focus is tracked
 * apart from selection and is shown only through setSelected.
 */
package esign;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class SelectionModel {
    private EditPart focused;
    private Runnable changeCallback;
    /**
     * The list is supplied by init and changed in place, so the caller shares it.
     */
    private List items;
    private Canvas2 context;

    public static SelectionModel create() {
        return new SelectionModel();
    }

    public final void select(EditPart editPart) {
        // Selecting any part other than the focused one clears the canvas focus.
        if (editPart != this.focused) {
            this.context.setFocusedPart((EditPart) null);
        }

        // The current primary part drops to depth 1 before the new part takes its place at the
        // end.
        if (!this.items.isEmpty()) {
            EditPart ep;
            (ep = (EditPart) this.items.get(this.items.size() - 1)).setDepth(
                    1);
        }

        // Removing before adding keeps the part from appearing twice, and moves an already
        // selected part to the end.
        this.items.remove(editPart);
        this.items.add(editPart);
        editPart.setDepth(2);
        this.notifyChanged();
    }

    public final void deselect(EditPart editPart) {
        editPart.setDepth(0);
        this.items.remove(editPart);
        // If parts remain, the new last one is promoted to primary at depth 2.
        if (!this.items.isEmpty()) {
            EditPart ep;
            (ep = (EditPart) this.items.get(this.items.size() - 1)).setDepth(
                    2);
        }

        this.notifyChanged();
    }

    private void notifyChanged() {
        this.changeCallback.run();
    }

    public final Selection getSelection() {
        // An empty selection reports the canvas default selection when one exists.
        return this.items.isEmpty() &&
               this.context.getDefaultSelection() !=
               null ?
               new Selection(this.context.getDefaultSelection()) :
               new Selection(this.items);
    }

    public final void init(Canvas2 canvas2, List templates, Runnable callback) {
        this.context = canvas2;
        this.items = templates;
        this.changeCallback = callback;
    }

    /**
     * Only the focused part carries setSelected(true); switching parts moves that flag, and null
     * clears it.
     */
    public final void setFocused(EditPart editPart) {
        if (this.focused == editPart) {
            return;
        }

        if (this.focused != null) {
            this.focused.setSelected(false);
        }

        this.focused = editPart;
        if (this.focused != null) {
            this.focused.setSelected(true);
        }

    }

    public final void setSelection(Selection selection) {
        // Null fails instanceof, so a null selection is ignored.
        if (!(selection instanceof Selection)) {
            return;
        }

        List selectedItems = selection.toList();
        Collection collection = new HashSet(selectedItems);
        this.setFocused(null);
        int i;
        for (i = 0; i < this.items.size(); ++i) {
            EditPart part;
            // Parts that are not in the new selection are reset to depth 0; the parts that are
            // kept get new depths below.
            if (!collection.contains(part = (EditPart) this.items.get(i))) {
                part.setDepth(0);
            }
        }

        this.items.clear();

        if (!selectedItems.isEmpty()) {
            Iterator iterator = selectedItems.iterator();
            // The last part becomes primary at depth 2 and the others get depth 1; for example [a,
            // b, c] gives a = 1, b = 1, c = 2.
            while (true) {
                EditPart editPart = (EditPart) iterator.next();
                this.items.add(editPart);
                if (!iterator.hasNext()) {
                    editPart.setDepth(2);
                    break;
                }
                editPart.setDepth(1);
            }
        }

        this.notifyChanged();
    }
}

package esign;

import java.util.ArrayList;
import java.util.List;

/** Request carrying a command type and the items it applies to. */
public class SelectionContext extends CommandEvent {
    /** The selected EditParts on which the Command is to be performed */
    public List items;

    public SelectionContext(Object commandType) {
        type = commandType;
    }


    public SelectionContext() {
    }

    /** Sets only one item */
    public final void setItem(EditPart item) {
        items = new ArrayList();
        items.add(item);
    }

}

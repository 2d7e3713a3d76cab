package com.belretra.util;

import java.util.EventObject;

/**
* Event of the UndoManager; type 2: an action was added, 3: the history or
* the enabled state changed.
*/

public class UndoManagerEvent extends EventObject {
    public int type;

    public UndoManagerEvent(UndoManager source, int type) {
        super(source);
        this.type = type;
    }
}

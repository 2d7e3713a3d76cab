/*
 * Copies the focused table's selection through its performCopy, passing the triggering event
 * along, then refreshes the menus; with no focused table it does nothing.
 */
package com.belretra.assortment.action;

import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.component.AbstractAssortmentTable;

import java.awt.event.ActionEvent;

public class CopyAction extends AbstractMenuAction {

    public CopyAction(String key) {
        super(key);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        AbstractAssortmentTable table = DefaultAssortmentApp.instance.focusedTable;
        if (table != null) {
            table.performCopy(event);
            // the clipboard now enables Paste
            DefaultAssortmentApp.instance.updateMenuState();
        }
    }
}

/*
 * Exits the application only when confirmClose returns true, so a refused confirmation leaves
 * everything open.
 */
package com.belretra.assortment.action;

import com.belretra.assortment.DefaultAssortmentApp;

import java.awt.event.ActionEvent;

public class CloseAction extends AbstractMenuAction {

    public CloseAction(String key) {
        super(key);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        DefaultAssortmentApp app = DefaultAssortmentApp.instance;
        if (app.confirmClose()) {
            app.exitApplication();
        }
    }
}

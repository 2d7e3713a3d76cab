/*
 * Opens the configuration dialog through ConfigurationDialog.open with the main frame as owner;
 * the action holds no state of its own.
 */
package com.belretra.assortment.action;

import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.dialog.ConfigurationDialog;

import java.awt.event.ActionEvent;

public class ConfigurationAction extends AbstractMenuAction {

    public ConfigurationAction(String key) {
        super(key);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        ConfigurationDialog.open(DefaultAssortmentApp.instance.frame);
    }
}

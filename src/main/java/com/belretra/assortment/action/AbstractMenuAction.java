/*
 * Base class for the menu actions, where one key names the action. The localized entries
 * "<key>.text", "<key>.icon", "<key>.shortcut" and "<key>.mnemonic" supply its label, icon,
 * accelerator and mnemonic.
 */
package com.belretra.assortment.action;

import com.belretra.util.ApplicationConfig;

import esign.AwtUtilities;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public abstract class AbstractMenuAction extends AbstractAction {

    public String actionKey;

    /**
     * Leaves actionKey null, so getId returns null and no action values are set.
     */
    public AbstractMenuAction() {
    }

    public AbstractMenuAction(String key) {
        super(getString(key + ".text"));
        actionKey = key;
        configureActionValues(this, key);
    }

    public String getId() {
        return actionKey;
    }

    public void updateEnabled() {
    }

    /**
     * Each value is set only when its localized entry is non-null; the shortcut string is parsed
     * by KeyStroke.getKeyStroke.
     */
    public static void configureActionValues(Action action, String key) {
        String value;
        if ((value = ApplicationConfig.getLocalizedString(key + ".icon", true)) != null) {
            action.putValue(Action.SMALL_ICON, new ImageIcon(AwtUtilities.getImage(value)));
        }
        if ((value = ApplicationConfig.getLocalizedString(key + ".shortcut", true)) != null) {
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(value));
        }
        if ((value = ApplicationConfig.getLocalizedString(key + ".mnemonic", true)) != null) {
            action.putValue(Action.MNEMONIC_KEY, getMnemonic(value));
        }
    }

    /**
     * Takes the first character and shifts a lowercase ASCII letter to uppercase, so "f" gives 102
     * - 32 = 70, which is 'F'; an empty string throws.
     */
    public static Integer getMnemonic(String text) {
        int key = text.charAt(0);
        if (key >= (int)'a' && key <= (int)'z') {
            key -= (int)'a' - (int)'A';
        }
        return new Integer(key);
    }

    public static String getString(String key) {
        return ApplicationConfig.getLocalizedString(key);
    }
}

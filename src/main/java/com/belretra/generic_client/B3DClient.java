package com.belretra.generic_client;

import com.belretra.util.ApplicationConfig;
import com.belretra.util.ApplicationConfigBuilder;
import com.belretra.util.UndoManager;

import esign.AwtUtilities;
import esign.ComponentGroup;
import esign.IconRegistry;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * The generic 3D client: the one instance of the application, its menu bar,
 * its undo history and the ways of the menus into the application.
 */
public abstract class B3DClient extends AbstractB3DClient
{
    public static B3DClient instance;
    public static B3DClient client;
    public static B3DClient application;
    public static IconRegistry icons = IconRegistry.getInstance();

    public JFrame mainFrame;
    public ComponentGroup menuBarGroup;
    public Action undoAction;
    public Action redoAction;

    public B3DClient(String[] args)
    {
        super(args);
        instance = client = application = this;
    }

    /**
     * Sets icon, shortcut and mnemonic of an action from the localized
     * entries key.icon, key.shortcut and key.mnemonic.
     */
    public static void configureActionValues(Action action, String key)
    {
        String value;
        if ((value = ApplicationConfig.getLocalizedString(key + ".icon", true)) != null)
        {
            action.putValue(Action.SMALL_ICON, new ImageIcon(AwtUtilities.getImage(value)));
        }
        if ((value = ApplicationConfig.getLocalizedString(key + ".shortcut", true)) != null)
        {
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(value));
        }
        if ((value = ApplicationConfig.getLocalizedString(key + ".mnemonic", true)) != null)
        {
            action.putValue(Action.MNEMONIC_KEY, new Integer(Character.toUpperCase(value.charAt(0))));
        }
    }

    /**
     * Sets text, mnemonic and icon of a menu from the localized entries
     * id.text, id.mnemonic and id.icon.
     */
    public static void setupMenu(JMenu menu, String id)
    {
        menu.setText(getString(id + ".text"));
        String value;
        if ((value = ApplicationConfig.getLocalizedString(id + ".mnemonic", true)) != null)
        {
            menu.setMnemonic(value.charAt(0));
        }
        if ((value = ApplicationConfig.getLocalizedString(id + ".icon", true)) != null)
        {
            menu.setIcon(new ImageIcon(AwtUtilities.getImage(value)));
        }
    }

    public final Icon getIcon(String path)
    {
        return icons.getIcon(path);
    }

    public final UndoManager getUndoManager()
    {
        return UndoManager.getInstance();
    }

    /**
     * Enables undo and redo as the undo history (which the DocumentUndoManager fills) allows.
     */
    public final void updateState()
    {
        undoAction.setEnabled(clientDisplay.canUndo());
        redoAction.setEnabled(clientDisplay.canRedo());
    }

    /**
     * Builds the view menu anew after the stored views changed.
     */
    public final void updateView()
    {
        actionBuilder.viewsChanged = true;
        actionBuilder.refreshViewMenu();
    }

    /**
     * Lets the view menu of the action builder show the stored views.
     */
    public final void initViewMenu(JMenu menu)
    {
        actionBuilder.menu = menu;
        actionBuilder.viewListener = new ActionBuilder$ViewListener();
        actionBuilder.viewListener.builder = actionBuilder;
        actionBuilder.headerItem = new JMenuItem(getString("ADD"));
        actionBuilder.headerItem.addActionListener(actionBuilder.viewListener);
        actionBuilder.rebuildViewMenu();
    }

    public abstract void openFile();

    public abstract void saveAs();

    /**
     * Ends the application and keeps the configuration.
     */
    public void exit()
    {
        saveWindowBounds();
        onExit();
        ApplicationConfigBuilder.rotateSlots(ApplicationConfig.instance, "config/" + getSimpleClassName() + "_user.xdat", "config/" + getSimpleClassName() + ".xdat");
        System.exit(0);
    }
}

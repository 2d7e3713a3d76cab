/*
 * Builds toolbars of toggle buttons, each bound to one Command, and links several such toolbars
 * into a chain that acts as one group. The first panel is the root (no parent), and panels added
 * to it are appended at the end of the chain, each with its parent set to the root. The root
 * supplies the viewer, and starting a command first stops the active one found from the root down.
 * The commands and buttons vectors run in parallel; selectedIndex indexes both, and -1 means
 * nothing is selected in this panel.
 */
package com.belretra.eroom;

import com.belretra.eroom.command.Command;
import com.belretra.util.ApplicationConfig;

import esign.ImageTools;

import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Panel with commands buttons.
 */
public class CommandPanel extends JToolBar implements ActionListener {

    public CommandPanel parent;
    public CommandPanel child;
    public EroomViewer room;
    public boolean tooltipUse = true;
    public int selectedIndex = -1;
    public Vector commands = new Vector(5, 1);
    public Vector buttons = new Vector(5, 1);

    public CommandPanel() {
        super();
        setRollover(true);
    }

    public void setTooltipUse(boolean tooltipUse) {
        this.tooltipUse = tooltipUse;
    }

    /**
     * Walks to the end of the chain before attaching and sets the new panel's parent to the root.
     * Adding B then C to root A gives A.child = B and B.child = C, with A as the parent of both B
     * and C.
     */
    public void addCommandPanel(CommandPanel cp) {
        if (child == null) {
            child = cp;
        } else {
            child.addCommandPanel(cp);
        }
        if (parent == null) {
            cp.parent = this;
        } else {
            cp.parent = parent;
        }
    }

    /**
     * The button goes into buttons at the same position as the command in commands, which
     * actionPerformed relies on to map a click to its command.
     */
    public void addCommand(Command command) {
        AbstractButton button = createButton(command.getDescription());
        command.setComponent(button);
        button.addActionListener(this);
        buttons.addElement(button);
        add(button);
        commands.addElement(command);
        command.setCommandPanel(this);
    }

    public void removeAllCommands() {
        if (selectedIndex != -1) {
            ((Command) commands.elementAt(selectedIndex)).stop();
        }
        commands.clear();
        buttons.clear();
    }

    /**
     * removeAllCommands only empties the vectors; removeAll is what takes the buttons off the
     * toolbar.
     */
    public void clear() {
        removeAllCommands();
        removeAll();
    }

    /**
     * Only the root's room is used, because every non-root panel's parent is the root.
     */
    public EroomViewer getRoom() {
        if (parent != null) {
            return parent.room;
        } else {
            return room;
        }
    }

    /**
     * A click on the selected button stops its command; a click on any other button starts that
     * one.
     */
    public void actionPerformed(ActionEvent event) {
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.elementAt(i) == event.getSource()) {
                if (selectedIndex == i) {
                    stopCurrent();
                } else {
                    start(i);
                }
            }
        }
    }

    /**
     * Stopping goes through the root, so the search for an active command begins at the top of the
     * chain and not only in this panel.
     */
    public void start(int index) {
        if (parent == null) {
            stopCurrent();
        } else {
            parent.stopCurrent();
        }
        selectedIndex = index;
        ((Command) commands.elementAt(index)).start();
    }

    /**
     * Stops the command of the first panel with a selection, searching from here down the chain.
     * It leaves selectedIndex and the button state unchanged; deselectCurrent resets those.
     */
    public final void stopCurrent() {
        if (selectedIndex != -1) {
            ((Command) commands.elementAt(selectedIndex)).stop();
        } else if (child != null) {
            child.stopCurrent();
        }
    }

    public final void deselectCurrent() {
        if (selectedIndex != -1) {
            ((AbstractButton) buttons.elementAt(selectedIndex)).setSelected(false);
            selectedIndex = -1;
        } else if (child != null) {
            child.deselectCurrent();
        }
    }

    /**
     * Deselection goes through the root, so it clears the first selection found in the chain
     * rather than only this panel's.
     */
    public void stop() {
        if (parent == null) {
            deselectCurrent();
        } else {
            parent.deselectCurrent();
        }
    }

    public static String getLocalizedDescription(Command command) {
        String description = command.getDescription().replace(' ', '_');
        String prefix = "CommandPanel.";
        String key = prefix + description;
        return ApplicationConfig.getLocalizedString(key);
    }

    /**
     * The description maps to an image path: "Zoom In" gives media/zoom_in.gif, loaded relative to
     * the working directory. If the image loads completely, the button shows a faded icon at rest
     * and the full icon on rollover and when selected; otherwise it shows the description as text.
     * The tooltip key keeps the original case, "CommandPanel.Zoom_In", the same key
     * getLocalizedDescription builds.
     */
    private AbstractButton createButton(String description) {
        AbstractButton button = null;
        ImageIcon splash = null;
        String fileName = description.replace(' ', '_');
        String fileNamePath = "media/" + fileName.toLowerCase();

        splash = new ImageIcon(fileNamePath + ".gif");
        if (splash.getImageLoadStatus() == MediaTracker.COMPLETE) {

            //create disabled and lighter icon
            Image lighterImage = ImageTools.fade(splash.getImage());
            ImageIcon splashIconLight = new ImageIcon(lighterImage);
            Image disabledImage = GrayFilter.createDisabledImage(splash.getImage());
            ImageIcon splashIconDisabled = new ImageIcon(disabledImage);

            JToggleButton jToggleButton = new JToggleButton(splashIconLight);
            jToggleButton.setDisabledIcon(splashIconDisabled);
            jToggleButton.setRolloverIcon(splash);
            jToggleButton.setSelectedIcon(splash);
            button = jToggleButton;
        } else {
            button = new JToggleButton(description);
        }

        if (tooltipUse) {
            button.setToolTipText(ApplicationConfig.getLocalizedString("CommandPanel." + fileName));
        }
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setOpaque(false);
        return button;
    }
}

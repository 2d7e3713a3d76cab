/*
 * Edits a Color parameter of a room object through a button whose icon is a framed swatch of the
 * current color. Clicking the button opens a modal JColorChooser dialog; when the user presses OK,
 * the chosen color becomes current and is applied through an undoable action, built from the
 * parameter's valueClass if it has one, or a ColorEditorAction otherwise. The setter
 * set<name>(Color) is looked up reflectively at construction and exposed through getSetMethod.
 * While the dialog and the action run, suppressEvents makes update return early, so it leaves
 * currentColor and the button alone until they finish.
 */
package com.belretra.eroom.editor;

import com.belretra.eroom.Parameter;
import com.belretra.eroom.RoomObject;
import com.belretra.eroom.undoable.ColorEditorAction;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.Log;
import com.belretra.util.UndoableAction;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A Java Color Chooser editing implementation, referred to as a "Color Editor".
 */
public class ColorEditor extends Editor implements ActionListener {
    /**
     * Raised by actionPerformed around the chooser and the action; update returns at once while it
     * is true.
     */
    public boolean suppressEvents = false;
    public Method setMethod;
    public JButton button;
    /**
     * Color painted inside the swatch; read from the getter at construction and in update, and
     * replaced by an OK choice in the chooser.
     */
    public Color currentColor;

    public ColorEditor(RoomObject roomObject, Parameter parameter, Method getter) {
        super(roomObject, parameter, getter);
        currentColor = (Color) get();

        button = new JButton();
        button.addActionListener(this);

        // black framed swatch of the current color
        Icon icon = new Icon() {
            public int getIconWidth() { return 25; }
            public int getIconHeight() { return 14; }
            // Paints a 25x14 black rectangle, then fills the inset 21x10 area at (x+2, y+2) with
            // currentColor, leaving a 2-pixel black frame; the field is read at paint time, so a
            // new color shows on the next repaint.
            public void paintIcon(Component c, Graphics graph, int x, int y) {
                graph.setColor(Color.black);
                graph.fillRect(x, y, getIconWidth(), getIconHeight());
                graph.setColor(currentColor);
                graph.fillRect(x + 2, y + 2, getIconWidth() - 4, getIconHeight() - 4);
            }
        };
        button.setIcon(icon);

        // Looks up set<name>(Color) on the room object's runtime class; if it is absent the
        // failure is only logged and setMethod stays null.
        try {
            setMethod =
                this.roomObject.getClass().getMethod(
                    "set" + parameter.name, new Class[] { Color.class });
        } catch (Exception e) {
            // possible NoSuchMethodException
            Log.d(e);
        }
    }

    /**
     * Detaches this editor from the button before the base class removal.
     */
    public void processRemoval() {
        button.removeActionListener(this);
        super.processRemoval();
    }

    public void update() {
        if (suppressEvents)
            return;

        // check if the button enabled state needs to be changed
        boolean newEnabledState = parameter.isEnabled();
        // The button follows the parameter's enabled state only while this editor's enabled field
        // is true; otherwise its current state is kept.
        if (newEnabledState != button.isEnabled() && enabled)
            button.setEnabled(newEnabledState);

        // No repaint is requested here; the icon picks up the new value when the button is next
        // painted.
        currentColor = (Color) get();
    }

    public Component getComponent() {
        return button;
    }

    public Method getSetMethod() {
        return setMethod;
    }

    /**
     * With a valueClass on the parameter, that class is instantiated through a public constructor
     * whose parameter types are exactly this editor's runtime class and the value's runtime class,
     * e.g. (ColorEditor, Color); value must be non-null there, and reflection failures such as a
     * missing constructor propagate to the caller.
     */
    public final UndoableAction createAction(Object value) throws Exception {
        UndoableAction action = null;
        Class actionClass = ((Parameter)parameter).valueClass;

        if ( actionClass != null ) {    // use the custom color editor action
            Constructor constructor =
                actionClass.getConstructor( new Class[] {this.getClass(), value.getClass()} );
            action = (UndoableAction) constructor.newInstance( new Object[] {this, value} );
        } else { // use the default action
            action = new ColorEditorAction(this, (Color) value);
        }
        return action;
    }

    /**
     * The dialog is modal, so constructing it blocks until the user closes it; a null result means
     * cancel or close and nothing changes, otherwise the color is stored and applied with
     * execute(true), and any exception is logged.
     */
    public void actionPerformed(ActionEvent e) {
        suppressEvents = true;
        _ColorDialog dlg = new _ColorDialog(currentColor);
        Color newColor = dlg.getColor();
        if (newColor != null) {
            currentColor = newColor;
            try {
                UndoableAction action = createAction(currentColor);
                action.execute(true);
            } catch (Exception ex) {
                Log.d(ex);
            }
        }
        // Reached on both paths, since exceptions from the action are caught above.
        suppressEvents = false;
    }

    /**
     * Uses the standard Java Color Chooser.
     */
    public class _ColorDialog implements ActionListener, ChangeListener {
        public JPanel previewSwatch;
        public JColorChooser chooser;
        /**
         * Set only by the OK listener; stays null when the dialog is cancelled or closed, which
         * actionPerformed reads as no change.
         */
        public Color selectedColor = null;

        /**
         * All the work happens here: the chooser gets a custom preview, then a modal dialog is
         * shown, so when construction returns the user has finished and getColor holds the result.
         */
        public _ColorDialog(Color color) {
            // add a preview panel
            JPanel previewPanel = new JPanel();
            previewSwatch = new JPanel();
            previewPanel.add(previewSwatch);
            // The 100x50 swatch with a 2-pixel black border replaces the chooser's default preview
            // and starts at the color being edited.
            previewSwatch.setPreferredSize(new Dimension(100, 50));
            previewSwatch.setBorder(new LineBorder(Color.black, 2));
            previewSwatch.setBackground(color);

            chooser = new JColorChooser(color);
            chooser.setPreviewPanel(previewPanel);
            // Keeps the preview swatch tracking each selection change before OK is pressed.
            chooser.getSelectionModel().addChangeListener(this);
            // Modal true makes show block; this object is the OK listener and the cancel listener
            // is null, so only OK records a color.
            JDialog dlg = JColorChooser.createDialog(
                    null,
                    ApplicationConfig.getLocalizedString("ColorEditor.colorChooser.title"),
                    true,
                    chooser,
                    this,
                    null);
            dlg.show();
        }

        public Color getColor() { return selectedColor; }

        /**
         * OK listener: copies the chooser's final color.
         */
        public void actionPerformed(ActionEvent a) { selectedColor = chooser.getColor(); }

        /**
         * Selection-model listener: mirrors the live choice in the preview swatch.
         */
        public void stateChanged(ChangeEvent e) { previewSwatch.setBackground(chooser.getColor()); }
    }
}

/*
 * Edits a parameter that picks one item from a list, shown as a combo box of KeyValuePair items.
 * refreshItems loads the items from the parameter's getter, update reads the room object's choice
 * index through get<name>Choice() and selects it, and actionPerformed writes the user's index back
 * through set<name>Choice(int); both methods are found reflectively at construction. The combo box
 * uses a custom UI whose popup can be wider than the box, taking its width from the natural size
 * measured in refreshItems. suppressEvents is raised whenever the editor changes the combo box
 * itself, so those changes don't come back as user choices.
 */
package com.belretra.eroom.editor;

import com.belretra.assortment.Texture;
import com.belretra.eroom.Parameter;
import com.belretra.eroom.PropertiesPanel;
import com.belretra.eroom.RoomObject;
import com.belretra.eroom.undoable.KeyValueEditorAction;
import com.belretra.util.KeyValuePair;
import com.belretra.util.Log;
import com.sun.java.swing.plaf.windows.WindowsComboBoxUI;

import esign.AwtUtilities;
import esign.UndoHistory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Supports the display of many-value parameters in a combo box.
 * The items are the list returned by the parameter's getter; the selection is
 * read and written through the room object's get&lt;name&gt;Choice and
 * set&lt;name&gt;Choice methods.
 * <p>
 * If the parameter has a valueClass, the setter calls are recorded as a single
 * undoable edit; otherwise a KeyValueEditorAction is executed.
 */
public class KeyValueEditor extends Editor implements ActionListener {
    /**
     * While true, actionPerformed and update return at once; set during refreshItems, reselection
     * in update, and while a choice is applied.
     */
    public boolean suppressEvents = false;
    /**
     * Anonymous subclass that holds the popup width; released to null in processRemoval.
     */
    public KeyValueEditor$EComboBox comboBox;
    public Method getChoiceMethod;
    public Method setChoiceMethod;

    // a valid set and get choice method for the supplied parameter must be declared
    // in the RoomObject class
    public KeyValueEditor(RoomObject roomObject, Parameter parameter, Method getter) {
        super(roomObject, parameter, getter);

        comboBox =
            new KeyValueEditor$EComboBox() {
                // Popup width in pixels; a value below 1 means the combo box's own width is taken
                // on the next getPopupSize call.
                public int popupWidth;

                {
                    // custom ui whose popup is sized by the popup width
                    setUI(
                        new KeyValueEditor$EComboBoxUI() {
                            // Replaces the default popup with one that positions and sizes itself
                            // from getPopupSize and keeps the selected row visible.
                            public ComboPopup createPopup() {
                                BasicComboPopup popup = new BasicComboPopup(this.comboBox) {
                                    // Selects the current row, copies the combo's lightweight
                                    // setting, which the constructor turns off, and shows the
                                    // popup at the computed offset from the combo box.
                                    public void show() {
                                        setPopupSelection(comboBox.getSelectedIndex());
                                        setLightWeightPopupEnabled(comboBox.isLightWeightPopupEnabled());
                                        Point point = computePopupLocation();
                                        show(comboBox, point.x, point.y);
                                    }

                                    // -1 means no selection, so the list selection is cleared
                                    // instead of passing an invalid index.
                                    private void setPopupSelection(int i) {
                                        if (i == -1)
                                            list.clearSelection();
                                        else {
                                            list.setSelectedIndex(i);
                                            list.ensureIndexIsVisible(i);
                                        }
                                    }

                                    // Keeps popup bounds, given relative to the combo box, on
                                    // screen. If the popup sticks out on the right it is shifted
                                    // left by its excess over the combo width: a 300-wide popup
                                    // under a 120-wide combo moves 180 pixels left so the right
                                    // edges line up. If it sticks out at the bottom and its height
                                    // fits the screen, it is placed above the combo at y =
                                    // -height; otherwise it stays below.
                                    public Rectangle computePopupBounds(
                                        int px,
                                        int py,
                                        int pw,
                                        int ph) {
                                        Rectangle screenBounds;
                                        Rectangle rectangle = new Rectangle(px, py, pw, ph);
                                        Point point = new Point();
                                        GraphicsConfiguration config = comboBox.getGraphicsConfiguration();
                                        // Converting (0,0) from screen coordinates yields the
                                        // screen origin relative to the combo box, used to move
                                        // the screen bounds into the combo's coordinates.
                                        SwingUtilities.convertPointFromScreen(point, comboBox);
                                        if (config != null) {
                                            screenBounds = config.getBounds();
                                            screenBounds.x += point.x;
                                            screenBounds.y += point.y;
                                        } else {
                                            Point loc = point;
                                            screenBounds =
                                                new Rectangle(loc, Toolkit.getDefaultToolkit().getScreenSize());
                                        }
                                        if (!SwingUtilities.isRectangleContainingRectangle(screenBounds, rectangle)) {
                                            if (rectangle.x + rectangle.width
                                                > screenBounds.x + screenBounds.width)
                                                rectangle.x -= rectangle.width - comboBox.getWidth();
                                            if ( rectangle.y + rectangle.height > screenBounds.y + screenBounds.height )
                                                if ( ph < screenBounds.height )
                                                    rectangle.y = -rectangle.height;
                                        }
                                        return rectangle;
                                    }

                                    // Width is getPopupSize minus the popup's left and right
                                    // insets, height comes from the maximum row count; the
                                    // resulting size is set as the scroller's minimum, preferred
                                    // and maximum so the popup takes exactly that size.
                                    private Point computePopupLocation() {
                                        Dimension size = ((KeyValueEditor$EComboBox)comboBox).getPopupSize();
                                        Insets insets = getInsets();
                                        size.setSize(
                                            size.width - (insets.right + insets.left),
                                            getPopupHeightForRowCount(comboBox.getMaximumRowCount()));
                                        Rectangle rectangle =
                                            computePopupBounds(0, comboBox.getBounds().height, size.width, size.height);
                                        Dimension dimension = rectangle.getSize();
                                        Point point = rectangle.getLocation();
                                        scroller.setMaximumSize(dimension);
                                        scroller.setPreferredSize(dimension);
                                        scroller.setMinimumSize(dimension);
                                        list.revalidate();
                                        return point;
                                    }
                                };
                                return popup;
                            }

                            public JList getListBox() { return listBox; }
                        });

                popupWidth = 0;
            }

            public void setPopupWidth(int width) { popupWidth = width; }

            // When no width is set, the combo's current width is stored as the popup width and
            // used from then on; the height is the combo's current height.
            public Dimension getPopupSize() {
                Dimension size = getSize();
                if (popupWidth < 1)
                    popupWidth = size.width;
                return new Dimension(popupWidth, size.height);
            }

            // Valid only while the custom UI is installed, since the cast assumes that UI.
            public JList getList() {
                return ((KeyValueEditor$EComboBoxUI)getUI()).getListBox();
            }
        };
        // createRenderer is called inside this constructor, so a subclass override runs before the
        // subclass's own constructor body.
        comboBox.setRenderer(createRenderer());
        // Heavyweight popup; the custom popup's show copies this setting.
        comboBox.setLightWeightPopupEnabled(false);

        // now add the list items to the combo box
        refreshItems();
        // Added after the items are loaded, so the initial fill reaches no listener of this
        // editor.
        comboBox.addActionListener(this);

        // If get<name>Choice is missing, the shared try also skips the setter lookup, so both
        // fields stay null; failures are only logged.
        try {
            getChoiceMethod =
                this.roomObject.getClass().getMethod(
                    "get" + parameter.name + "Choice", null);
            setChoiceMethod =
                this.roomObject.getClass().getMethod(
                    "set" + parameter.name + "Choice", new Class[]{ int.class });
        } catch (Exception e) {
            // possible NoSuchMethodException
            Log.d(e);
        }
    }

    /**
     * Creates the renderer for the combo box items.
     * Subclasses may supply their own renderer.
     */
    public ListCellRenderer createRenderer() { return new KeyValueCellRenderer(); }

    /**
     * Method creates the combo box item list to match the values contained in
     * the list returned by the parameter's getter.
     */
    public final void refreshItems() {
        // The getter must return a List; its elements become the items in order.
        List list = (List) get();
        suppressEvents = true;   // don't process actions invoked here
        comboBox.removeAllItems();
        for (Iterator it = list.iterator(); it.hasNext();) {
            comboBox.addItem(it.next());
        }

        // calculate the combo's natural list box width
        KeyValueCellRenderer renderer = null;
        // Text is switched on only for the measurement, so the natural width includes item text as
        // well as icons.
        if (comboBox.getRenderer() instanceof KeyValueCellRenderer) {
            renderer = (KeyValueCellRenderer) (comboBox.getRenderer());
            renderer.setUseTextWhenSelected(true);
        }
        // Clearing the preferred size makes getPreferredSize compute a natural size instead of
        // returning the one set by an earlier refresh; the list's previous visibility is restored
        // afterwards.
        boolean vis = comboBox.getList().isVisible();
        comboBox.getList().setVisible(false);   // refresh the natural size
        comboBox.setPreferredSize(null);
        Dimension size = comboBox.getPreferredSize();
        comboBox.getList().setVisible(vis);
        if (renderer != null)
            renderer.setUseTextWhenSelected(false);

        // the preferred size is 100x25, reduced to the first item's image size
        int width = 100, height = 25;
        Object obj = null;
        // Example: a first item keyed by a 64x16 texture gives a 64x16 combo box, an 80x40 image
        // gives 80x25, and no image or no KeyValuePair keeps 100x25.
        if (comboBox.getItemCount() > 0 &&
            (obj = comboBox.getItemAt(0)) instanceof KeyValuePair) {
            KeyValuePair pair = (KeyValuePair) obj;
            Image image = null;
            Object key = pair.key;
            if ( key != null ) {
                if ( key instanceof Texture ) {
                    Texture texture = (Texture) key;
                    image = texture.getImage();
                }
                else if ( key instanceof String ) {
                    String imageName = (String) key;
                    image = AwtUtilities.getImage(imageName);
                }
            }
            if ( image != null ) {
                int imageWidth = image.getWidth(null);
                if ( imageWidth < 100 )
                    width = imageWidth;
                int imageHeight = image.getHeight( null );
                if ( imageHeight < 25 )
                    height = imageHeight;
            }
        }
        // The box keeps this small size while the popup gets the natural width measured above.
        comboBox.setPreferredSize( new Dimension(width, height) );
        comboBox.setPopupWidth(size.width);
        suppressEvents = false;
    }

    /**
     * The combo box must still have a parent; afterwards comboBox and the choice methods are null,
     * so the editor must not be used again.
     */
    public void processRemoval() {
        comboBox.getParent().remove(comboBox);
        comboBox.removeActionListener(this);
        comboBox = null;
        getChoiceMethod = null;
        setChoiceMethod = null;
        super.processRemoval();
    }

    /**
     * Rebuilds the items when the parameter requests it and clears that request, syncs the enabled
     * state, then selects the room object's current choice.
     */
    public void update() {
        if ( suppressEvents ) return;

        // rebuild the combo box entries when a refresh is forced
        boolean forceRefresh = parameter.isForceRefresh();
        if ( forceRefresh ) {
            refreshItems();
            parameter.setForceRefresh(false);
        }

        // check if the combo box selected choice agrees with the parameter state
        Integer value = null;
        try {
            // A null argument array is accepted by Method.invoke for a method with no parameters.
            value = (Integer) getChoiceMethod.invoke(roomObject, null);
        } catch ( Exception e ) {
            Log.d(e);
        }

        // check if the combo box enabled state needs to be changed
        boolean newEnabledState = parameter.isEnabled();
        // The parameter's enabled state is applied only while this editor's enabled field is true.
        if ( newEnabledState != comboBox.isEnabled() && enabled )
            comboBox.setEnabled( newEnabledState );

        int choiceIndex = value.intValue();

        // reselect when the choice differs, or when a forced refresh has no choice
        if ( choiceIndex != comboBox.getSelectedIndex() || forceRefresh && choiceIndex == -1 )
            {
                // The flag makes the event fired by setSelectedIndex return early in
                // actionPerformed, so reselecting does not write the choice back to the room
                // object.
                suppressEvents = true;
                comboBox.setSelectedIndex(choiceIndex);
                suppressEvents = false;
            }
    }

    public Component getComponent() { return comboBox; }

    public Method getGetChoiceMethod() { return getChoiceMethod; }

    public Method getSetChoiceMethod() { return setChoiceMethod; }

    /**
     * Applies the user's selected index. With a valueClass, the setter calls on the room object or
     * on every selected object are wrapped in one edit of the room's undo history; if nothing was
     * recorded, the edit is cancelled so no empty undo entry remains.
     */
    public void actionPerformed(ActionEvent event) {
        if ( suppressEvents ) return;
        suppressEvents = true;

        // now invoke the set method passing along the number
        try {
            int choice = comboBox.getSelectedIndex();
            // valueClass is only tested for null here; it is never instantiated in this editor.
            Class actionClass = ((Parameter)parameter).valueClass;

            if (actionClass != null) {
                // record the setter calls as a single undoable edit
                UndoHistory undoManager = roomObject.getRoom().getUndoManager();
                undoManager.beginEdit();

                Object[] args = new Object[] { new Integer(choice) };
                // update each selected object
                if ( this.multiSelection == null )
                    setChoiceMethod.invoke(roomObject, args);
                else
                    multiSelection.invokeOnAll(setChoiceMethod, args);

                if ( undoManager.hasEdits() )
                    undoManager.endEdit(PropertiesPanel.getString(parameter));
                else
                    undoManager.cancelEdit();
            } else {
                Integer value = new Integer(choice);

                // The action receives the index boxed as an Integer and is executed at once.
                KeyValueEditorAction action = new KeyValueEditorAction(this, value);
                action.execute(true);
            }

        } catch (Exception e) {
            Log.d(e);
        }
        // Reached after both branches, since exceptions are caught above.
        suppressEvents = false;
    }
}

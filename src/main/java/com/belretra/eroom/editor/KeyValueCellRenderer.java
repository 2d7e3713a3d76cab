/*
 * Renders cells whose items are KeyValuePair objects, showing the pair's value as text and
 * deriving an icon from its key. The key may be a Texture, an image path string, an Image or an
 * Icon; other keys and missing images give no icon. Colors, orientation, font, enabled state and
 * focus border are taken from the list. For the closed combo box display (index -1) the text is
 * dropped unless useTextWhenSelected is set, so the box shows only the icon.
 */
package com.belretra.eroom.editor;

import com.belretra.assortment.Texture;
import com.belretra.util.KeyValuePair;

import esign.AwtUtilities;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.UIManager;

/**
 * Renders KeyValuePair items with their text and icon.
 */
public class KeyValueCellRenderer extends DefaultListCellRenderer {
    public boolean useTextWhenSelected;

    public KeyValueCellRenderer() {
    }

    /**
     * KeyValueEditor.refreshItems turns this on only while measuring the combo box's natural size,
     * so item text counts in that width.
     */
    public void setUseTextWhenSelected(boolean flag) {
        useTextWhenSelected = flag;
    }

    public Component getListCellRendererComponent(
        JList list,
        Object value,
        int index,
        boolean isSelected,
        boolean cellHasFocus) {
        setComponentOrientation(list.getComponentOrientation());
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }

        if (index == 0) {
            setText(null);
        }

        if (value != null && value instanceof KeyValuePair) {
            KeyValuePair pair = (KeyValuePair) value;
            if (index == -1 && !useTextWhenSelected) {
                // this is the display of a combo box
                setText(null);
            } else {
                // The pair's value must be a String or null; any other type makes the cast throw.
                String text = (String) pair.value;
                if (text != null && text.regionMatches(true, 0, HTML, 0, HTML.length()))
                    setText(null);
                setText(text);
            }

            // One component is returned for every cell, so the icon is set on every path, to null
            // when nothing applies, to avoid showing the previous cell's icon.
            Icon icon = null;
            Object key = pair.key;
            if (key != null) {
                if ( key instanceof Texture ) {
                    Texture texture = (Texture) key;
                    BufferedImage image = texture.getImage();
                    if (image != null)
                        icon = new ImageIcon(image);
                } else if ( key instanceof String ) {
                    // The key is treated as an image path loaded through AwtUtilities; a null
                    // image leaves the cell without an icon.
                    String path = (String) key;
                    Image image = AwtUtilities.getImage(path);
                    if (image != null)
                        icon = new ImageIcon(image);
                } else if ( key instanceof Image ) {
                    icon = new ImageIcon((Image) key);
                } else if ( key instanceof Icon ) {
                    icon = (Icon) key;
                }
            }
            setIcon(icon);
        } else {
            setText(null);
            setIcon(null);
        }
        setEnabled(list.isEnabled());
        setFont(list.getFont());
        // noFocusBorder is the border inherited from DefaultListCellRenderer.
        setBorder(
            (cellHasFocus)
                ? UIManager.getBorder("List.focusCellHighlightBorder")
                : noFocusBorder);
        return this;
    }

    /**
     * Compared case-insensitively with the start of the text, so "<HTML>Bold" matches as well as
     * "<html>Bold".
     */
    public static String HTML = "<html>";
}

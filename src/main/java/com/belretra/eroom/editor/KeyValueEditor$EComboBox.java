package com.belretra.eroom.editor;

import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * The combo box of a KeyValueEditor, whose popup can be wider than the box.
 */
public abstract class KeyValueEditor$EComboBox extends JComboBox {
    public abstract void setPopupWidth(int width);

    public abstract Dimension getPopupSize();

    public abstract JList getList();
}

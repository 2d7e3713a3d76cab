package com.belretra.eroom.editor;

import com.sun.java.swing.plaf.windows.WindowsComboBoxUI;

import javax.swing.JList;

/**
 * The UI of a KeyValueEditor combo box, giving access to its popup list.
 */
public abstract class KeyValueEditor$EComboBoxUI extends WindowsComboBoxUI {
    public abstract JList getListBox();
}

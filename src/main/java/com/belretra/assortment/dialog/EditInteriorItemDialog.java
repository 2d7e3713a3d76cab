package com.belretra.assortment.dialog;

import com.belretra.util.FileExtensionFilter;

import esign.BaseEntry;
import esign.OkCancelDialog;

import java.awt.Dialog;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits the name and the description of an interior item.
 */
public class EditInteriorItemDialog extends OkCancelDialog
{
    /** The fields of the item; <code>refresh()</code> shows the item's current values. */
    public class ContentPanel extends JPanel
    {
        public JTextField nameField = new JTextField(30);
        public JTextField descriptionField = new JTextField(30);

        public ContentPanel()
        {
            super(new GridLayout(2, 2, 5, 5));
            add(new JLabel(getString("EditInteriorItemDialog.name")));
            add(nameField);
            add(new JLabel(getString("EditInteriorItemDialog.description")));
            add(descriptionField);
            refresh();
        }

        public final void refresh()
        {
            nameField.setText(item.getName());
            descriptionField.setText(item.getDescription(0));
        }
    }

    public BaseEntry item;
    public ContentPanel contentPanel;

    public EditInteriorItemDialog(Dialog owner, BaseEntry item)
    {
        super(owner, getString("EditInteriorItemDialog.title"), true);
        this.item = item;
    }

    public static FileExtensionFilter getImageFilter()
    {
        return EditCategoryDialog.createImageFilter();
    }

    public JComponent createContent()
    {
        return contentPanel = new ContentPanel();
    }

    public void okPressed()
    {
        item.setName(contentPanel.nameField.getText());
        item.setDescription(0, contentPanel.descriptionField.getText());
        super.okPressed();
    }
}

/*
 * Edits an interior item's name and first description and, when the item has a readable photo, its
 * scene in a PhotoEditor. createContent builds the fields and, for a photo, the editor on a new
 * scene filled from the stored one. okPressed writes the name, the description and, if an editor
 * was built, that scene back into the item.
 */
package com.belretra.assortment.dialog;

import com.belretra.util.FileExtensionFilter;
import com.belretra.util.Log;

import esign.BaseEntry;
import esign.GroupElement;
import esign.OkCancelDialog;
import esign.PhotoEditor;
import esign.Vector3f2;
import esign.Vector4f;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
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
            // refresh reads item, so a ContentPanel can only be built once item is set;
            // createContent builds it after the constructor has stored the item.
            refresh();
        }

        public final void refresh()
        {
            // Description index 0 is the only one shown, and okPressed writes back only that one.
            nameField.setText(item.getName());
            descriptionField.setText(item.getDescription(0));
        }
    }

    public BaseEntry item;
    public ContentPanel contentPanel;
    /** The shapes drawn on the photo of an interior, null for other items. */
    public GroupElement scene;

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
        contentPanel = new ContentPanel();
        String image = (String)item.getProperty("image");
        BufferedImage photo = null;
        try {
            // The image property is a file name relative to the gallery path of the owner's
            // interior manager, so an item with an image needs an InteriorManagerDialog owner. A
            // read error is logged and handled like a missing image; ImageIO.read also returns
            // null for a format it can't read.
            photo = image == null ? null : ImageIO.read(new File(((InteriorManagerDialog)getOwner()).interiorManager.galleryPath, image));
        }
        catch (IOException e) {
            Log.log("error reading image " + image + ": " + e.getMessage());
        }
        // Without a photo, scene stays null, so okPressed leaves the item's scene property alone.
        if (photo == null) return contentPanel;

        // an interior: its floor shapes are drawn on a copy of its scene
        scene = new GroupElement();
        if (item.getProperty("scene") != null) scene.copyFrom((GroupElement)item.getProperty("scene"));
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.add(contentPanel, BorderLayout.NORTH);
        PhotoEditor editor = new PhotoEditor(photo, scene);
        editor.position = (Vector3f2)item.getProperty("position");
        editor.orientation = (Vector4f)item.getProperty("orientation");
        // fov may be stored as any object; its text is parsed, so "45" gives 45.0.
        if (item.getProperty("fov") != null) editor.fieldOfView = Double.parseDouble(item.getProperty("fov").toString());
        panel.add(editor.createControl(), BorderLayout.CENTER);
        return panel;
    }

    public void okPressed()
    {
        item.setName(contentPanel.nameField.getText());
        item.setDescription(0, contentPanel.descriptionField.getText());
        if (scene != null) item.setProperty("scene", scene);
        super.okPressed();
    }
}

/*
 * Builds a modal Swing dialog that gathers the inputs for an eda transformation: a source file, a
 * list of extra files, a transformation choice, an item-mapping properties file and a target file.
 * The browse, add and remove listeners open file choosers or edit the list model, and they write
 * their results straight into the text fields and the model. Callers preload values with the
 * setters, show the dialog, then read `accepted` and the getters. OK and Cancel both go through
 * actionPerformed, and the window's close box goes through the constructor's listener. All three
 * paths set `accepted` before calling close().
 */
package com.belretra.assortment.dialog;

import com.belretra.util.FileExtensionFilter;

import esign.OkCancelDialog;
import esign.SaveFileChooser;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * A dialog for choosing the options for transforming eda files.
 *
 */
public class EdaTransformerDialog extends OkCancelDialog implements ActionListener
{
    private JTextField sourceField;
    private JButton sourceBrowseButton;
    private JList additionalFilesList;
    private DefaultListModel additionalFilesModel;
    private JButton addButton;
    private JButton removeButton;
    private JComboBox transformationBox;
    private JTextField itemMappingField;
    private JButton itemMappingBrowseButton;
    private JTextField targetField;
    private JButton targetBrowseButton;
    private JButton okButton;
    private JButton cancelButton;

    /**
     * Opens an open-file chooser for a single eda file and puts the absolute path of the chosen
     * file into sourceField. If the field is empty the chooser starts in ".", the working
     * directory. If the user cancels, the field keeps its old text.
     */
    private ActionListener browseSourceAction = new ActionListener()
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            String path = ".";
            String oldPath = sourceField.getText();
            if ((oldPath != null) && (oldPath.length() > 0)) {
                path = oldPath.toString();
            }
            JFileChooser fc = new JFileChooser(path); // the dialog starts in the old folder
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fc.addChoosableFileFilter(createFileFilter());

            // Show it.
            int returnVal = fc.showOpenDialog(EdaTransformerDialog.this);

            if (returnVal == JFileChooser.APPROVE_OPTION) { // if the user chose something, take it
                sourceField.setText(fc.getSelectedFile().getAbsolutePath());
            }
        }
    };

    /**
     * Works the same way as browseSourceAction, but it fills itemMappingField and its chooser
     * filters on the "properties" extension instead of the eda filter.
     */
    private ActionListener browseItemMappingAction = new ActionListener()
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            String path = ".";
            String oldPath = itemMappingField.getText();
            if ((oldPath != null) && (oldPath.length() > 0)) {
                path = oldPath.toString();
            }
            JFileChooser fc = new JFileChooser(path); // the dialog starts in the old folder
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fc.addChoosableFileFilter(new FileExtensionFilter("properties"));

            // Show it.
            int returnVal = fc.showOpenDialog(EdaTransformerDialog.this);

            if (returnVal == JFileChooser.APPROVE_OPTION) { // if the user chose something, take it
                itemMappingField.setText(fc.getSelectedFile().getAbsolutePath());
            }
        }
    };

    /**
     * Opens a save dialog through SaveFileChooser rather than JFileChooser, and takes the path
     * from getChosenFile(). The field receives the absolute form of that path.
     */
    private ActionListener browseTargetAction = new ActionListener()
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            String path = ".";
            String oldPath = targetField.getText();
            if ((oldPath != null) && (oldPath.length() > 0)) {
                path = oldPath.toString();
            }
            SaveFileChooser fc = new SaveFileChooser(path); // the dialog starts in the old folder
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fc.addChoosableFileFilter(createFileFilter());

            // Show it.
            int returnVal = fc.showSaveDialog(EdaTransformerDialog.this);

            if (returnVal == JFileChooser.APPROVE_OPTION) { // if the user chose something, take it
                File chosenFile = fc.getChosenFile();

                targetField.setText(chosenFile.getAbsolutePath());
            }
        }
    };

    /**
     * Always starts in "." and does not use any previous choice. Each selected file's absolute
     * path is appended to the end of the list model. Nothing checks for duplicates, so adding the
     * same file twice lists it twice.
     */
    private ActionListener addAction = new ActionListener()
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            JFileChooser fc = new JFileChooser("."); // start in the working directory
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fc.setMultiSelectionEnabled(true);
            fc.addChoosableFileFilter(createFileFilter());

            // Show it.
            int returnVal = fc.showOpenDialog(EdaTransformerDialog.this);

            if (returnVal == JFileChooser.APPROVE_OPTION) { // if the user chose something, add it
                File[] chosenFiles = fc.getSelectedFiles();
                for (int i = 0; i < chosenFiles.length; i++) {
                    String newFileName = chosenFiles[i].getAbsolutePath();
                    additionalFilesModel.addElement(newFileName);
                }
            }
        }
    };

    private ActionListener removeAction = new ActionListener()
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            int[] selected = additionalFilesList.getSelectedIndices();
            // The loop walks the selected indices from last to first so that each removal leaves
            // the smaller, not yet removed indices pointing at the same rows. For example, with
            // rows 2 to 4 selected it removes 4, then 3, then 2. Going upward would shift row 4
            // down to 3 after row 2 is gone.
            for (int i = selected.length-1; i >= 0; i--) {
                additionalFilesModel.remove(selected[i]);
            }
        }
    };

    /** Whether the dialog was closed with the ok button. */
    public boolean accepted;

    /** Creates the dialog for choosing the transformation options. */
    public EdaTransformerDialog(JFrame owner)
    {
        // createContent() fills the component fields. The getters and setters below dereference
        // those fields, so they work only after it has run.
        super(owner, true); // the dialog is modal

        setTitle(getString("EdaTransformerDialog.title"));

        layoutComponents();
        pack();

        // Replaces the packed size with a fixed 550 by 600. The list's 1 by 1 preferred size and
        // the one-column text fields therefore do not drive the window size.
        setSize(550, 600);
        setLocationRelativeTo(owner);

        // Turning off the default close action sends a close from the window frame through the
        // listener below. That makes it behave like Cancel instead of hiding the dialog with
        // `accepted` unchanged.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            @Override
            public final void windowClosing(WindowEvent e)
            {
                accepted = false;
                close();
            }
        });
    }

    /** Creates and returns the centre part of this dialog. */
    @Override
    public final JComponent createContent()
    {
        // The grid has column 0 for labels, fields and the list, and column 5 for buttons. Rows
        // run from 1 to 12 because gridy is incremented before the first add, so row 0 stays
        // empty. The one gbc object is reused throughout, so each insets, weight, span and fill
        // value carries over to later components until it is reset.
        JPanel result = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets.right = 5;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        JLabel label = new JLabel(getString("EdaTransformerDialog.source"));
        // The source label goes in row 1. The source field and its browse button share row 2.
        gbc.gridy++;
        gbc.gridwidth = 1;
        gbc.insets.bottom = 0;
        result.add(label, gbc);

        sourceField = new JTextField(1);
        gbc.gridy++;
        gbc.weightx = 1;
        gbc.insets.bottom = 5;
        result.add(sourceField, gbc);

        sourceBrowseButton = new JButton(getString("EdaTransformerDialog.source.browse.text"));
        sourceBrowseButton.addActionListener(browseSourceAction);
        gbc.gridx = 5;
        gbc.insets.left = 10;
        gbc.weightx = 0;
        result.add(sourceBrowseButton, gbc);

        label = new JLabel(getString("EdaTransformerDialog.additionalFiles"));
        gbc.gridx = 0;
        gbc.gridy ++;
        gbc.insets.left = 0;
        gbc.insets.bottom = 0;
        result.add(label, gbc);

        // Elements are path strings. getAdditionalFiles turns them back into File objects with
        // toString().
        additionalFilesModel = new DefaultListModel();
        additionalFilesList = new JList(additionalFilesModel);
        additionalFilesList.setVisibleRowCount(1); // will be resized to proper size
        // SINGLE_INTERVAL_SELECTION limits the user to one contiguous block of rows, which is the
        // set that removeAction deletes.
        additionalFilesList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        JScrollPane listPane = new JScrollPane(additionalFilesList);
        listPane.setPreferredSize(new Dimension(1, 1)); // will be resized to proper size
        gbc.gridx = 0;
        gbc.gridy += 1;
        // The list pane occupies rows 4 to 6 in columns 0 and 1. fill BOTH lets it take whatever
        // height those rows receive.
        gbc.gridwidth = 2; // span multiple columns
        gbc.gridheight = 3; // span multiple rows
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.bottom = 10;
        result.add(listPane, gbc);

        // The add and remove buttons are stacked in their own small grid so that both fit in the
        // single cell at column 5, row 4, beside the top of the list.
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        gbc.gridx = 5;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets.left = 10;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        result.add(buttonPanel, gbc);

        GridBagConstraints gbc2 = new GridBagConstraints();
        gbc2.gridx = 0;
        gbc2.gridy = 0;
        gbc2.fill = GridBagConstraints.HORIZONTAL;
        gbc2.insets = new Insets(0, 0, 2, 0);
        
        addButton = new JButton(getString("EdaTransformerDialog.add.text"));
        addButton.setIcon(loadIcon(getString("EdaTransformerDialog.add.icon")));
        addButton.setRolloverIcon(loadIcon(getString("EdaTransformerDialog.add.rollovericon")));
        addButton.setHorizontalAlignment(SwingConstants.LEFT);
        addButton.addActionListener(addAction);
        buttonPanel.add(addButton, gbc2);

        removeButton = new JButton(getString("EdaTransformerDialog.remove.text"));
        removeButton.setIcon(loadIcon(getString("EdaTransformerDialog.remove.icon")));
        removeButton.setRolloverIcon(loadIcon(getString("EdaTransformerDialog.remove.rollovericon")));
        removeButton.setHorizontalAlignment(SwingConstants.LEFT);
        removeButton.addActionListener(removeAction);
        gbc2.gridy++;
        buttonPanel.add(removeButton, gbc2);

        // fill up the space that could otherwise get allocated to the scrollpane
        gbc.gridy++;
        // Puts the glue at column 5, row 5, with weighty 1, so row 5 gets the spare vertical
        // space. Row 5 lies inside the list's span of rows 4 to 6, which makes the list pane grow
        // when the dialog is taller. Every row added after this resets weighty to 0.
        gbc.weighty = 1;
        result.add(Box.createVerticalGlue(), gbc);

        label = new JLabel(getString("EdaTransformerDialog.transformation"));
        gbc.gridx = 0;
        // Adds 2 so that the transformation label lands in row 7, below the list's last row, 6.
        gbc.gridy += 2;
        gbc.gridwidth = 1;

        gbc.weighty = 0;
        gbc.insets.left = 0;
        gbc.insets.right = 5;
        gbc.insets.bottom = 3;
        result.add(label, gbc);

        // The order of these entries sets the values of getTransformation and setTransformation:
        // index 0 is merge and index 1 is replace textures.
        Vector items = new Vector();
        items.add(getString("EdaTransformerDialog.transformation.merge"));
        items.add(getString("EdaTransformerDialog.transformation.replaceTextures"));
        transformationBox = new JComboBox(items);
        gbc.gridy++;
        gbc.weightx = 1;
        gbc.insets.bottom = 7;
        result.add(transformationBox, gbc);

        label = new JLabel(getString("EdaTransformerDialog.itemMapping"));
        gbc.gridx = 0;
        gbc.gridy ++;
        gbc.insets.left = 0;
        gbc.insets.bottom = 0;
        result.add(label, gbc);

        itemMappingField = new JTextField(1);
        gbc.gridy++;
        gbc.weightx = 1;
        gbc.insets.bottom = 5;
        result.add(itemMappingField, gbc);

        itemMappingBrowseButton = new JButton(getString("EdaTransformerDialog.itemMapping.browse.text"));
        itemMappingBrowseButton.addActionListener(browseItemMappingAction);
        gbc.gridx = 5;
        gbc.insets.left = 10;
        gbc.weightx = 0;
        result.add(itemMappingBrowseButton, gbc);

        label = new JLabel(getString("EdaTransformerDialog.target"));
        gbc.gridx = 0;
        gbc.gridy ++;
        gbc.insets.left = 0;
        gbc.insets.bottom = 0;
        result.add(label, gbc);

        targetField = new JTextField(1);
        gbc.gridy++;
        gbc.weightx = 1;
        gbc.insets.bottom = 5;
        result.add(targetField, gbc);

        targetBrowseButton = new JButton(getString("EdaTransformerDialog.target.browse.text"));
        targetBrowseButton.addActionListener(browseTargetAction);
        gbc.gridx = 5;
        gbc.insets.left = 10;
        gbc.weightx = 0;
        result.add(targetBrowseButton, gbc);

        return result;
    }

    /** Creates and returns a component with the ok and cancel buttons. */
    @Override
    public final JComponent createButtonPanel()
    {
        // A 1 by 2 GridLayout makes OK and Cancel the same width with a 5-pixel gap. Both buttons
        // report to this dialog's actionPerformed.
        JPanel result = new JPanel(new GridLayout(1, 2, 5, 5));
        okButton = new JButton(getString("OK"));
        okButton.addActionListener(this);
        result.add(okButton);
        cancelButton = new JButton(getString("CANCEL"));
        cancelButton.addActionListener(this);
        result.add(cancelButton);
        // Makes Enter trigger OK while the dialog has focus.
        getRootPane().setDefaultButton(okButton);
        return result;
    }

    /** Creates and returns the file filter to be used in the file chooser. */
    public final FileExtensionFilter createFileFilter()
    {
        // Returns a new filter on each call. The source, target and add choosers each get their
        // own instance.
        return new FileExtensionFilter("eda", getString("ExportDialog.edaFiles"));
    }

    /**
     * Returns null when the field is empty. Otherwise it returns a File built from whatever text
     * is in the field, without checking that the file exists.
     */
    public final File getSourceFile()
    {
        File result = null;
        String s = sourceField.getText();
        if ((s != null) && (s.length() > 0)) {
            result = new File(s);
        }
        return result;
    }

    /**
     * A null argument leaves the current text in place instead of clearing it, so getSourceFile
     * can still return an earlier path.
     */
    public final void setSourceFile(File file)
    {
        if (file != null) {
            sourceField.setText(file.toString());
        }
    }

    /**
     * When the list is empty this returns a zero-length array, never null. The files come back in
     * list order.
     */
    public final File[] getAdditionalFiles()
    {
        File[] result = new File[additionalFilesModel.getSize()];
        for (int i = 0; i < additionalFilesModel.getSize(); i++) {
            result[i] = new File(additionalFilesModel.getElementAt(i).toString());
        }
        return result;
    }

    /**
     * Clears the list before adding, so the given files replace the current contents. A null array
     * leaves the list empty. Every element of the array must be non-null, because toString() is
     * called on each one.
     */
    public final void setAdditionalFiles(File[] files)
    {
        additionalFilesModel.clear();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                additionalFilesModel.addElement(files[i].toString());
            }
        }
    }

    /**
     * Returns null when the field is empty, the same rule as getSourceFile.
     */
    public final File getItemMappingFile()
    {
        File result = null;
        String s = itemMappingField.getText();
        if ((s != null) && (s.length() > 0)) {
            result = new File(s);
        }
        return result;
    }

    /**
     * A null argument leaves itemMappingField unchanged.
     */
    public final void setItemMappingFile(File file)
    {
        if (file != null) {
            itemMappingField.setText(file.toString());
        }
    }

    /**
     * Returns null when the field is empty. Nothing here checks whether the file already exists.
     */
    public final File getTargetFile()
    {
        File result = null;
        String s = targetField.getText();
        if ((s != null) && (s.length() > 0)) {
            result = new File(s);
        }
        return result;
    }

    /**
     * A null argument leaves targetField unchanged.
     */
    public final void setTargetFile(File file)
    {
        if (file != null) {
            targetField.setText(file.toString());
        }
    }

    /**
     * Returns 0 or 1 as fixed by the item order in createContent. It returns -1 if nothing is
     * selected.
     */
    public final int getTransformation()
    {
        return transformationBox.getSelectedIndex();
    }

    /**
     * JComboBox throws IllegalArgumentException for an index below -1 or at or above the item
     * count. With two items, only -1, 0 and 1 are accepted.
     */
    public final void setTransformation(int index)
    {
        transformationBox.setSelectedIndex(index);
    }

    /** Reacts to pressings of the ok or cancel button. */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Buttons are matched by identity. Any other event source is ignored and leaves the dialog
        // open.
        Object source = e.getSource();

        if (source == okButton) {
            accepted = true;
            close();
        } else if (source == cancelButton) {
            accepted = false;
            close();
        }
    }
}

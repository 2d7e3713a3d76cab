/*
 * Shows one check box per entry of SETTINGS, checked from the current ApplicationConfig value, and
 * writes every box back as "true" or "false" when OK is pressed.
 */
package com.belretra.assortment.dialog;

import com.belretra.util.ApplicationConfig;

import esign.OkCancelDialog;

import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The settings of the assortment tools: the boolean <code>Settings.*</code> properties
 * the formulas and the column states read.
 */
public class ConfigurationDialog extends OkCancelDialog
{
    /**
     * Each key also names its label resource, the key plus ".text"; adding a key adds a box and a
     * grid row.
     */
    public static final String[] SETTINGS = { "Settings.ComputeParquet", "Settings.ComputePreparation" };

    public JCheckBox[] boxes = new JCheckBox[SETTINGS.length];

    public ConfigurationDialog(Frame owner)
    {
        super(owner, getString("ConfigurationDialog.title"), true);
    }

    public static void open(Frame owner)
    {
        new ConfigurationDialog(owner).open();
    }

    public JComponent createContent()
    {
        JPanel panel = new JPanel(new GridLayout(SETTINGS.length, 1, 5, 5));
        for (int i = 0; i < SETTINGS.length; i++) {
            // Boolean.valueOf gives false for a missing (null) or non-"true" property, so such
            // settings start unchecked.
            boxes[i] = new JCheckBox(getString(SETTINGS[i] + ".text"), Boolean.valueOf(ApplicationConfig.getProperty(SETTINGS[i])).booleanValue());
            panel.add(boxes[i]);
        }
        return panel;
    }

    public void okPressed()
    {
        for (int i = 0; i < SETTINGS.length; i++)
            ApplicationConfig.setProperty(SETTINGS[i], String.valueOf(boxes[i].isSelected()));
        super.okPressed();
    }
}

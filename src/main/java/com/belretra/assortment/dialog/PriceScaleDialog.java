/*
 * Lets the user add, rename and remove the price scales of a PriceScaleModel and edit the factor
 * table of the selected one. The list shows model.items directly, so adding and removing scales
 * change the model at once. Factors live in the table and are copied into current by applyFactors
 * whenever the selection changes and on OK. refresh sets the buttons from current after every
 * action.
 */
package com.belretra.assortment.dialog;

import com.belretra.assortment.PriceScaleModel;

import esign.OkCancelDialog;
import esign.PriceScale;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * Edits the price scales of a <code>PriceScaleModel</code>: their names and their
 * factors (in percent) per minimum quantity. Scales used in the tables can't be removed.
 */
public class PriceScaleDialog extends OkCancelDialog implements ActionListener, ListSelectionListener
{
    public PriceScaleModel model;
    /**
     * Scales the tables refer to; the remove button stays disabled for them.
     */
    public Set usedScales;
    public DefaultComboBoxModel scales;
    public JList scaleList;
    public DefaultTableModel factorModel;
    public JTable factorTable;
    /**
     * The scale whose factors the table shows, or null when nothing is selected.
     */
    public PriceScale current;
    public JButton addScaleButton, removeScaleButton, renameButton, addRowButton, removeRowButton;

    public PriceScaleDialog(JFrame owner, PriceScaleModel model, Set usedScales)
    {
        super(owner, getString("PriceScaleDialog.title"), true);
        this.model = model;
        this.usedScales = usedScales;
        this.scales = model.items;
    }

    public JComponent createContent()
    {
        scaleList = new JList(scales);
        scaleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        scaleList.addListSelectionListener(this);
        factorModel = new DefaultTableModel(new Object[] { getString("PriceScaleDialog.quantity"), getString("PriceScaleDialog.factor") }, 0);
        factorTable = new JTable(factorModel);
        // Quantities and factors are edited and shown through the BigDecimal editor and renderer;
        // applyFactors keeps only rows whose two cells both hold BigDecimal values.
        factorTable.setDefaultEditor(Object.class, new PriceScaleDialog$BigDecimalCellEditor());
        factorTable.setDefaultRenderer(Object.class, new PriceScaleDialog$BigDecimalCellRenderer());

        JPanel left = new JPanel(new BorderLayout());
        left.add(new JScrollPane(scaleList), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new GridLayout(1, 3, 5, 5));
        buttons.add(addScaleButton = createButton("PriceScaleDialog.add"));
        buttons.add(renameButton = createButton("PriceScaleDialog.rename"));
        buttons.add(removeScaleButton = createButton("PriceScaleDialog.remove"));
        left.add(buttons, BorderLayout.SOUTH);

        JPanel right = new JPanel(new BorderLayout());
        right.add(new JScrollPane(factorTable), BorderLayout.CENTER);
        buttons = new JPanel(new GridLayout(1, 2, 5, 5));
        buttons.add(addRowButton = createButton("PriceScaleDialog.addRow"));
        buttons.add(removeRowButton = createButton("PriceScaleDialog.removeRow"));
        right.add(buttons, BorderLayout.SOUTH);

        // Selecting the first scale fires valueChanged, which fills the table; refresh is still
        // needed for an empty list, where no event arrives.
        if (scales.getSize() > 0) scaleList.setSelectedIndex(0);
        refresh();
        return new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
    }

    private JButton createButton(String key)
    {
        JButton button = new JButton(getString(key + ".text"));
        button.addActionListener(this);
        return button;
    }

    /** Shows the factors of the selected scale. */
    public void valueChanged(ListSelectionEvent e)
    {
        // Only the final event of a selection gesture is handled.
        if (e.getValueIsAdjusting()) return;
        // Saves the table into the previous scale before current moves on, so switching scales
        // keeps the edits.
        applyFactors();
        current = (PriceScale)scaleList.getSelectedValue();
        factorModel.setRowCount(0);
        if (current != null)
            for (Iterator it = current.factors.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry)it.next();
                factorModel.addRow(new Object[] { entry.getKey(), entry.getValue() });
            }
        refresh();
    }

    /** Writes the table rows back into the current scale; rows lacking a value are dropped. */
    public void applyFactors()
    {
        // Commits an open cell edit so its value is in the model before the rows are read.
        if (factorTable.isEditing()) factorTable.getCellEditor().stopCellEditing();
        if (current == null) return;
        // A TreeMap keeps the factors sorted by quantity; if two rows have the same quantity, the
        // later row's factor wins, so rows (10, 95) and (10, 90) store 10 → 90.
        TreeMap factors = new TreeMap();
        for (int i = 0; i < factorModel.getRowCount(); i++) {
            Object quantity = factorModel.getValueAt(i, 0), factor = factorModel.getValueAt(i, 1);
            if (quantity instanceof BigDecimal && factor instanceof BigDecimal) factors.put(quantity, factor);
        }
        current.factors = factors;
    }

    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        if (source == addScaleButton || source == renameButton) {
            PriceScale scale = source == renameButton ? current : new PriceScale();
            String name = JOptionPane.showInputDialog(this, getString("PriceScaleDialog.name"), scale.name);
            // Cancel (null) or an empty name leaves everything as it was, and refresh is skipped
            // too.
            if (name == null || name.length() == 0) return;
            if (source == addScaleButton) {
                // A new scale's key is its name, made unique with a number from 2 up: adding
                // "Retail" when the keys "Retail" and "Retail2" exist gives the key "Retail3".
                // Renaming keeps the key.
                ArrayList keys = new ArrayList();
                for (int i = 0; i < scales.getSize(); i++) keys.add(((PriceScale)scales.getElementAt(i)).key);
                String key = name;
                for (int i = 2; keys.contains(key); i++) key = name + i;
                scale.key = key;
                model.addItem(scale);
            }
            scale.name = name;
            // For a new scale, selecting it fires valueChanged; repaint shows a renamed scale's
            // new name, since the list entry is the same object.
            scaleList.setSelectedValue(scale, true);
            scaleList.repaint();
        }
        else if (source == removeScaleButton) {
            PriceScale scale = current;
            // current is cleared first, so the selection change caused by the removal does not
            // copy the table into the removed scale.
            current = null;
            scales.removeElement(scale);
        }
        else if (source == addRowButton) {
            factorModel.addRow(new Object[] { null, null });
        }
        else if (source == removeRowButton) {
            int[] rows = factorTable.getSelectedRows();
            // Open editing is cancelled so the editor does not write into a row that is gone; rows
            // are removed from the highest index down so earlier removals don't shift the later
            // ones.
            if (factorTable.isEditing()) factorTable.getCellEditor().cancelCellEditing();
            for (int i = rows.length - 1; i >= 0; i--) factorModel.removeRow(rows[i]);
        }
        refresh();
    }

    public void refresh()
    {
        removeScaleButton.setEnabled(current != null && !usedScales.contains(current));
        renameButton.setEnabled(current != null);
        addRowButton.setEnabled(current != null);
        removeRowButton.setEnabled(current != null);
    }

    public void okPressed()
    {
        applyFactors();
        super.okPressed();
    }
}

/*
 * Lets the user edit the Datanorm field settings of each table in the assortment application and
 * keeps those settings in sync with a Hashtable and with XML. buildPanel creates a combo box of
 * eligible tables and a three-column table, and initTableModels fills one model and one row editor
 * per eligible table. applyEdits walks the properties in the same order and with the same filters
 * to copy each edited row back into its property. parseProperties builds the property array from
 * XML, while storeState and restoreState move the text and column id of changeable properties to
 * and from string keys.
 */
package com.belretra.assortment.datanorm;

import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.Utilities;
import com.belretra.assortment.component.AbstractAssortmentTable;
import com.belretra.assortment.editor.EachRowEditor;
import com.belretra.assortment.model.KeyValueModel;
import com.belretra.xml.Element;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class DatanormPropertiesControl
implements DatanormConstants {

  private JComboBox tableSelector;
  private JTable table;
  /**
   * Indexed like getTables(); a slot stays null when that table has no Datanorm properties or its
   * tab is hidden, so it is never offered in the combo box.
   */
  private DefaultTableModel[] tableModels;
  private int selectedIndex;
  /**
   * One EachRowEditor per table slot, each holding a separate cell editor for every row of that
   * table's model.
   */
  private EachRowEditor[] rowEditors;//[table][row]

  public final JPanel buildPanel() {
    JPanel p = new JPanel(new GridBagLayout());
    p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    GridBagConstraints cons = new GridBagConstraints();
    cons.anchor = GridBagConstraints.NORTHWEST;
    cons.fill = GridBagConstraints.HORIZONTAL;
    cons.insets = new Insets(0, 0, 10, 10);
    cons.gridwidth = 1;

    // label for table selector
    JLabel label = new JLabel(Utilities
        .getString("DatanormPropertiesControl.table.label"));
    cons.gridx = 0;
    // gridy starts at GridBagConstraints.RELATIVE (-1), so this increment puts the selector row at
    // 0 and the later one puts the table at 1.
    cons.gridy++;
    cons.gridwidth = 1;
    p.add(label, cons);

    // table selector
    tableSelector = new JComboBox();
    cons.gridx++;

    p.add(tableSelector, cons);

    // table
    table = new JTable();
    // Must run after tableSelector and table exist, because it adds the combo items and hands the
    // table to each row editor.
    initTableModels();
    selectedIndex = tableIndexFor(tableSelector.getSelectedIndex());
    table.setModel(tableModels[selectedIndex]);
    table.getColumnModel().getColumn(0).setPreferredWidth(150);
    table.getColumnModel().getColumn(1).setPreferredWidth(80);
    table.getColumnModel().getColumn(2).setPreferredWidth(120);
    // Only column 2 holds editable content, and its editor differs per row, so the per-table row
    // editor is installed here and swapped again whenever the selection changes.
    table.getColumnModel().getColumn(2).setCellEditor(rowEditors[selectedIndex]);

    JScrollPane scrollPane = new JScrollPane(table);
    scrollPane.setPreferredSize(new java.awt.Dimension(360, 216));
    cons.gridx = 0;
    cons.gridy++;
    cons.gridwidth = 2;
    cons.weightx = 1;
    cons.weighty = 1;
    cons.fill = GridBagConstraints.BOTH;
    p.add(scrollPane, cons);

    tableSelector.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        JComboBox cmb = (JComboBox) e.getSource();
        selectedIndex = tableIndexFor(cmb.getSelectedIndex());
        table.setModel(tableModels[selectedIndex]);
        table.getColumnModel().getColumn(2).setCellEditor(
            rowEditors[selectedIndex]);
      }

    });
    return p;
  }

  /**
   * Maps a combo position to a tableModels index by counting only non-null slots, which are in the
   * same order as the combo items. For slots [null, m1, null, m3] and comboIndex 1, slot 1 brings
   * the count to 0 and slot 3 then matches, so 3 is returned. The && makes the decrement happen
   * only on non-null slots, and -1 is returned when nothing matches.
   */
  private int tableIndexFor(int comboIndex) {
    for (int i = 0; i < tableModels.length; i++) {
      if (tableModels[i] != null && comboIndex-- == 0) {
        return i;
      }
    }
    return -1;
  }

  private void initTableModels() {
    DefaultAssortmentApp instance = DefaultAssortmentApp.instance;
    AbstractAssortmentTable[] as = instance.getTables();
    DatanormPropertyModel[] props;
    tableModels = new DefaultTableModel[as.length];
    rowEditors = new EachRowEditor[tableModels.length];
    JComboBox cmbs;
    Vector v;
    String[] common = {
        Utilities
            .getString("DatanormPropertiesControl.tableheader.field_description"),
        Utilities
            .getString("DatanormPropertiesControl.tableheader.content_source"),
        Utilities.getString("DatanormPropertiesControl.tableheader.content")};
    
    for (int i = 0; i < as.length; i++) {
      if ((props = as[i].datanormProperties) == null) {
        continue;
      }
      
      if (instance.isTabHidden(as[i].getTableId())) {
        continue;
      }

      tableSelector.addItem(as[i].getName());
      tableModels[i] = new DefaultTableModel(common, 0);
      rowEditors[i] = new EachRowEditor(table);
      // j walks every property slot and chooses the label key (slot 0 uses field1), while k counts
      // only the rows actually added, so each row editor lines up with its table row.
      for (int j = 0, k=0; j < props.length; j++) {
        if (props[j] == null) {
          continue;
        }
        if (!props[j].changeable) {
          continue;
        }
        v = new Vector(3);

        // first column, field description
        v.addElement(Utilities
            .getString("DatanormPropertiesControl.field" + (j + 1) + ".label"));
        // A non-empty constant text takes priority over a column id. A changeable property with
        // neither still gets a row holding only its description, and no row editor is set for it.
        if (props[j].text != null && props[j].text.length() > 0) {

          // field text has constant text, then
          // 2-nd column contains only label,
          // and 3-rd column is text field components.
          v
              .addElement(Utilities
                  .getString("DatanormPropertiesControl.constantText"));
          v.addElement(props[j].text);
          rowEditors[i].setEditorForRow(k, new DefaultCellEditor(
              new JTextField()));
        } else if (props[j].columnId != null) {
          v.addElement(Utilities
              .getString("DatanormPropertiesControl.columnContent"));
          cmbs = new JComboBox();
          // Offers every column of the table as a key/value pair, so the cell can be switched to
          // another column.
          for (int l = 0, n = as[i].getColumnCount(); l < n; l++) {
            cmbs.addItem(new KeyValueModel(as[i].getAssortmentModel().getColumnKey(l),
                as[i].getColumnName(l)));
          }
          // The initial cell value is the combo item at the model index of the stored column id.
          v.addElement(cmbs
              .getItemAt(as[i].getAssortmentModel().getColumnIndex(props[j].columnId)));
          rowEditors[i].setEditorForRow(k, new DefaultCellEditor(cmbs));
        }
        tableModels[i].addRow(v);
        k++;
      }
    }
  }

  public final boolean applyEdits() {
    DefaultAssortmentApp instance = DefaultAssortmentApp.instance;
    AbstractAssortmentTable[] as = instance.getTables();
    DatanormPropertyModel[] props;
    for (int i = 0; i < as.length; i++) {
      if ((props = as[i].datanormProperties) == null) {
        continue;
      }
      
      if (instance.isTabHidden(as[i].getTableId())) {
        continue;
      }

      // Uses the same skipping rules and order as initTableModels, so row matches the k used when
      // the rows were added.
      for (int j = 0, row = 0; j < props.length; j++) {
        if (props[j] == null) {
          continue;
        }
        if (!props[j].changeable) {
          continue;
        }
        if (props[j].text != null && props[j].text.length() > 0) {
          // The branch is chosen from the property's current state, which matches the choice made
          // when its row was built.
          props[j].text = (String) tableModels[i].getValueAt(row, 2);
        } else if (props[j].columnId != null) {
          KeyValueModel kvm = (KeyValueModel) tableModels[i].getValueAt(row, 2);
          props[j].columnId = kvm.id;
        }
        row++;
      }
    }
    // Always reports success.
    return true;
  }

  public static DatanormPropertyModel[] parseProperties(Element e) {
    if (e == null) {
      return null;
    }
    // Holds a fixed 29 slots. Each Field goes to its 1-based index minus one, so index 5 lands in
    // slot 4. Fields that are absent leave a null slot, and a later Field with the same index
    // overwrites an earlier one.
    DatanormPropertyModel[] result = new DatanormPropertyModel[29];
    Vector fields = e.getChildElements("Field");
    for (int i = 0; i < fields.size(); i++) {
      DatanormPropertyModel dpm = DatanormPropertyModel
          .fromElement((Element) fields.elementAt(i));
      result[dpm.index - 1] = dpm;
    }
    return result;
  }

  public static void restoreState(Hashtable h) {
    DefaultAssortmentApp instance = DefaultAssortmentApp.instance;
    AbstractAssortmentTable[] tables = instance.getTables();

    for (int i = 0; i < tables.length; i++) {
      DatanormPropertyModel[] properties = tables[i].datanormProperties;
      if (properties == null) {
        continue;
      }
      for (int j = 0; j < properties.length; j++) {
        if (properties[j] == null) {
          continue;
        }
        if (!properties[j].changeable) {
          continue;
        }
        // Keys take the form "<table name>.<slot>.text" with a 0-based slot, for example
        // "Prices.4.text". A key that is absent leaves the current value unchanged. Hidden tables
        // are not skipped here, unlike in the panel.
        String key = tables[i].getName() + "." + j + ".text";
        if (h.containsKey(key)) {
          properties[j].text = (String) h.get(key);
        }
        key = tables[i].getName() + "." + j + ".id";
        if (h.containsKey(key)) {
          properties[j].columnId = (String) h.get(key);
        }
      }
    }
  }

  public static void storeState(Hashtable h) {
    DefaultAssortmentApp instance = DefaultAssortmentApp.instance;
    AbstractAssortmentTable[] tables = instance.getTables();
    for (int i = 0; i < tables.length; i++) {
      DatanormPropertyModel[] properties = tables[i].datanormProperties;
      if (properties == null) {
        continue;
      }
      for (int j = 0; j < properties.length; j++) {
        if (properties[j] == null) {
          continue;
        }
        if (!properties[j].changeable) {
          continue;
        }
        // Empty text and a null column id are not written, so restoreState leaves those values as
        // they were.
        if (properties[j].text != null && properties[j].text.length() > 0) {
          h.put(tables[i].getName() + "." + j + ".text",
              properties[j].text);
        }
        if (properties[j].columnId != null) {
          h.put(tables[i].getName() + "." + j + ".id",
              properties[j].columnId);
        }
      }
    }

  }

}

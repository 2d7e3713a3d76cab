/*
 * Tests an AssortmentTableModel of two columns, item numbers and BigDecimal lengths, through a
 * TableSorter. Each test starts from three rows, b/1200, c/900 and a/1500, and a fresh UndoHistory
 * installed on a fresh DefaultAssortmentApp. The model also holds a trailing empty new row, so the
 * counts include it: four rows before any deletion.
 */
package com.belretra.assortment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belretra.assortment.model.AssortmentTableModel;
import com.belretra.assortment.model.ColumnFilter;
import com.belretra.assortment.model.TableRow;
import com.belretra.assortment.model.TableSorter;

import esign.UndoHistory;

import java.math.BigDecimal;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Sort, filter, and undo of cell edits and row deletions on an assortment table model. */
class AssortmentTableModelTest
{
  AssortmentTableModel model;
  TableSorter sorter;
  UndoHistory undo;

  @BeforeEach
  void setUp()
  {
    // A new app and undo history for each test, so edits recorded in one test cannot be undone in
    // another.
    DefaultAssortmentApp.instance = new DefaultAssortmentApp();
    undo = DefaultAssortmentApp.instance.undoManager = new UndoHistory();
    model = new AssortmentTableModel();
    model.createColumn("Nr", "Nr", "Artikelnummer", "", 0, 80);
    model.createColumn("Len", "Len", "Laenge", new BigDecimal(0), 1, 80);
    Vector rows = new Vector();
    String[] keys = {"b", "c", "a"};
    int[] lengths = {1200, 900, 1500};
    for (int i = 0; i < keys.length; i++)
    {
      // Each row is a clone of the template, so it has one slot per column created above.
      TableRow row = (TableRow) model.rowTemplate.clone();
      row.setValue(keys[i], 0);
      row.setValue(new BigDecimal(lengths[i]), 1);
      rows.add(row);
    }
    model.setRows(rows);
    sorter = new TableSorter(model);
  }

  @Test
  void sortKeepsEmptyNewRowLast()
  {
    // One default SortingColumn sorts by the first column in ascending order, so a, b, c.
    sorter.sortingColumns = new TableSorter.SortingColumn[] {new TableSorter.SortingColumn()};
    sorter.sort();
    assertEquals("a", sorter.getValueAt(0, 0));
    assertEquals("c", sorter.getValueAt(2, 0));
    // The empty new row stays behind the sorted rows, at view index 3.
    assertEquals("", sorter.getValueAt(3, 0));
  }

  @Test
  void filterHidesRows()
  {
    // Length at least 1200 keeps b (1200) and a (1500) and hides c (900).
    model.getTableColumn(1).addFilter(new ColumnFilter("GreaterEqual", new BigDecimal(1200)));
    // The filter takes effect only once the sorter's index is rebuilt.
    sorter.rebuildIndexes();
    // the filter keeps zero (empty) values: the new row stays
    assertEquals(3, sorter.getRowCount());
    assertEquals("b", sorter.getValueAt(0, 0));
    assertEquals("a", sorter.getValueAt(1, 0));
    assertEquals("", sorter.getValueAt(2, 0));
  }

  @Test
  void aRowInsertedUnderAFilterIsShown()
  {
    model.getTableColumn(1).addFilter(new ColumnFilter("GreaterEqual", new BigDecimal(1200)));
    sorter.rebuildIndexes();
    TableRow row = (TableRow) model.rowTemplate.clone();
    row.setValue("d", 0);
    // The row's length is never set, yet it is shown at view row 0.
    sorter.insertRow(row, 0);
    assertEquals("d", sorter.getValueAt(0, 0));
  }

  @Test
  void undoCellEditAndRowDeletion()
  {
    undo.beginEdit();
    model.setValueAt("x", 0, 0);
    undo.endEdit("edit");
    assertEquals("x", model.getValueAt(0, 0));
    undo.beginEdit();
    // Removes two rows through the sorter; with no sort or filter on, view rows and model rows are
    // the same.
    sorter.removeRows(1, 2);
    undo.endEdit("delete");
    assertEquals(2, model.getRowCount());
    undo.undo();
    assertEquals(4, model.getRowCount());
    // Undo puts the rows back in their places, so "a" is at model row 2 again.
    assertEquals("a", model.getValueAt(2, 0));
    undo.undo();
    // The second undo reverts the cell edit back to "b", and redo applies "x" again.
    assertEquals("b", model.getValueAt(0, 0));
    undo.redo();
    assertEquals("x", model.getValueAt(0, 0));
  }
}

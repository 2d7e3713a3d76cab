/*
 * Sorting wrapper over a table model that orders rows by comparing values chosen by column class.
 * When the wrapped model is a RealTableModel, comparisons read its getRealValueAt values in place
 * of getValueAt. A click on the header sorts by that column and keeps the same records selected by
 * mapping view rows to model rows and back. Each change in the wrapped model rebuilds the row
 * index before the event is forwarded.
 */
package esign;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public final class SortingTable extends TableModelBase {
 /**
  * Non-null only while the current model is a RealTableModel; setModel keeps it in step.
  */
 public RealTableModel sourceModel;

 public SortingTable() {
 }

 public SortingTable(TableModel model) {
     super(model);
 }

 @Override
 public final void setModel(TableModel model) {
     // It is assigned before super.setModel so that sourceModel already matches the new model when
     // delegation happens.
     if (model instanceof RealTableModel) {
         this.sourceModel = (RealTableModel) model;
     } else {
         this.sourceModel = null;
     }

     super.setModel(model);
 }

 @Override
 public final int compareRows(int row1, int row2, int column) {
     Class columnClass = this.model.getColumnClass(column);
     Object obj1 = this.getRealValueAt(row1, column);
     Object obj2 = this.getRealValueAt(row2, column);
     if (obj1 == null && obj2 == null) {
         return 0;
     } else if (obj1 == null) {
         return -1;
     } else if (obj2 == null) {
         return 1;
     } else {
         int result;

         // Only classes whose direct superclass is Number, such as Integer or Double, compare
         // numerically. For example 2.5 against 10 gives -1, where text order would put "10"
         // first.
         if (columnClass.getSuperclass() == Number.class) {
             Number num1;
             double val1 = (num1 = (Number) this.getRealValueAt(row1, column)).doubleValue();
             Number num2;
             double val2 = (num2 =
                          (Number) this.getRealValueAt(row2, column)).doubleValue();
             if (val1 < val2) {
                 return -1;
             } else if (val1 > val2) {
                 return 1;
             } else {
                 return 0;
             }
         } else if (columnClass == Date.class) {
             Date date1;
             long val1 = (date1 = (Date) this.getRealValueAt(row1, column)
             ).getTime();
             Date date2;
             long val2 = (date2 = (Date) this.getRealValueAt(row2, column)
             ).getTime();
             if (val1 < val2) {
                 return -1;
             } else if (val1 > val2) {
                 return 1;
             } else {
                 return 0;
             }
         } else if (columnClass == String.class) {
             // String.compareTo orders by UTF-16 code unit, so case matters: "B" sorts before "a".
             if ((result =
                          ((String) this.getRealValueAt(row1, column)).compareTo(
                                  (
                                          String
                                  ) this.getRealValueAt(row2, column)
                          )
             ) < 0) {
                 return -1;
             } else if (result > 0) {
                 return 1;
             } else {
                 return 0;
             }
         } else if (columnClass == Boolean.class) {
             Boolean val1;
             boolean val2 = (val1 = (Boolean) this.getRealValueAt(row1,
                                                                  column)).booleanValue();
             Boolean val3;
             boolean val4 = (val3 = (Boolean) this.getRealValueAt(row2,
                     column)).booleanValue();
             // false sorts before true.
             if (val2 == val4) {
                 return 0;
             } else {
                 return val2 ? 1 : -1;
             }
         } else if ((result =
                             (obj1 = this.getRealValueAt(row1, column)).toString().compareTo(
                                     (
                                             obj2 = this.getRealValueAt(row2,
                                                                        column)
                                     ).toString()
                             )
         ) < 0) {
             return -1;
         } else if (result > 0) {
             return 1;
         } else {
             return 0;
         }
     }
 }

 private Object getRealValueAt(int row, int column) {
     // Uses the source model's real values when one is present, otherwise the displayed values of
     // model.
     return this.sourceModel ==
            null ?
            this.model.getValueAt(row, column) :
            this.sourceModel.getRealValueAt(row, column);
 }

 @Override
 public final void tableChanged(TableModelEvent event) {
     // The sort state and row index are reset before the event is forwarded, so listeners react to
     // indices that match the new data.
     this.invalidateSortOrder();
     this.rebuildRowIndex();
     this.fireTableChanged(event);
 }

 @Override
 public final MouseListener createHeaderListener(
         final JTable table,
         final TableModelBase sorter
 ) {
     return new MouseAdapter() {
         @Override
         public final void mouseClicked(MouseEvent event) {
             TableColumnModel columnModel =
                     table.getColumnModel();
             int columnIndex =
                     columnModel.getColumnIndexAtX(event.getX());
             int modelColumn =
                     table.convertColumnIndexToModel(
                             columnIndex);
             // -1 means the click landed outside any column.
             if (modelColumn != -1) {
                 boolean sortOrder;
                 // Modifier bit 1 is the Shift mask: a Shift-click sorts descending and a plain
                 // click ascending.
                 if ((event.getModifiers() & 1) !=
                     0) {
                     sortOrder = false;
                 } else {
                     sortOrder = true;
                 }

                 // Clicking the column that is already sorted flips its current direction, whether
                 // or not Shift is held.
                 if (SortingTable.getSortColumn(
                         SortingTable.this
                 ) == modelColumn) {
                     sortOrder =
                             !SortingTable.isSortAscending(
                                     SortingTable.this
                             );
                 }

                 // Selected view rows are saved as model rows, because sorting changes which view
                 // row shows each record.
                 int[] rows = table.getSelectedRows();
                 int i;
                 for (i = 0; i < rows.length; ++i) {
                     rows[i] = SortingTable.this.toModelRow(
                             rows[i]);
                 }

                 sorter.sortByColumn(
                         modelColumn,
                         sortOrder
                 );

                 for (i = 0; i < rows.length; ++i) {
                     rows[i] = SortingTable.this.toViewRow(
                             rows[i]);
                     // The first call has toggle false and replaces the selection; later calls add
                     // rows to it. Column 0 is used for each row, and an empty selection is left
                     // unchanged.
                     table.changeSelection(rows[i],
                                           0,
                                           i > 0,
                                           false
                     );
                 }
             }

         }
     };
 }

 /**
  * These static accessors let the anonymous listener read the inherited sort state.
  */
 public static int getSortColumn(SortingTable table) {
     return table.sortColumn;
 }

 public static boolean isSortAscending(SortingTable table) {
     return table.sortAscending;
 }
}

package esign;

import javax.swing.table.TableModel;

/**
 * A table model whose cells have a value to sort by besides the one shown.
 */
public interface RealTableModel extends TableModel
{
    Object getRealValueAt(int row, int column);
}

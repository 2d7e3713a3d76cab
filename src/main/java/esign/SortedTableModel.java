package esign;

import javax.swing.table.TableModel;

/**
 * TableModelBase under the name the assortment dialogs use.
 */
public class SortedTableModel extends TableModelBase
{
    public SortedTableModel(TableModel model)
    {
        super(model);
    }
}

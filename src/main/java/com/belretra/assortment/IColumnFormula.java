/*
 * Column formula contract: a table-model listener that is also handed the table it works on.
 */
package com.belretra.assortment;

import com.belretra.assortment.component.DefaultAssortmentTable;

import javax.swing.event.TableModelListener;

public interface IColumnFormula extends TableModelListener
// ------------------------------------------------------------------------
{
    public void setTable(DefaultAssortmentTable table);
}

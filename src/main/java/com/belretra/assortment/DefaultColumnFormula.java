/*
 * Stores the table passed to setTable in a public field; concrete subclasses must still supply
 * tableChanged.
 */
package com.belretra.assortment;

import com.belretra.assortment.component.DefaultAssortmentTable;
import com.belretra.xml.Element;

public abstract class DefaultColumnFormula implements IColumnFormula
// ------------------------------------------------------------------------
{
    public DefaultAssortmentTable table;
    
    /**
     * Final, so subclasses cannot change how the table is stored.
     */
    @Override
    public final void setTable(DefaultAssortmentTable table)
    // ------------------------------------------------------------------------
    {
        this.table=table;
    }
    
    /**
     * Empty by default; subclasses may override it to read settings.
     */
    public void configure(Element formulaElement, String prefix)
    // ------------------------------------------------------------------------
    {
    }
}

/*
 * Pairs a tag test with building a Swing table column for an assortment table.
 */
package com.belretra.assortment.component;

import java.util.Map;

import javax.swing.table.TableColumn;

public interface ColumnFactory {
    boolean matches(String tag);
    
    TableColumn createColumn(AbstractAssortmentTable table, String id, int index, Map attributes);
}

/*
 * Two table cell renderers that treat each cell value as a Catalog and show either its label at a
 * set index or the string form of a named property, blank when the value is null.
 */
package com.belretra.assortment.dialog;

import esign.Catalog;

import javax.swing.table.DefaultTableCellRenderer;

public class CatalogItemTableCellRenderers {
    static public class DescriptionRenderer extends DefaultTableCellRenderer {
        public int index;

        @Override
        public void setValue(Object value) {
            Catalog item = (Catalog) value;
            setText(item == null ? "" : item.getLabel(index));
        }

    }

    static public class PropertyTextValueRenderer extends DefaultTableCellRenderer {
        public String propertyName;

        @Override
        public void setValue(Object value) {
            Catalog item = (Catalog) value;
            setText(item == null ? "" : item.getProperty(propertyName)
                    .toString());
        }
    }

}

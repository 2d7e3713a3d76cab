package com.belretra.assortment.model;

import com.belretra.assortment.component.AbstractAssortmentTable;
import com.belretra.util.MessageResources;

import esign.CatalogManager;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * This format converter imports data from the product catalog into the
 * Assortment components and does the backward export as well.
 */
public class AssortmentCommerceConverter
{

    private static Logger log = Logger.getLogger(
            "com.belretra.assortment.model.AssortmentCommerceConverter");

    /**
     * Creates the converter for a table ID, or returns <b>null</b>, if the
     * table is not supported.
     */
    public CommerceConverter createConverter(String tableId)
    {
        if (tableId.equals("MainItemParquetTable"))
        {
            return new WoodenFloorItemsConverter();
        }
        else if (tableId.equals("AccessoryParquetTable"))
        {
            return new AccessoryItemsConverter();

        }
        else
        {
            log.warning("Found no Converter for table with ID " + tableId);
            return null;
        }
    }

    /**
     * Returns the converter for a table ID, or <b>null</b>, if the table is
     * not supported.
     */
    public CommerceConverter getConverter(String tableId)
    {
        return createConverter(tableId);
    }

    ////////////////////////////////////////////////////////////////////////
    // Assortment batch import/export.
    ////////////////////////////////////////////////////////////////////////

    /**
     * Import all items from the catalog manager into the assortment model.
     *
     * @return <b>false</b>, if the import of any table failed.
     */
    public final boolean importTables(AbstractAssortmentTable[] tables,
            CatalogManager manager, MessageResources messages)
    {
        boolean completeSuccess = true;
        for (int id = 0; id < tables.length; id++)
        {
            CommerceConverter converter = getConverter(tables[id]
                    .getTableId());
            if (converter == null)
            {
                continue;
            }
            // set error message display before loading
            converter.setMessages(messages);
            completeSuccess &= converter.loadItems(manager,
                    tables[id].getAssortmentModel());

            // update the table's CellEditors for textures
            AssortmentTableModel model = tables[id].getAssortmentModel();
            Vector textureColumnNames = model.getTextureColumnNames();
            for (int colId = 0; colId < textureColumnNames.size(); colId++)
            {
                AssortmentTableColumn column = model
                        .getTableColumn(model.getColumnIndex((String) textureColumnNames.get(colId)));
                tables[id].loadTextureChoices(column,
                        column.getCellEditor(), 0, 0);
            }

            ((TableSorter) tables[id].getModel()).rebuildIndexes();
            // update the table view
            ((TableSorter) tables[id].getModel()).fireTableDataChanged();
        }
        return completeSuccess;
    }

    /**
     * Search for improper values (similar to exportTables), but do not import
     * the items into the product tree.
     *
     * @param highlight
     *            <b>true</b>, if rows with errors should be highlighted in the
     *            table.
     * @return The indices of all rows with errors.
     */
    public final Vector findMatchingRows(boolean highlight,
            AbstractAssortmentTable[] tables, MessageResources messages)
    {
        Vector matches = new Vector();

        // move the service table to the front
        for (int i = tables.length - 1; i >= 0; i--)
        {
            AbstractAssortmentTable table = tables[i];
            if (table.getTableId().equals("ServiceTable"))
            {
                System.arraycopy(tables, 0, tables, 1, i);
                tables[0] = table;
                break;
            }
        }

        HashMap store = new HashMap();
        for (int id = 0; id < tables.length; id++)
        {
            CommerceConverter converter = getConverter(tables[id].getTableId());
            if (converter != null)
            {
                converter.setMessages(messages);
                matches.addAll(converter.collectItems(
                        tables[id].getAssortmentModel(),
                        store, highlight));

                if (highlight)
                {
                    tables[id].repaint();
                }
            }
        }
        return matches;
    }

    /**
     * Export the table items into the product tree. Existing items are
     * recognized by their internal item number, which is equal to the item's
     * identifier.
     *
     * @return A collection of messages. If it returns an empty collection, the
     *         export was completely successful.
     */
    public final Vector exportTables(Hashtable features,
            AbstractAssortmentTable[] tables, CatalogManager manager,
            MessageResources messages)
    {
        Vector removedITs = new Vector();
        {
            HashMap store = new HashMap();
            for (int id = 0; id < tables.length; id++)
            {
                CommerceConverter converter = getConverter(tables[id].getTableId());
                if (converter == null)
                {
                    continue;
                }
                converter.setMessages(messages);
                removedITs.addAll(
                        converter.saveItems(manager,
                        tables[id].getAssortmentModel(), store, features));
            }
        }
        return removedITs;
    }

}

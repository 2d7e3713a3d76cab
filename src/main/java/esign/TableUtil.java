/*
 * Static helpers for Swing tables. packColumn measures the header and every cell of one column
 * with their renderers and sets the column to the widest of them plus padding.
 */
package esign;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Helpers for JTables.
 */
public final class TableUtil
{
    /** Sets the width of a column to the widest of its header and cells. */
    public static void packColumn(JTable table, int column)
    {
        TableColumn tc = table.getColumnModel().getColumn(column);
        TableCellRenderer renderer = tc.getHeaderRenderer();

        if (renderer == null)
          renderer = table.getTableHeader().getDefaultRenderer();

        // Row -1 marks the header cell for the renderer.
        Component c = renderer.getTableCellRendererComponent(table, tc.getHeaderValue(), false, false, -1, column);
        int width = c.getPreferredSize().width;

        for (int row = 0; row < table.getRowCount(); row++)
        {
            // prepareRenderer fills the renderer with the cell's value, so the preferred width
            // matches the content.
            c = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
            width = Math.max(width, c.getPreferredSize().width);
        }

        // Adds the spacing on both sides plus 4 px. With the default spacing of 1 px, that is 6 px
        // in total.
        width += 2 * table.getIntercellSpacing().width + 4;
        tc.setPreferredWidth(width);
        tc.setWidth(width);
    }
}

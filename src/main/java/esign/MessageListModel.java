package esign;

import com.belretra.util.IMarker;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * The problem markers shown by a MessageTable, one row each; a column shows
 * the marker attribute of its name ("severity", "message").
 */
public class MessageListModel extends AbstractTableModel
{
    public MessageListModel()
    {
        this(MessageTable.COLUMN_NAMES, new Vector());
    }

    public MessageListModel(String[] columns, Vector messages)
    {
        this.columns = columns;
        this.messages = (messages != null) ? messages : new Vector();
    }

    /** Adds a marker as the last row. */
    public void publish(IMarker marker)
    {
        messages.add(marker);
        fireTableRowsInserted(messages.size() - 1, messages.size() - 1);
    }

    public int getRowCount()
    {
        return messages.size();
    }

    public int getColumnCount()
    {
        return columns.length;
    }

    public String getColumnName(int column)
    {
        return columns[column];
    }

    public Object getValueAt(int row, int column)
    {
        Object value = ((IMarker)messages.get(row)).getAttribute(columns[column]);

        if (value instanceof Throwable)
        {
            Throwable t = (Throwable)value;
            return (t.getLocalizedMessage() != null) ? t.getLocalizedMessage() : t.toString();
        }
        return value;
    }

    public String[] columns;
    public Vector messages;
}

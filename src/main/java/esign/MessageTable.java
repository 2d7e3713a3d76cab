/*
 * Builds a JTable with severity and message columns, backed by a MessageTableModel that wraps a
 * MessageListModel. Both constructors go through setup, which either wraps the given list model or
 * builds one from a Vector. The severity column draws an icon chosen by an integer level, and the
 * other columns use the default renderer.
 */
package esign;

import com.belretra.util.ApplicationConfig;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class MessageTable {
	public MessageTableModel tableModel;

	public JTable table;

	public MessageListModel listModel;

	public static final String[] COLUMN_NAMES = {
			"severity", "message"
	};

	public MessageTable(Vector messages) {
		setup(COLUMN_NAMES, null, messages);
	}

	public MessageTable(MessageListModel model) {
		setup(COLUMN_NAMES, model, null);
	}

	private void setup(String[] columns, MessageListModel model, Vector messages) {
		final JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		tableModel = new MessageTableModel();

		// When a list model is passed in, the messages argument is ignored.
		if (model == null)
			model = new MessageListModel(columns, messages);
		this.listModel = model;

		tableModel.setModel(this.listModel);
		table = new JTable(tableModel);
		// Auto-resize is off, so column widths stay as set, for example by packColumns.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		table.setShowGrid(false);

		TableColumnModel columnModel = table.getColumnModel();

		// Column i gets the renderer for columns[i], so the table needs at least as many columns
		// as there are names, or getColumn fails.
		for (int i = 0; i < columns.length; i++) {
			columnModel.getColumn(i).setCellRenderer(createRenderer(columns[i]));
		}

		tableModel.attachTo(table);
	}

	public final void packColumns() {
		for (int i = 0; i < table.getColumnCount(); i++)
			TableUtil.packColumn(table, i);
	}

	/**
	 * ImageIcon(String) reads a file path, so these relative paths resolve against the working
	 * directory.
	 */
	public static final ImageIcon errorIcon = new ImageIcon("media/error_tsk.gif");

	public static final ImageIcon warningIcon = new ImageIcon("media/warn_tsk.gif");

	public static final ImageIcon infoIcon = new ImageIcon("media/info_tsk.gif");

	public static String getString(String key) {
		return ApplicationConfig
				.getLocalizedString(key);
	}

	private static TableCellRenderer createRenderer(String column) {

		// This is an identity comparison; it matches the "severity" literal in COLUMN_NAMES
		// because equal string literals are interned.
		if (column == "severity") {
			return new DefaultTableCellRenderer() {
				// super.setValue is not called, so the cell shows only an icon and no text.
				public final void setValue(Object value) 
				{
					Integer number = (Integer) value;
										
					if (number != null) {
						
						// 0 shows info, 1 warning and 2 error; null or any other number leaves the
						// cell without an icon.
						switch (number.intValue()) {
						case 0: {
							setIcon(infoIcon);
							return;
						}
						case 1: {
							setIcon(warningIcon);
							return;
						}
						case 2: {
							setIcon(errorIcon);
							return;
						}
						default:
							break;
						}
					}
					
					setIcon(null);
				}
			};
		}

		return new DefaultTableCellRenderer();
	}
}

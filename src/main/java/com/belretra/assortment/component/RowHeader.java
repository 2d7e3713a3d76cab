/*
 * Shows 1-based row numbers beside an AbstractAssortmentTable as a list that shares the table's
 * row selection model. The row count is cached in m_size, refreshed on each table model event and
 * read by the list model through getRowCount. Pressing a number selects whole rows, extending from
 * the table's selectionBounds when Shift is held, and the table's cut, copy and paste actions are
 * reused.
 */
package com.belretra.assortment.component;

import com.belretra.util.ApplicationConfig;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;

/**
 * This class serves as table row header of <code>AbstractAssortmentTable</code> 
*/
public class RowHeader extends JList implements TableModelListener, MouseListener {

    /**
     * Cached row count; the constructor replaces the 42 with the table's count.
     */
    private int m_size = 42;
    private AbstractAssortmentTable table;

    public RowHeader(AbstractAssortmentTable table) {
        this.table = table;
        m_size = table.getRowCount();
        setFixedCellWidth(50);
        // Cell height is copied from the table's row height once, so the numbers line up with the
        // rows.
        setFixedCellHeight(table.getRowHeight());
        setCellRenderer(new _RowHeaderRenderer(table));

        setBackground(ApplicationConfig.getColorProperty("secondaryColor3"));
        setModel(new AbstractListModel() {

            @Override
			public final int getSize() {
                // Reads the cached m_size instead of asking the table.
                return RowHeader.getRowCount(RowHeader.this);
            }

            @Override
			public final Object getElementAt(int index) {
                // Row labels are 1-based, so index 0 shows 1.
                return new Integer(index + 1);
            }
        });
        // Sharing the selection model makes row selections in the header and the table the same.
        setSelectionModel(table.getSelectionModel());
        table.getModel().addTableModelListener(this);
        addMouseListener(this);

        // share the table's clipboard actions
        getActionMap().put("cut", table.getActionMap().get("cut"));
        getActionMap().put("copy", table.getActionMap().get("copy"));
        getActionMap().put("paste", table.getActionMap().get("paste"));
    }

    // implements TableModelListener

    @Override
	public void tableChanged(TableModelEvent e) {
        m_size = table.getRowCount();
        invalidate();
        repaint();
    }

    // implements MouseListener
    @Override
	public void mouseClicked(MouseEvent event) {
    }
    @Override
	public void mouseEntered(MouseEvent event) {
    }
    @Override
	public void mouseExited(MouseEvent event) {
    }
    @Override
	public void mousePressed(MouseEvent event) {
        // A press outside every row gives -1 and changes nothing.
        int rowIndex = table.rowAtPoint(event.getPoint());
        if( rowIndex != -1 ) {
            Rectangle duh = table.selectionBounds;
            // With Shift held the selection reaches from selectionBounds to the pressed row: with
            // y=3 and height=2, pressing row 1 selects 1 to 5 and pressing row 8 selects 3 to 8.
            if( event.isShiftDown() && duh != null ) {
                if( rowIndex < duh.y ) {
                    table.getSelectionModel().setSelectionInterval(rowIndex, duh.y + duh.height);
                } else {
                    table.getSelectionModel().setSelectionInterval(duh.y, rowIndex);
                }
            } else {
                table.getSelectionModel().setSelectionInterval(rowIndex, rowIndex);
            }
            // Selecting every column makes the pressed rows fully selected.
            table.getColumnModel().getSelectionModel().setSelectionInterval(0, table.getColumnCount() - 1);
        }
    }
    @Override
	public void mouseReleased(MouseEvent event) {
    }
    // inner classes
    class _RowHeaderRenderer extends JLabel implements ListCellRenderer {
        public _RowHeaderRenderer(JTable table) {
            JTableHeader header = table.getTableHeader();
            setOpaque(true);
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            setHorizontalAlignment(CENTER);
            setForeground(header.getForeground());
            setBackground(header.getBackground());
            setFont(header.getFont());
        }
        @Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            setText((value == null) ? "" : value.toString());
            return this;
        }
    }

	/**
	 * Static accessor that the anonymous list model uses to read m_size.
	 */
	public static int getRowCount(RowHeader header) {
		return header.m_size;
	}
}

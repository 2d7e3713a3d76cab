/*
 * A single-selection JTable over an AssortmentTableAdapterModel that sorts when a header is
 * clicked, and that borrows cell renderers, header renderers and header values from another
 * table's columns of the same names. Header clicks go through adapterModel.sortByColumn, and the
 * selected row is carried across the re-sort by mapping it to a model row and back.
 */
package com.belretra.assortment.dialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class AssortmentAdapterTable extends JTable {
	public AssortmentTableAdapterModel adapterModel;
	/**
	 * Model column sorted last, with its direction in ascendingOrder; -1 means no header has been
	 * clicked yet.
	 */
	public int currentColumn = -1;
	public boolean ascendingOrder = true;
	
	public AssortmentAdapterTable(
			AssortmentTableAdapterModel adapter,
			JTable table) {
		super(adapter);
		this.adapterModel = adapter;
		configure(table);
	}

	public final void configure(JTable table) {
		setShowGrid(false);
		setColumnSelectionAllowed(false);

		// sort by clicking a column header;
		// holding shift sorts descending
		MouseAdapter listMouseListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = convertColumnIndexToModel(viewColumn);
				if(column == -1) {
					return;
				}
				// A first click on a column sorts ascending unless Shift is held, while a repeat
				// click on the same column flips the last direction and ignores Shift; e.g.
				// clicking column 2 sorts it ascending, and clicking 2 again sorts it descending.
				boolean ascending = (e.getModifiers() & InputEvent.SHIFT_MASK) == 0;
				if(currentColumn == column) {
					ascending = !ascendingOrder;
				}
				
				// remember selected row.
				int row = getSelectedRow();
				if(row != -1) {
					row = adapterModel.toModelRow(row);
				}
				
				adapterModel.sortByColumn(column, ascending);
				
				// restore selected row.
				if(row != -1) {
					row = adapterModel.toViewRow(row);
					changeSelection(row, 0, false, false);
				}
				
				currentColumn = column;
				ascendingOrder = ascending;				
			}
		};

		JTableHeader tableHeader = getTableHeader();
		tableHeader.addMouseListener(listMouseListener);
		
		getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		getSelectionModel().addListSelectionListener(this);
	
		
		// copy flags from other table's columns into this table
		// (renderers, headers, etc)
		TableColumnModel cm = getColumnModel();
		// Column i of this table is matched by name to the other table's column, and
		// JTable.getColumn throws IllegalArgumentException if a name is missing there.
		String[] names = adapterModel.columnNames;
		for(int i=0;i<names.length;++i) {
			TableColumn s = table.getColumn(names[i]);
			TableColumn tc = cm.getColumn(i);
			tc.setCellRenderer(s.getCellRenderer());
			tc.setHeaderRenderer(s.getHeaderRenderer());
			tc.setHeaderValue(s.getHeaderValue());			
		}		
		resizeToContent(this);
	}
	
		
	/**
	 * Sizes each column from the renderer component for row 0 only, setting its preferred width
	 * and growing the row height to the tallest component; an empty model leaves the table
	 * unchanged.
	 */
	static public void resizeToContent(JTable table) {
		TableModel d = table.getModel();
		if(d.getRowCount() > 0) {
			TableColumnModel cm = table.getColumnModel();
			TableColumn tc;
			int rowHeight = table.getRowHeight();
			TableCellRenderer r;
			Component c;
			Dimension size;
			for(int i=cm.getColumnCount()-1;i>=0;--i) {
				tc = cm.getColumn(i);
				r = tc.getCellRenderer();
				if(r != null) {
					c = r.getTableCellRendererComponent(table,
							d.getValueAt(0, i), false, true, 0, 0);
					size = c.getPreferredSize();
					tc.setPreferredWidth(size.width);
					rowHeight = Math.max(rowHeight, size.height);
				}
			}
			table.setRowHeight(rowHeight);
		}
	}
}

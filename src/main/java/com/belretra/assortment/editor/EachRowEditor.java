/*
 * Delegates every TableCellEditor call to `currentEditor`, which is chosen per row from
 * `editorsByRow` and falls back to a text-field editor. Only `isCellEditable` and
 * `shouldSelectCell` choose the editor. Mouse events use the row under the pointer, and other
 * events use the selection anchor row. `currentEditor` is null until one of those two methods
 * runs. Listeners are added to and removed from whichever editor is current at that moment.
 */
package com.belretra.assortment.editor;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Hashtable;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

/**
 * The EachRowEditor lets you specify a different editor for each row.
 */
public class EachRowEditor implements TableCellEditor {

	/**
	 * Maps Integer view-row indices to editors. These indices are the values returned by
	 * `rowAtPoint` and by the selection anchor.
	 */
	public Hashtable editorsByRow;
	public TableCellEditor defaultEditor;
	public TableCellEditor currentEditor;
	public JTable table;

	public EachRowEditor(JTable table) {
		this.table = table;
		editorsByRow = new Hashtable();
		defaultEditor = new DefaultCellEditor(new JTextField());
	}

	public final void setEditorForRow(int row, TableCellEditor editor) {
		// A later call for the same row replaces the earlier editor.
		editorsByRow.put(new Integer(row), editor);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, 
																							 Object value, 
																							 boolean isSelected, 
																							 int row, 
																							 int column) {
		return currentEditor.getTableCellEditorComponent(table, value, 
																										 isSelected, row, column);
	}

	@Override
	public Object getCellEditorValue() {
		return currentEditor.getCellEditorValue();
	}

	@Override
	public boolean stopCellEditing() {
		return currentEditor.stopCellEditing();
	}

	@Override
	public void cancelCellEditing() {
		currentEditor.cancelCellEditing();
	}

	@Override
	public boolean isCellEditable(EventObject anEvent) {
		// Events that are not mouse events fall back to the anchor row.
		selectEditorForEvent(anEvent instanceof MouseEvent ? (MouseEvent)anEvent : null);
		return currentEditor.isCellEditable(anEvent);
	}
	
	@Override
	public void addCellEditorListener(CellEditorListener l) {
		currentEditor.addCellEditorListener(l);
	}
	
	@Override
	public void removeCellEditorListener(CellEditorListener l) {
		currentEditor.removeCellEditorListener(l);
	}

	@Override
	public boolean shouldSelectCell(EventObject anEvent) {
		selectEditorForEvent((MouseEvent)anEvent);
		return currentEditor.shouldSelectCell(anEvent);
	}

	public final void selectEditorForEvent(MouseEvent event) {
		int row;
		if (event == null) {
			// A row of -1, from an empty anchor or a point outside the table, has no entry, so the
			// default editor is used.
			row = table.getSelectionModel().getAnchorSelectionIndex();
		} else {
			Point p = event.getPoint();
			row = table.rowAtPoint(p);
		}
		currentEditor = (TableCellEditor)editorsByRow.get(new Integer(row));
		if (currentEditor == null) {
			currentEditor = defaultEditor;
		}
	}
}

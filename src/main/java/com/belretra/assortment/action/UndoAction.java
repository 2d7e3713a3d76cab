package com.belretra.assortment.action;

import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.util.Log;

import java.awt.event.ActionEvent;

import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * Action to undo the last action.
 */

public class UndoAction extends AbstractMenuAction {

	/**
	 * Constructs the Undo action.
	 *
	 * @param key resource key of the action
	 */
	public UndoAction(String key) {
		super(key);
		// Stays disabled until updateEnabled finds something to undo.
		setEnabled(false);
	}

	/** @see AbstractMenuAction#actionPerformed(ActionEvent) */
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			DefaultAssortmentApp app = DefaultAssortmentApp.instance;
			app.undoManager.undo();
			// The undo changes data under the focused table, so its model is refreshed.
			if (app.focusedTable != null)
				app.focusedTable.getAssortmentModel().fireTableDataChanged();
			app.updateMenuState();
		} catch (CannotUndoException ex) {
			Log.g(ex);
		}
	}

	/** @see AbstractMenuAction#updateEnabled() */
	@Override
	public void updateEnabled() {
		UndoManager undoManager =
				DefaultAssortmentApp.instance.undoManager;
		setEnabled(undoManager.canUndo());
		// The label tracks the next edit via its presentation name.
		putValue(NAME, undoManager.getUndoPresentationName());
	}
}

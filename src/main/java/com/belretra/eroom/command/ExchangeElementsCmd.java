/*
 * Lets the user swap bars within floor regions, starting from the bar that is selected when the
 * command starts. While attached to a panel, the command listens to the room's selection and
 * enables its button only when a floor region is selected. start records the selected region and
 * bar, or stops at once if either is missing. Each single press on a floor region then exchanges
 * the recorded bar with the bar under the pointer as one undoable edit.
 */
package com.belretra.eroom.command;

import com.belretra.eroom.Bar;
import com.belretra.eroom.CommandPanel;
import com.belretra.eroom.EroomSelectionListener;
import com.belretra.eroom.FloorRegion;
import com.belretra.eroom.RoomObject;
import com.belretra.eroom.representation.FloorRegion2D;

import esign.UndoHistory;

import java.awt.event.MouseEvent;

public class ExchangeElementsCmd extends Command implements EroomSelectionListener {

	/**
	 * Set by start, and pressEvent relies on selectedRegion being non-null to reach the undo
	 * manager.
	 */
	public FloorRegion selectedRegion;
	public Bar selectedBar;

	public ExchangeElementsCmd() {
		super("Exchange Elements", null, null);
		requiresTarget = true;
	}
	
	public void setCommandPanel(CommandPanel commandPanel) {
		// The old panel is read before the superclass call, which may replace the field, so the
		// listener is removed from the same room it was added to.
		CommandPanel previousPanel = this.commandPanel;
		super.setCommandPanel(commandPanel);
		if (commandPanel != null) {
			commandPanel.getRoom().addEroomSelectionListener(this);
			component.setEnabled(false);
		} else {
			if (previousPanel != null) {
				previousPanel.getRoom().removeEroomSelectionListener(this);
			}
			component.setEnabled(true);
		}
	}
	
	/**
	 * Informs the command that a press event has occured
	 * @param e mouse event
	 * @param x mouse x position
	 * @param y mouse y position
	 * @param doubleClick set if this was a double click press
	 * @param target target Room object
	 */
	public void pressEvent(MouseEvent e, double x, double y, boolean doubleClick, RoomObject target) {
		// A double click ends the command once the button is released, without exchanging
		// anything.
		if (doubleClick) {
			stopAfterRelease();
			return;
		}
		if (target instanceof FloorRegion) {
			FloorRegion2D rep2D = (FloorRegion2D) target.findRepresentation2D();
			if (rep2D != null) {
				FloorRegion region = (FloorRegion) target;
				int index = rep2D.getBarAt(x, y);
				Bar bar = region.getBar(index);
				if (bar != null) {
					// Only a non-negative result lets the exchange go ahead.
					if (region.isSelectedBarExchangeable(bar.getItemnumber()) >= 0) {
						UndoHistory undoManager = selectedRegion.getRoom().getUndoManager();
						// Because of the hasEdits check below, an exchange that records nothing is
						// cancelled and leaves no empty undo entry.
						undoManager.beginEdit();
						region.exchangeBar(selectedBar, bar);
						if (undoManager.hasEdits())
							undoManager.endEdit(CommandPanel.getLocalizedDescription(this));
						else
							undoManager.cancelEdit();
					}
				}
			}
		}
	}

	public void start() {
		super.start();
		
		// get selected region
		selectedRegion = null;
		selectedBar = null;
		RoomObject target = commandPanel.getRoom().getSelectedObject();
		if (target != null && target instanceof FloorRegion) {
			selectedRegion = (FloorRegion) target;
			selectedBar = selectedRegion.getBar(selectedRegion.getSelectedBar());
		}
		// Without both a region and its selected bar nothing can be exchanged, so the command ends
		// immediately.
		if (selectedRegion == null || selectedBar == null) {
			stop();
		}
	}

	public void selectionChanged() {
		RoomObject target = commandPanel.getRoom().getSelectedObject();
		boolean enable = (target != null && target instanceof FloorRegion);
		// setEnabled is called only when the state actually changes.
		if (component.isEnabled() != enable) {
			component.setEnabled(enable);
		}
	}
}

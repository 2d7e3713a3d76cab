package com.belretra.assortment.action;

import java.awt.event.ActionEvent;

/**
 * Update action; disabled and without function.
 */

public class UpdateAction extends AbstractMenuAction {

	/**
	 * Constructs the Update action.
	 *
	 * @param key resource key of the action
	 */
	public UpdateAction(String key) {
		super(key);
		setEnabled(false);
	}

	/** @see AbstractMenuAction#actionPerformed(ActionEvent) */
	@Override
	public void actionPerformed(ActionEvent e) {
		
	}
}

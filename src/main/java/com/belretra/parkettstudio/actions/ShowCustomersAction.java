/*
 * Opens the quote manager dialog over the main frame of the running client, wiring it to that
 * client's HSQL database manager.
 */
package com.belretra.parkettstudio.actions;

import com.belretra.generic_client.B3DClient;
import com.belretra.generic_client.actions.BaseAction;
import com.belretra.parkettstudio.ParkettstudioClient;

import esign.HsqlDatabaseManager;
import esign.QuoteManagerDialog;

public class ShowCustomersAction extends BaseAction {
	
	public ShowCustomersAction() {
		super("CustomerAction");
	}

	@Override
	public final void execute() {
		ParkettstudioClient c = (ParkettstudioClient) B3DClient.instance;
		HsqlDatabaseManager dbm = c.getDatabaseManager();
		// The dialog gets the owner frame, the database manager and the client itself, all taken
		// from the same ParkettstudioClient instance.
		QuoteManagerDialog dlg = new QuoteManagerDialog(c.frame, dbm, c);
		dlg.open();
	}
}

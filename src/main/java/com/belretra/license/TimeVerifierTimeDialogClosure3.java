/*
 * On any action event, hands the dialog given at construction to the static
 * TimeVerifier.TimeDialog.checkTime; the event's contents are not used.
 */
package com.belretra.license;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class TimeVerifierTimeDialogClosure3 implements ActionListener
{
	private final TimeVerifier.TimeDialog dialog;
	
	public TimeVerifierTimeDialogClosure3(TimeVerifier.TimeDialog dialog)
	{
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent e)
	{
		TimeVerifier.TimeDialog.checkTime(this.dialog);
	}
}

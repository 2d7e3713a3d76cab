/*
 * Routes any action event to cancelPressed on the dialog given at construction; nothing in the
 * event itself is read.
 */
package com.belretra.license;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class TimeVerifierTimeDialogClosure2 implements ActionListener
{
	private final TimeVerifier.TimeDialog dialog;

	public TimeVerifierTimeDialogClosure2(TimeVerifier.TimeDialog dialog)
	{
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent e)
	{
		dialog.cancelPressed();
	}
}

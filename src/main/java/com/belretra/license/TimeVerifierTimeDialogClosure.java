/*
 * Listens for a TimeVerifier.TimeDialog being shown, raises it to the front on that first showing,
 * then unregisters itself so later showings leave the window order alone.
 */
package com.belretra.license;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

public final class TimeVerifierTimeDialogClosure extends ComponentAdapter
{
	private final TimeVerifier.TimeDialog dialog;
	
	public TimeVerifierTimeDialogClosure(TimeVerifier.TimeDialog dialog)
	{
		super();

		this.dialog = dialog;
	}

	public final void componentShown(ComponentEvent ce)
	{
		dialog.toFront();
		dialog.removeComponentListener(this);
	}
}

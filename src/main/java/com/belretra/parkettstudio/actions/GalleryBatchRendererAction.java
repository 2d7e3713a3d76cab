/*
 * Flips the visible field on each execute and applies it to the client's gallery. visible starts
 * false, so the first call shows the gallery. The field can disagree with the gallery if something
 * else changes its visibility.
 */
package com.belretra.parkettstudio.actions;

import com.belretra.generic_client.B3DClient;
import com.belretra.generic_client.actions.BaseAction;
import com.belretra.parkettstudio.ParkettstudioClient;

/**
 * Toggles the visibility of the gallery.
 */
public class GalleryBatchRendererAction extends BaseAction
{
	public GalleryBatchRendererAction()
	{
		super("GalleryBatchRendererAction");
	}

	@Override
	public final void execute()
	{
	    ParkettstudioClient client = ((ParkettstudioClient) B3DClient.client);

	    visible = !visible;

	    client.gallery.setVisible(visible);
	}
	
	public boolean visible;
}

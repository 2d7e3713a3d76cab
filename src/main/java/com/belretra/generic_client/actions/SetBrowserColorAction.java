/*
 * Action whose colour is stored only in its 60x20 colour swatch icon. When triggered, it reads the
 * colour back from that icon and sets it as the client's background. SMALL_ICON must therefore
 * stay a `ColorIcon`, or the cast fails.
 */
package com.belretra.generic_client.actions;

import com.belretra.generic_client.B3DClient;

import esign.ColorIcon;
import esign.SingletonAction;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.Action;

public abstract class SetBrowserColorAction extends SingletonAction
{
    public SetBrowserColorAction(final Color color)
    {
        final int width = 60;
        final int height = 20;
        putValue(Action.SMALL_ICON, new ColorIcon(color, width, height));
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        ColorIcon icon = (ColorIcon)getValue(Action.SMALL_ICON);

        B3DClient.client.setBackgroundColor(icon.color);
    }
}

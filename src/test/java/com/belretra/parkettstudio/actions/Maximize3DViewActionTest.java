/*
 * Runs the maximize action twice on a client whose 3D view is set directly. The first run must
 * mark the view maximized, hide its left component and switch the action's name to the restore
 * text. The second run must show the left component again and bring back the original name.
 */
package com.belretra.parkettstudio.actions;

import static org.junit.jupiter.api.Assertions.*;

import com.belretra.generic_client.B3DClient;
import com.belretra.parkettstudio.ParkettstudioClient;

import javax.swing.Action;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/**
 * Maximize 3D view: the 3D view fills the room editor, a second run brings the 2D plan back.
 */
class Maximize3DViewActionTest
{
    @Test
    void maximizingHidesThePlanAndRestoringShowsIt()
    {
        ParkettstudioClient client = new ParkettstudioClient(new String[0]);
        client.view3D = new ParkettstudioClient.View3D(new JPanel(), new JPanel());
        Maximize3DViewAction action = new Maximize3DViewAction();
        action.execute();
        assertTrue(client.view3D.isMaximized());
        assertFalse(client.view3D.getLeftComponent().isVisible());
        // Both names are looked up through B3DClient.getString, so the check follows the resource
        // text rather than a fixed label.
        assertEquals(B3DClient.getString("Maximize3DViewAction.restore"), action.getValue(Action.NAME));
        action.execute();
        assertTrue(client.view3D.getLeftComponent().isVisible());
        assertEquals(B3DClient.getString("Maximize3DViewAction.text"), action.getValue(Action.NAME));
    }
}

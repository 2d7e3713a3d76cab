/*
 * Dispatches view menu commands. The localized ADD, EDIT and default-view strings are matched
 * first, and any other command is read as the index of a stored view. View work goes through the
 * browser's help panel controller, and each such branch does nothing when no help panel exists.
 */
package com.belretra.generic_client;

import esign.X3DHelpPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ActionBuilder$ViewListener implements ActionListener {
    public ActionBuilder builder;

    @Override
    public void actionPerformed(ActionEvent ae) {
			X3DHelpPanel helpPanel;
			Integer viewID;
      if (ae.getActionCommand().equals(B3DClient.getString("ADD"))) {
          if ((helpPanel = (X3DHelpPanel)builder.client.control.browser.helpPanel) != null) {
            helpPanel.controller.addView();
						// Rebuilds the menu after adding so the new view gets its own entry.
						builder.rebuildViewMenu();
					}
				return;
			}
      if (ae.getActionCommand().equals(B3DClient.getString("EDIT"))) {
          new EditViewDialog(builder.client.frame);
				return;
			}
      // The default view is index 0, so it never collides with stored views; e.g. the third stored
      // view sends command "3" and calls showView(3).
      if (ae.getActionCommand().equals(B3DClient.getString("B3DClientMenu.defaultView"))) {
          if ((helpPanel = (X3DHelpPanel)builder.client.control.browser.helpPanel) != null)
            helpPanel.controller.showView(0);
				return;
      }
			// any other command is the 1-based index of a stored view
			String actionCommand = ae.getActionCommand();
			viewID = new Integer(actionCommand);
      if ((helpPanel = (X3DHelpPanel)builder.client.control.browser.helpPanel) != null)
        helpPanel.controller.showView(viewID);
		}
	}

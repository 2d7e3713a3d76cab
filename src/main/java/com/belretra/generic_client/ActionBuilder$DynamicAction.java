/*
 * Instantiates, when the menu action fires, the class named by the first comma-separated token of
 * actionSpec, passing the client frame to its single-Frame constructor. It then shows the
 * controller's message key as a localized dialog when the key is non-null. Any failure in lookup,
 * construction or display is logged as severe rather than thrown.
 */
package com.belretra.generic_client;

import esign.Described;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.lang.reflect.Constructor;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class ActionBuilder$DynamicAction extends AbstractAction {
	public String actionSpec;
	public ActionBuilder builder;

	@Override
	public void actionPerformed(ActionEvent ae) {
		try {

			StringTokenizer st = new StringTokenizer(actionSpec, ",");

			String action = st.nextToken();
			Class cls = Class.forName(action);
			Constructor ctor = cls.getConstructor(new Class[] { Frame.class });
			Described controller = (Described)ctor.newInstance(new Object[] { B3DClient.instance.frame });
			// Overwrites actionSpec with the substituted form, so a later invocation tokenizes the
			// substituted text rather than the configured one.
			actionSpec = builder.client.substitute(actionSpec);
			String errorKey;
			if ((errorKey = controller.getMessageKey()) != null) 
				JOptionPane.showMessageDialog(B3DClient.instance.frame,
											  B3DClient.getString(errorKey),
											  B3DClient.getString("MESSAGE"),
											  JOptionPane.PLAIN_MESSAGE);
		}
		catch(Exception e) {
			ActionBuilder.log.log(Level.SEVERE, "cannot perform action", e);
		}
	}
}

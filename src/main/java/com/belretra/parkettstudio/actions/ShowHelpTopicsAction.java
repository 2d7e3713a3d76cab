package com.belretra.parkettstudio.actions;

import com.belretra.generic_client.AbstractB3DClient;
import com.belretra.generic_client.B3DClient;
import com.belretra.generic_client.actions.BaseAction;
import com.belretra.parkettstudio.ParkettstudioClient;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.Utilities;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Opens the localized help document from the help menu entry. The file name is read from the
 * application config under a fixed key and run through the client's substitute step before
 * Utilities.openDocument launches it. launchFile catches IOException, logs it at SEVERE and
 * returns null.
 */
public class ShowHelpTopicsAction extends BaseAction {

	private static Logger log = Logger.getLogger("com.belretra.parkettstudio.actions.ShowHelpTopicsAction");
	
	public ShowHelpTopicsAction() {
		super("B3DClientMenu.help.dynamicEntry1");
	}

	@Override
	public final void execute() {
        // The cast needs B3DClient.instance to be a ParkettstudioClient, even though only
        // AbstractB3DClient members are used afterwards.
        AbstractB3DClient c = (ParkettstudioClient) B3DClient.instance;
        String key = "HelpMenuEntry.file";
        String fileName = ApplicationConfig.instance.getLocalizedStringM(key);			
		// The substitute step runs on the configured name before it is passed to launchFile as a
		// path.
		String prefix = launchFile(c.substitute(fileName));
		// A non-null result is taken as a message key and shown, via B3DClient.getString, in a
		// plain dialog over the client frame.
		if(prefix != null) {
			String message =  B3DClient.getString(prefix);				
			JOptionPane.showMessageDialog(c.frame,message,B3DClient.getString("MESSAGE"),JOptionPane.PLAIN_MESSAGE);
		}	
	}
	
    public static String launchFile(String path)
    {
    	try {
    		Utilities.openDocument(path);
    	} catch(IOException e) {
    		log.log(Level.SEVERE,"cannot launch file " + path,e);
    	}
    	return null;
    }
}

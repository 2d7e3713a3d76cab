/*
 * Shows modal error dialogs over the client's main frame for failed loads and saves, document
 * version problems, wrong XML types and HTTP failures. Each public method looks up a localized
 * pattern through B3DClient, fills its placeholders with MessageFormat and shows it as an error.
 * The HTTP methods take the host and last path segment from a URL string. Message logs go through
 * showTableDialog, which lays out labels around a scrolling MessageTable and shows them in the
 * private resizable showMessageDialog.
 */
package esign;

import com.belretra.generic_client.B3DClient;
import com.belretra.xml.DocumentVersionException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.StatusLine;

public final class ErrorDialogs
{
    /**
     * Reads B3DClient.client.frame on every call, so the client must be set before any dialog is
     * shown.
     */
    private static Frame getFrame()
    {
        return B3DClient.client.frame;
    }
    private static String getString(String key)
    {
        return B3DClient.getString(key);
    }
	
	public static void showLoadError(File file, Exception e)
	{
		// A null exception gives empty text for the second placeholder; file itself must not be
		// null because getName is called on it.
		String errorMsg = e == null ? "" : e.getLocalizedMessage();

		String message = MessageFormat.format(B3DClient.getString("ParkettstudioClient.error.loading"), new Object[]{file.getName(), errorMsg});

		JOptionPane.showMessageDialog(getFrame(), message, getString("ERROR"), JOptionPane.ERROR_MESSAGE);
	}
	
	public static void showLoadMessages(File file, MessageLog errorMessages)
	{
		String msg = MessageFormat.format(B3DClient.getString("ParkettstudioClient.error.loading.messages"), new Object[]{file.getName()});
		
		ErrorDialogs.showTableDialog(getFrame(), msg, errorMessages, null, getString("ERROR"), JOptionPane.ERROR_MESSAGE);
	}

	public static void showSaveError(File file, Exception e)
	{
		String errorMsg = e == null ? "" : e.getLocalizedMessage();

		String message = MessageFormat.format(B3DClient.getString("ParkettstudioClient.error.saving"), new Object[]{file.getName(), errorMsg});

		JOptionPane.showMessageDialog(getFrame(), message, getString("ERROR"), JOptionPane.ERROR_MESSAGE);
	}
	
	public static void showVersionError(File file, DocumentVersionException e)
	{
		String msg;
		// Too-old is checked before too-new, and anything else gets the unsupported-type text; all
		// three patterns get the file name as {0} and e.version as {1}.
		if(e.isBelowMin())
		{
			msg = B3DClient.getString("ParkettstudioClient.error.formatTooOld");
		}
		else if(e.isAboveMax())
		{
			msg = B3DClient.getString("ParkettstudioClient.error.formatTooNew");
		}
		else
		{
			msg = B3DClient.getString("ParkettstudioClient.error.unsupported_xml_type");
		}

		String message = MessageFormat.format(msg, new Object[]{file.getName(), e.version});

		JOptionPane.showMessageDialog(getFrame(), message, getString("ERROR"), JOptionPane.ERROR_MESSAGE);
	}

	public static void showUnsupportedXml(File file)
	{
		String message = MessageFormat.format(B3DClient.getString("ParkettstudioClient.error.unsupported_xml_type"), new Object[]{file.getName()});
		JOptionPane.showMessageDialog(getFrame(), message, getString("ERROR"), JOptionPane.ERROR_MESSAGE);
	}

	public static void showNoOptiAufmassXml(File file)
	{
		String message = MessageFormat.format(B3DClient.getString("ParkettstudioClient.error.no_OptiAufmass_xml_type"), new Object[]{file.getName()});
		JOptionPane.showMessageDialog(getFrame(), message, getString("ERROR"), JOptionPane.ERROR_MESSAGE);
	}


    public static void showHttpStatusError(String folder, StatusLine line)
    {
		URL url = null;
		String file = "";
		try
		{
			url = new URL(folder);
			file = url.getPath();
			int index = file.lastIndexOf('/');
			if(index != -1)
			{
				file = file.substring(index + 1);
			}
		}
		catch (MalformedURLException e)
		{
			//do nothing
		}

        String errorMessage;
        // A null status line maps to -1, which falls into default; only 404 has its own text.
        switch(line != null ? line.getStatusCode() : -1)
        {
            case 404:
			{
				errorMessage = getString("HTTP.status.404");
                break;
			}
            default:
			{
				errorMessage = getString("HTTP.status.other");
                break;
			}
        }

		// Placeholders are {0} host, {1} file name, {2} status code ("-1" without a line) and {3}
		// reason phrase.
		String msg = MessageFormat.format(
				errorMessage,
				new Object[]
				{
					url != null ? url.getHost() : "", 
					file, 
					line != null ? Integer.toString(line.getStatusCode()) : "-1", 
					line != null ? line.getReasonPhrase() : ""
				});

		JOptionPane.showMessageDialog(getFrame(), msg, getString("ERROR"), JOptionPane.ERROR_MESSAGE);

    }

	public static void showHttpIoError(String folder, IOException e)
    {
		URL url = null;
		String file = "";
		try
		{
			url = new URL(folder);
			file = url.getPath();
			int index = file.lastIndexOf('/');
			if(index != -1)
			{
				file = file.substring(index + 1);
			}
		}
		catch (MalformedURLException e2)
		{
			//do nothing
		}

		String errorMessage;

		// The order of checks matters: connect failures win first. A SocketException gets the
		// socket text only when its message contains one of the two phrases; otherwise it falls
		// through to the general I/O text.
		if((e instanceof UnknownHostException)
				|| (e instanceof ConnectException)
				|| (e instanceof ConnectTimeoutException))
		{
			errorMessage = getString("HTTP.connect_exceptions");
		}
		else if((e instanceof SocketException) 
				&& (e.getMessage() != null) 
				&& (e.getMessage().contains("Socket closed") || e.getMessage().contains("Connection reset")))
		{
			errorMessage = getString("HTTP.socket_exception");
		}
		else if(e instanceof HttpException)
		{
			errorMessage = getString("HTTP.general_http_exception");
		}
		else
		{
			errorMessage = getString("HTTP.general_io_exception");
		}

		// e must not be null here, since its localized message fills {2} after host {0} and file
		// {1}.
		String msg = MessageFormat.format(
				errorMessage,
				new Object[]
				{
					url != null ? url.getHost() : "", 
					file, 					
					e.getLocalizedMessage()
				});

		JOptionPane.showMessageDialog(getFrame(), msg, getString("ERROR"), JOptionPane.ERROR_MESSAGE);

    }

	/**
	 * Display a message dialog whose message is formatted as a table.
	 * Corresponds to JOptionPane.showMessageDialog() which uses modal dialog implmented via JOptionPane.
	 */
	public static void showTableDialog(Component parentComponent, String before, MessageLog messageLog, String after, String title, int messageType)
	{
		// Column 0 holds the before label in row 0, the table in row 1 and the after label in row
		// 2; only the table row has weights, so it takes all extra space when the dialog is
		// resized.
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints g = new GridBagConstraints();

		g.gridx = 0; g.gridy = 0;
		g.insets.top = 4;
		g.fill = GridBagConstraints.BOTH;
		g.anchor = GridBagConstraints.WEST;

		if(before != null && before.length() > 0)
			panel.add(new JLabel(before), g);
		
		// The table is built from a new Vector filled from the log's messages.
		Vector messages = new Vector(messageLog.messages);
		MessageTable mt = new MessageTable(messages);
		mt.packColumns();
		JTable table = mt.table;
		
		JScrollPane scrollPane = new JScrollPane(table);
		// The viewport is sized to the whole table plus a margin, so a 300x120 table asks for
		// 320x130.
		Dimension desired = table.getPreferredSize();
		desired.width += 20;
		desired.height += 10;
		
		//Set the grid size to the desired content size:
		table.setPreferredScrollableViewportSize(desired);
		//Add a background to the viewport:
		scrollPane.getViewport().setBackground(table.getBackground());	
		
		g.gridy++;
		g.weightx = 1;
		g.weighty = 1;
		panel.add(scrollPane, g);

		g.gridy++;
		g.weightx = 0;
		g.weighty = 0;
		if(after != null && after.length() > 0)
			panel.add(new JLabel(after), g);
		
		showMessageDialog(parentComponent, panel, title, messageType);
	}
	
	/**
	 * A variant of JOptionPane.showMessageDialog() whose dialog is resizable.
	 */
	private static void showMessageDialog(Component parentComponent, Object message, String title, int messageType)
	{
		// DEFAULT_OPTION with no option array gives a single OK button.
		JOptionPane pane = new JOptionPane(message, messageType, JOptionPane.DEFAULT_OPTION, null, null, null);
		pane.setInitialValue(null);
		// Without a parent, orientation comes from JOptionPane's shared root frame.
		pane.setComponentOrientation(((parentComponent == null) ? JOptionPane.getRootFrame() : parentComponent).getComponentOrientation());

		JDialog dialog = pane.createDialog(parentComponent, title);
		// Unlike JOptionPane.showMessageDialog, the dialog can be resized; setVisible blocks until
		// the modal dialog closes, and then dispose releases it.
		dialog.setResizable(true);
		pane.selectInitialValue();
		dialog.setVisible(true);
		dialog.dispose();	

	}
}

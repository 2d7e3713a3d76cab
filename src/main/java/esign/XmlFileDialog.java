/*
 * Shows a modal dialog that lists the .xml files in one directory by their base names and lets the
 * user rename or delete the selected file. The constructor builds the widgets, wires the
 * listeners, fills the list from disk and then shows the dialog. Rename and delete are enabled
 * only while a list entry is selected. After a button action, the list is rebuilt from the
 * directory, so it reflects what is on disk.
 */
package esign;

import com.belretra.generic_client.B3DClient;
import com.belretra.util.ApplicationConfig;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A dialog used to manage the XML files used for dynamic menus.
 */
public final class XmlFileDialog extends JDialog implements ActionListener, ListSelectionListener
{
	private String titleKey;
	private String directory;

	private JButton closeButton;
	private JButton deleteButton;
	private JButton renameButton;

	private JList fileList;
	private DefaultListModel listModel;


	/**
	 * Creates a new dialog.
	 * @param frame an application frame for the dialog to run dependend on
	 * @param titleKey a key identifier for the title of the dialog
	 * @param directory the directory path of which the files are managed
	 */
	public XmlFileDialog(Frame frame, String titleKey, String directory)
	{
		// The title is looked up under the given key with ".title" appended, and true makes the
		// dialog modal.
		super(frame, B3DClient.getString(titleKey + ".title"), true);

		this.titleKey = titleKey;
		this.directory = directory;

		// buildLayout must run first, because initialize registers listeners on the buttons it
		// creates and refreshList fills its listModel.
		buildLayout();
		initialize();
		pack();
		AwtUtilities.centerOnParent(this);
		setResizable(false);
		// The dialog is modal, so this call blocks until the dialog is disposed, and the
		// constructor returns only after that.
		show();
	}

	private void initialize()
	{
		closeButton.addActionListener(this);
		deleteButton.addActionListener(this);
		renameButton.addActionListener(this);

		refreshList();
	}

	private static String getString(String key)
	{
		return ApplicationConfig.getLocalizedString(key);
	}

	private void buildLayout()
	{
		closeButton = new JButton(getString("CLOSE"));
		deleteButton = new JButton(getString("DELETE"));
		renameButton = new JButton(getString("DynamicMenuDialog.rename"));

		// Both buttons start disabled; refreshList then selects the first entry, which fires
		// valueChanged and enables them.
		deleteButton.setEnabled(false);
		renameButton.setEnabled(false);

		listModel = new DefaultListModel();
		fileList = new JList(listModel);
		fileList.setVisibleRowCount(10);
		fileList.addListSelectionListener(this);
		fileList.setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrollPane = new JScrollPane(fileList);

		JPanel mainPanel = new JPanel();
		mainPanel.setBorder(new EmptyBorder(7, 7, 7, 7));
		mainPanel.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 1;
		c.gridy = 1;
		c.insets.top = 5;
		c.insets.right = 10;
		c.insets.bottom = 5;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 3;
		mainPanel.add(scrollPane, c);
		c.gridwidth = 1;

		c.gridy++;
		c.gridx = 1;
		mainPanel.add(closeButton, c);
		c.gridx++;
		mainPanel.add(renameButton, c);
		c.gridx++;
		mainPanel.add(deleteButton, c);

		getContentPane().add(mainPanel);
	}

	private void refreshList()
	{
		// Clearing the model also clears the selection, which disables the buttons until an entry
		// is selected again below.
		listModel.removeAllElements();
		File dir = new File(directory);
		// mkdir creates only the last missing directory level; list returns null if the path is
		// still not a readable directory, which is treated as empty.
		if (!dir.exists())
			dir.mkdir();
		String[] files = dir.list();
		if (files == null)
			files = new String[0];
		for (int i = 0; i < files.length; i++)
		{
			// only insert files ending with .xml
			if (!files[i].endsWith(".xml"))
				continue;
			// The check above is case-sensitive, so "A.XML" is skipped, and lastIndexOf removes
			// only the final suffix: "a.xml.xml" is shown as "a.xml".
			int index = files[i].lastIndexOf(".xml");
			listModel.addElement(files[i].substring(0, index));
		}
		if (listModel.size() > 0)
			fileList.setSelectedIndex(0);
	}

	/**
	 * Called whenever the value of the selection changes.
	 * @param e the event that characterizes the change.
	 */
	public final void valueChanged(ListSelectionEvent e)
	{
		boolean enabled = fileList.getSelectedIndex() >= 0;
		deleteButton.setEnabled(enabled);
		renameButton.setEnabled(enabled);
	}

	/**
	 * Invoked when an action occurs.
	 * @param e the event which occured
	 */
	public final void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		if (src == closeButton)
			dispose();

		if (src == deleteButton)
		{
			String[] options = new String[2];
			options[0] = XmlFileDialog.getString("YES");
			options[1] = XmlFileDialog.getString("NO");

			int answer = JOptionPane.showOptionDialog(
					B3DClient.application.mainFrame,
					getString("DynamicMenuDialog.delete.question"),
					getString("WARNING"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					null,
					options,
					options[0]);

			// OK_OPTION has the same value as YES_OPTION, index 0, which is the YES button;
			// closing the prompt gives CLOSED_OPTION, so nothing is deleted.
			if (answer == JOptionPane.OK_OPTION)
			{
				String file = (String)fileList.getSelectedValue();
				// The path is rebuilt from the shown base name by adding the directory, a
				// separator and ".xml" again.
				File f = new File(directory + File.separator + file + ".xml");
				f.delete();
			}
		}

		if (src == renameButton)
		{
			String oldName = (String)fileList.getSelectedValue();
			File f = new File(directory + File.separator + oldName + ".xml");
			String newName = JOptionPane.showInputDialog(
					B3DClient.application.mainFrame,
					getString("DynamicMenuDialog.question.text"),
					oldName);
			// Cancelling the input dialog gives null and returns before the list is refreshed.
			if (newName == null)
				return;
			f.renameTo(new File(directory + File.separator + newName + ".xml"));
		}

		// Reached after delete, rename, or when the delete prompt is declined.
		refreshList();
	}
}

/*
 * Edits one Texture in a modal dialog: its name, a preview image path, a list of image file paths,
 * and one value per property of the current tree. refresh copies the texture into the fields
 * through loadFromTexture. OK copies them back with saveToTexture and sets accepted; Cancel or
 * closing the window leaves the texture untouched with accepted false. Chosen files are kept as
 * the path Utilities.getSubpath gives against a database directory, or as an absolute path when it
 * returns null. Absolute paths count as not imported until the Import button copies them through
 * TextureImporter. Each edit reruns validateInputs and updateButtons, so the error panels and
 * button states follow the fields.
 */
package com.belretra.assortment.dialog;

import com.belretra.assortment.Texture;
import com.belretra.assortment.TextureDatabase;
import com.belretra.assortment.TextureImporter;
import com.belretra.assortment.TextureTree;
import com.belretra.assortment.editor.ComboBoxCellEditor;
import com.belretra.assortment.model.AssortmentTableModel;
import com.belretra.assortment.model.KeyValueModel;
import com.belretra.util.FileExtensionFilter;
import com.belretra.util.Log;
import com.belretra.util.Utilities;

import esign.MessageLog;
import esign.ProgressDialog;
import esign.ProgressMonitor;
import esign.SceneVisitor;
import esign.BaseDialog2;
import esign.ErrorMessagePanel;
import esign.MessageTable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The dialog is its own listener for OK/Cancel, name edits, preview-field focus and list
 * selection. The remaining buttons use the anonymous listeners held in the fields below.
 */
public class EditTextureDialog
	extends BaseDialog2
	implements ActionListener, DocumentListener, FocusListener, ListSelectionListener
{
	private JTextField nameField;
	private JLabel previewLabel;
	private JTextField previewField;
	private JButton browseButton;
	private JList imageList;
	private DefaultListModel imageListModel;
	private JButton addButton;
	private JButton removeButton;
	private JButton displayButton;
	private JButton overviewButton;
	private JButton importButton;
	private PropertiesTable propertiesTable;
	private JButton okButton;
	private JButton cancelButton;
	
	/**
	 * Opens the chooser on the current preview file resolved against previewDirectory, or on that
	 * directory itself when the field is empty.
	 */
	private ActionListener browseAction = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			String str = previewField.getText();
			File rootDir = new File(TextureDatabase.getInstance().previewDirectory);
			String prevFile = null;
			if (str != null) prevFile = str.toString();

			String sdstr = null;
			if (prevFile != null && !prevFile.equals("")) sdstr = rootDir.getAbsolutePath()+File.separator+prevFile;
			else sdstr = rootDir.getAbsolutePath();

			JFileChooser fc = new JFileChooser(sdstr);
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fc.addChoosableFileFilter(createImageFileFilter());
	
			int returnVal = fc.showOpenDialog(EditTextureDialog.this);
	
			if (returnVal == JFileChooser.APPROVE_OPTION) 
			{
				// A result of null from getSubpath keeps the absolute path, which validateInputs
				// then reports as not imported and which enables the Import button.
				String path = Utilities.getSubpath(rootDir,fc.getSelectedFile());
				if (path == null) path = fc.getSelectedFile().getAbsolutePath();
				previewField.setText(path);
				refreshPreviewFromField();
			}
		}
	};

	/**
	 * Opens a multi-selection chooser on the selected entry resolved against fullSizeDirectory.
	 * Every chosen file is appended with no check against existing entries, so choosing a file
	 * twice lists it twice.
	 */
	private ActionListener addAction = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			Object ovalue = imageList.getSelectedValue();
			File rootDir = new File(TextureDatabase.getInstance().fullSizeDirectory);
			String prevFile = null;
			if (ovalue != null) prevFile = ovalue.toString();

			String sdstr = null;
			if (prevFile != null && !prevFile.equals("")) sdstr = rootDir.getAbsolutePath()+File.separator+prevFile;
			else sdstr = rootDir.getAbsolutePath();

			JFileChooser fc = new JFileChooser(sdstr);
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fc.setMultiSelectionEnabled(true);
			fc.addChoosableFileFilter(createImageFileFilter());
	
			int returnVal = fc.showOpenDialog(EditTextureDialog.this);
	
			if (returnVal == JFileChooser.APPROVE_OPTION) 
			{
				File[] files = fc.getSelectedFiles();
				for (int i = 0; i < files.length; i++)
				{
					String path = Utilities.getSubpath(rootDir,files[i]);
					if (path == null) path = files[i].getAbsolutePath();
					imageListModel.addElement(path);
				}
				
				validateInputs();
				updateButtons();
			}
		}
	};

	private ActionListener removeAction = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			int[] ixs = imageList.getSelectedIndices();
			// Removes from the highest index down so earlier removals do not shift indices still
			// pending; with selection {2,3}, removing 3 then 2 hits both, whereas ascending order
			// would remove 2 and then the former entry 4.
			for (int i = ixs.length-1; i >= 0; i--)
			{
				int ix = ixs[i];
				imageListModel.remove(ix);
			}
			
			validateInputs();
			updateButtons();
		}
	};
	
	private ActionListener displayAction = new ActionListener()
	{
		// A failing open is only passed to Log.d; no message reaches the user.
		public static void openFile(File file)
		{
			try
			{
				Utilities.openDocument(file.getPath());
			}
			catch (IOException io)
			{
				Log.d(io);
			}
		}

		// Also run with a null event by a double-click on the list, so the event is never read.
		// Relative entries resolve against fullSizeDirectory, and a missing file shows an error
		// dialog and stops.
		public void actionPerformed(ActionEvent e)
		{
			Object ovalue = imageList.getSelectedValue();
			if (ovalue == null) return;
			
			File file = new File((String)ovalue);
			
			if (! file.isAbsolute()) file = new File(TextureDatabase.getInstance().fullSizeDirectory,(String)ovalue);
			
			if (!file.exists()) 
			{
				String msg = MessageFormat.format(getString("EditTextureDialog.error.file_not_found"),new Object[] {file.getAbsolutePath()});
				JOptionPane.showMessageDialog(EditTextureDialog.this,msg,getString("ERROR"),JOptionPane.ERROR_MESSAGE);
				return;
			}

			// Files accepted by Texture.isO2cFile go to Utilities.openDocument; all others open in
			// the dialog's own image viewer.
			if (Texture.isO2cFile(file))
			{
				openFile(file);
			}
			else
			{
				imageViewer.loadImage(file.getPath());
			}
		}
	};

	private ActionListener overviewAction = new ActionListener()
	{
		// Passes every list entry that exists and is not accepted by isO2cFile to the viewer in
		// list order; missing files are skipped without a message.
		public void actionPerformed(ActionEvent e)
		{
			int len = imageList.getModel().getSize();
			ArrayList fileList = new ArrayList(len);
			for (int i = 0; i < len; i++)
			{
				File file = new File((String)imageList.getModel().getElementAt(i));
				if (! file.isAbsolute()) file = new File(TextureDatabase.getInstance().fullSizeDirectory,file.toString());
				if (file.exists())
				{
					if ((!Texture.isO2cFile(file))) fileList.add(file);
				}
			}
			imageViewer.loadFiles((File[])fileList.toArray(new File[fileList.size()]));
		}
	};
	
	private ActionListener importAction = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			// On a failed import the revalidation here is skipped, but importPendingFiles has
			// already run validateInputs and updateButtons itself whenever it imported anything.
			boolean ok = importPendingFiles();
			if (!ok) return;
			validateInputs();
			updateButtons();
		}
	};
	
	private ImageViewer imageViewer;
	private Texture texture;
	private AssortmentTableModel tableModel;
	/**
	 * Read by the caller once the dialog closes; only the OK button sets it to true.
	 */
	public boolean accepted;
	public ErrorMessagePanel nameError = new ErrorMessagePanel();
	public ErrorMessagePanel importError = new ErrorMessagePanel();
	/**
	 * Both panels go to updateMessages together on each validateInputs call.
	 */
	public ErrorMessagePanel validators[] = { nameError, importError };
	/**
	 * Text of the preview field when it last gained focus, compared in focusLost.
	 */
	public String previousPreviewPath;
	

	/**
	 * Modal, so the constructor's caller sees accepted only after the dialog is closed.
	 */
	public EditTextureDialog(JFrame frame, Texture texture, AssortmentTableModel tableModel)
	{
		super(frame,true);
		initialize(frame,texture,tableModel);
	}
	
	/**
	 * texture and tableModel must be set before refresh, because loadFromTexture and
	 * PropertiesTable.loadRows read both.
	 */
	public final void initialize(Window window, Texture texture, AssortmentTableModel tableModel)
	{
		this.texture = texture;
		this.tableModel = tableModel;
		
		setup();
		buildDialog();
		refresh();
				
		// The listeners are attached only after refresh has filled the fields, so loading the name
		// does not fire insertUpdate.
		nameField.getDocument().addDocumentListener(EditTextureDialog.this);
		previewField.addFocusListener(EditTextureDialog.this);
		
		this.imageViewer = new ImageViewer(this);
		
		pack();
		setSize(550,600);
		setLocationRelativeTo(window);

		// Closing the window is routed through the listener below, which clears accepted and runs
		// close so listeners and editors are released the same way as with Cancel.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			public final void windowClosing(WindowEvent e)
			{
				accepted = false;
				close();
			}
		});
	}

	@Override
	public final void setup()
	{
		setTitle(getString("EditTextureDialog.title"));
		String header = getString("EditTextureDialog.header.text");
		String description = getString("EditTextureDialog.header.description");
		setHeader(header,description,loadIcon(getString("EditTextureDialog.header.icon")),80);
	}

	@Override
	public final JComponent createContentPanel()
	{
		// One GridBagConstraints is reused row by row, so each block sets only what differs and
		// must reset what it changed; for example, insets.left is set to 10 for the browse button
		// and set back to 0 on the next row.
		JPanel panel = new JPanel(new GridBagLayout());
		// one constraints object is carried through all rows
		GridBagConstraints c = new GridBagConstraints();

		{
			// The preview image or its placeholder spans the full top row.
			c.gridx = 0; c.gridy = 0;			
			c.insets.right = 5;
			c.insets.bottom = 5;
			c.anchor = GridBagConstraints.WEST;
			previewLabel = new JLabel();
			c.gridwidth = GridBagConstraints.REMAINDER;
			panel.add(previewLabel,c);
		}
		{
			JLabel label = new JLabel(getString("EditTextureDialog.name"));
			c.gridy++;
			c.gridwidth = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets.bottom = 0;
			panel.add(label,c);
		}
		{			
			// A column count of 1 keeps the preferred width small, so the width comes from weightx
			// instead.
			nameField = new JTextField(1);
			c.gridy++;
			c.weightx = 1.;
			c.insets.bottom = 10;
			panel.add(nameField,c);
		}
		{
			c.gridx = 0;
			c.gridy++;
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.weightx = 0;
			panel.add(new JSeparator(),c);
		}
		{
			JLabel label = new JLabel(getString("EditTextureDialog.preview"));
			c.gridy++;
			c.gridwidth = 1;
			c.insets.bottom = 0;
			panel.add(label,c);
		}
		{
			previewField = new JTextField(1);
			c.gridy++;
			c.weightx = 1.;
			c.insets.bottom = 5;
			panel.add(previewField,c);
		}
		{
			browseButton = new JButton(getString("EditTextureDialog.preview.browse.text"));
			browseButton.addActionListener(browseAction);
			// gridy is not advanced, so the browse button sits at column 5 of the preview-field
			// row.
			c.gridx = 5;
			c.insets.left = 10;
			c.weightx = 0;
			panel.add(browseButton,c);
		}
		{
			JLabel label = new JLabel(getString("EditTextureDialog.images"));
			c.gridx = 0; c.gridy++;	
			c.insets.left = 0;
			c.insets.bottom = 0;
			panel.add(label,c);
		}	
		{
			imageListModel = new DefaultListModel();
			imageList = new JList(imageListModel);
			// One visible row plus the 1x1 preferred size on the scroller make the list's height
			// come from the grid rather than from its content.
			imageList.setVisibleRowCount(1);
			// Single-interval selection keeps removeAction's indices contiguous; Display acts on
			// getSelectedValue, the first selected entry.
			imageList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
			imageList.addListSelectionListener(this);
			imageList.addMouseListener(new MouseAdapter()
			{
				public final void mouseClicked(MouseEvent e)
				{
					if (SwingUtilities.isLeftMouseButton(e))
					{
						if (e.getClickCount() == 2) displayAction.actionPerformed(null);
					}
				}
			});
			JScrollPane scroller = new JScrollPane(imageList);
			{
				scroller.setPreferredSize(new Dimension(1,1));
				c.gridx = 0; 
				c.gridy++;
				c.gridwidth = 2;
				// The list spans three rows: the button column, the glue row and the Import button
				// row.
				c.gridheight = 3;
				c.fill = GridBagConstraints.BOTH;
				c.insets.bottom = 10;
				panel.add(scroller,c);
			}
			{
				JPanel pane = new JPanel(new GridBagLayout());
				c.gridx = 5;				
				c.gridwidth = 1;
				c.gridheight = 1;
				c.insets.left = 10;
				c.fill = GridBagConstraints.HORIZONTAL;
				panel.add(pane,c);

				GridBagConstraints d = new GridBagConstraints();
				d.gridx = 0; d.gridy = 0;	
				d.fill = GridBagConstraints.HORIZONTAL;
				d.insets = new Insets(0,0,2,0);

				addButton = new JButton(getString("EditTextureDialog.add.text"));
				addButton.setIcon(loadIcon(getString("EditTextureDialog.add.icon")));
				addButton.setRolloverIcon(loadIcon(getString("EditTextureDialog.add.rollovericon")));
				addButton.setHorizontalAlignment(SwingConstants.LEFT);
				addButton.addActionListener(addAction);
				pane.add(addButton,d);

				removeButton = new JButton(getString("EditTextureDialog.remove.text"));
				removeButton.setIcon(loadIcon(getString("EditTextureDialog.remove.icon")));
				removeButton.setRolloverIcon(loadIcon(getString("EditTextureDialog.remove.rollovericon")));
				removeButton.setHorizontalAlignment(SwingConstants.LEFT);
				removeButton.addActionListener(removeAction);
				d.gridy++;
				pane.add(removeButton,d);

				d.gridy++;
				pane.add(new JSeparator(),d);

				displayButton = new JButton(getString("EditTextureDialog.display.text"));
				displayButton.setHorizontalAlignment(SwingConstants.LEFT);
				displayButton.addActionListener(displayAction);
				d.gridy++;
				pane.add(displayButton,d);

				overviewButton = new JButton(getString("EditTextureDialog.overview.text"));
				overviewButton.setHorizontalAlignment(SwingConstants.LEFT);
				overviewButton.addActionListener(overviewAction);
				d.gridy++;
				pane.add(overviewButton,d);
			}

			{
				// The glue row is the middle one of the list's three rows; its weighty of 1 lets
				// the list take spare height while the buttons stay at the top and Import stays at
				// the bottom.
				c.gridy++;
				c.weighty = 1;
				panel.add(Box.createVerticalGlue(),c);
			}

			{
				importButton = new JButton(getString("EditTextureDialog.import.text"));
				importButton.setHorizontalAlignment(SwingConstants.LEFT);
				importButton.addActionListener(importAction);
				c.gridy++;
				c.weighty = 0;
				panel.add(importButton,c);
			}

			{
		 		JSeparator sep = new JSeparator();
				c.gridx = 0;  c.gridy++; c.gridwidth = GridBagConstraints.REMAINDER;
				c.insets.left = 0;
				// weighty goes back to 0 so the separator and the table rows do not also stretch.
				c.weighty = 0;
				panel.add(sep,c);
			}
			{
				propertiesTable = new PropertiesTable();
				new JScrollPane(propertiesTable);
				{
					c.gridx = 0;
					c.gridy++;
					c.gridwidth = 2;
					// The table goes into the panel itself with fill BOTH and the bottom inset of
					// 10 still carried from the list row.
					panel.add(propertiesTable,c);
				}
				
			}
		}

		return panel;
	}
	
	@Override
	public final JComponent createButtonPanel()
	{
		// OK is the root pane's default button, so Enter runs actionPerformed as if OK had been
		// clicked.
		JPanel buttonPane = new JPanel(new GridLayout(1,2,5,5));
		okButton = new JButton(getString("OK"));
		okButton.addActionListener(this);
		buttonPane.add(okButton);
		cancelButton = new JButton(getString("CANCEL"));
		cancelButton.addActionListener(this);
		buttonPane.add(cancelButton);		
		setOKButton(okButton);
		JRootPane root = this.getRootPane();
		root.setDefaultButton(okButton);
		return buttonPane;
	}

	/**
	 * With a null image the label shows a bordered text placeholder instead of an icon.
	 */
	private void setPreviewImage(Image img)
	{
		if (img != null)
		{
			previewLabel.setIcon(new ImageIcon(img));
			previewLabel.setBorder(null);
			previewLabel.setText(null);
		}
		else
		{
			previewLabel.setIcon(null);
			previewLabel.setBorder(new LineBorder(Color.black));
			previewLabel.setText(getString("EditTextureDialog.no_preview"));
		}
	}

	/**
	 * Entries are appended to imageListModel, not replaced, so this expects an empty list, as on
	 * the single refresh in initialize.
	 */
	public final void loadFromTexture()
	{
		previewField.setText(texture.previewFileName);		
		setPreviewImage(texture.getImage());
		nameField.setText(texture.id);
		ArrayList files = texture.fileNames;
		for (int i = 0; i < files.size(); i++) imageListModel.addElement(files.get(i));
		propertiesTable.loadRows();
	}

	/**
	 * Writes into the same fileNames list that loadFromTexture read, clearing it and refilling it
	 * in list order.
	 */
	public final void saveToTexture()
	{
		texture.setId(nameField.getText());
		texture.previewFileName = previewField.getText();
		ArrayList files = texture.fileNames;
		files.clear();
		for (int i = 0; i < imageListModel.getSize(); i++) files.add(imageListModel.getElementAt(i));
		propertiesTable.saveProperties(texture);
	}
	
	/**
	 * An empty name gives no_name; a texture found under the same id that is not the edited one
	 * gives duplicate_name. Finding the edited texture itself passes, so an unchanged name is
	 * valid. Any absolute path still present sets the not_imported error.
	 */
	private void validateInputs()
	{
		TextureDatabase db = TextureDatabase.getInstance();
		String name = nameField.getText();
		Texture duplicateFound = db.getTexture(name);

		if (name == null || name.equals("")) nameError.setError(getString("EditTextureDialog.error.no_name"));
		else if (duplicateFound != null && duplicateFound != texture) nameError.setError(getString("EditTextureDialog.error.duplicate_name"));
		else nameError.clear();

		int numPaths = countAbsolutePaths();
		if (numPaths > 0) importError.setError(getString("EditTextureDialog.error.not_imported"));			
		else importError.clear();			
			
		updateMessages(validators);
	}

	@Override
	public final void refresh()
	{
		loadFromTexture();

		validateInputs();
		// Clears the general message line after validation has filled the validator panels.
		setErrorMessage(null);
		
		updateButtons();
	}

	@Override
	public void close()
	{
		// Detaches the listeners and disposes the per-row combo editors and the viewer before the
		// base close.
		nameField.getDocument().removeDocumentListener(EditTextureDialog.this);
		previewField.removeFocusListener(EditTextureDialog.this);
		addButton.removeActionListener(addAction);
		removeButton.removeActionListener(removeAction);
		importButton.removeActionListener(importAction);
		propertiesTable.dispose();
		imageViewer.dispose();
		super.close();
	}

	/**
	 * Remove and Display need a selected entry, Overview needs at least one entry, and Import is
	 * enabled exactly while importError is set.
	 */
	private void updateButtons()
	{
		boolean selectEnabled = (imageList.getSelectedIndex() != -1);
		removeButton.setEnabled(selectEnabled);
		displayButton.setEnabled(selectEnabled);

		int imageCount = imageList.getModel().getSize();
		overviewButton.setEnabled(imageCount > 0);

		importButton.setEnabled(!importError.isOK());		
	}
		
	/**
	 * Counts absolute list entries plus one for an absolute preview path; two absolute images and
	 * an absolute preview give 3.
	 */
	private int countAbsolutePaths()
	{
		int count = 0;
		for (int i = 0; i < imageListModel.getSize(); i++)
		{
			File file = new File((String)imageListModel.getElementAt(i));
			if (file.isAbsolute()) count++;				
		}		
		ArrayList fileList = new ArrayList();
		File file = new File(previewField.getText());
		if (file.isAbsolute()) count++;				
		return count;
	}
	
	/**
	 * The import target is the escaped name as a relative folder, or, when the name is empty, the
	 * folder computeFolder builds from the property values. Returns true when nothing needed
	 * importing.
	 */
	private boolean importPendingFiles()
	{
		boolean isSuccess = true;

		File baseDir = null;
		String id = nameField.getText();
		if (id == null || id.length() == 0)
		{
			baseDir = propertiesTable.computeFolder();
		}
		else
		{
			id = Utilities.escapeFileName(id);
			baseDir = new File(id);
		}
				
		ArrayList fileList = new ArrayList();
		ArrayList index = new ArrayList();
		for (int i = 0; i < imageListModel.getSize(); i++)
		{
			File file = new File((String)imageListModel.getElementAt(i));
			if (file.isAbsolute())
			{
				// Each pair is {source, target}; index keeps the entry's list position. For the
				// list [a.jpg, /x/b.jpg, /y/c.jpg] that gives two pairs and index [1, 2].
				fileList.add(new File[] {file,baseDir});
				index.add(new Integer(i));
			}
		}
		ArrayList previewList = new ArrayList();
		File file = new File(previewField.getText());
		if (file.isAbsolute())
		{
			previewList.add(new File[] {file,baseDir});
		}
		
		if (fileList.size() > 0 || previewList.size() > 0)
		{
			importFiles(fileList,previewList);
			
			// After the import, element 1 of each pair is read back: null marks a failure and
			// leaves the entry absolute; any other value replaces the entry at its recorded index.
			for (int i = 0; i < fileList.size(); i++)
			{
				File[] files = (File[])fileList.get(i);
				File targetFile = files[1];
				if (targetFile == null)
				{
					isSuccess = false;
					continue;
				}
				int fileIx = ((Integer) index.get(i)).intValue();
				imageListModel.set(fileIx,targetFile.getPath());
			}
			
			if (previewList.size() > 0)
			{
				File[] files = (File[])previewList.get(0);
				File targetFile = files[1];
				// A null or directory target counts as a failure and leaves the field's text as it
				// was; the preview is refreshed either way, which also revalidates.
				if (targetFile == null || targetFile.isDirectory()) isSuccess = false;
				else previewField.setText(targetFile.getPath());						
				refreshPreviewFromField();
			}						
			else
			{
				validateInputs();
				updateButtons();
			}
		}	
		
		return isSuccess;
	}
	
	/**
	 * Runs the importer inside a modal ProgressDialog and reads msgLog once execute returns,
	 * showing any collected messages.
	 */
	private void importFiles(ArrayList importList, ArrayList importPreview)
	{
		final TextureImporter importer = new TextureImporter(importList,importPreview);

		final MessageLog msgLog = new MessageLog();
		
		ProgressDialog dlg = new ProgressDialog(this);
		dlg.setModal(true);
		dlg.execute(
			new SceneVisitor()
			{
				public final void visit(ProgressMonitor monitor)
				{
					importer.importTo(monitor,msgLog);
				}
			}
		);		
		
		if (msgLog.messages.size() > 0) showImportErrors(msgLog.messages);
	}

	private void showImportErrors(List entries)
	{
		Vector messages = new Vector(entries);
		MessageTable messageTable = new MessageTable(messages);
		messageTable.packColumns();
		JTable table = messageTable.table;
		Dimension preferredSize = table.getPreferredSize();
		// The table's size is capped at 500x400 so a long message list scrolls instead of
		// enlarging the dialog.
		if (preferredSize.width > 500) preferredSize.width = 500;
		if (preferredSize.height > 400) preferredSize.height = 400;
		table.setPreferredScrollableViewportSize(preferredSize);
		JOptionPane.showMessageDialog(this,new JScrollPane(table),getString("MESSAGE"),JOptionPane.INFORMATION_MESSAGE);
	}
	
	// EVENT METHODS

	public void valueChanged(ListSelectionEvent e)
	{
		// Selection changes only affect which buttons are enabled.
		updateButtons();
	}

	// Implementation of the ActionListener interface:
	public void actionPerformed(ActionEvent evt)
	{		
		// OK saves and then closes; Cancel closes without saving, leaving accepted false.
		Object source = evt.getSource();
		if (source == okButton)
		{
			accepted = true;
			saveToTexture();
			close();
		}
		else if (source == cancelButton)
		{
			accepted = false;
			close();
		}
	}

	// Implementation of the DocumentListener interface:
	public void changedUpdate(DocumentEvent e)
	{
	}
	
	/**
	 * changedUpdate stays empty because it reports attribute changes, which do not alter the name
	 * text.
	 */
	public void insertUpdate(DocumentEvent e)
	{
		validateInputs();
		updateButtons();
	}
	
	public void removeUpdate(DocumentEvent e)
	{
		validateInputs();
		updateButtons();
	}

	public void focusGained(FocusEvent e)
	{
		if (e.getSource() == previewField)
		{
			// Null is stored as an empty string so focusLost can call equals on it.
			previousPreviewPath = previewField.getText();
			if (previousPreviewPath == null) previousPreviewPath = "";
		}
	}

	public void focusLost(FocusEvent e)
	{
		if (e.getSource() == previewField)
		{
			// The image is reloaded only when the text changed during focus, so tabbing through
			// the field does not reload it.
			if (!previousPreviewPath.equals(previewField.getText())) refreshPreviewFromField();
		}
	}
	
	/**
	 * A throwaway Texture resolves the image through getImage, leaving the edited texture
	 * unchanged until OK.
	 */
	public final void refreshPreviewFromField()
	{
		Texture temptexture = new Texture();
		temptexture.previewFileName = previewField.getText();
		setPreviewImage(temptexture.getImage());
		validateInputs();
		updateButtons();
	}
	
	public static FileExtensionFilter createImageFileFilter()
	{
		// Used as the filter in both the preview and the image choosers.
		String[] ext = new String[] {"jpg","jpeg","tif","tiff","png","gif","bmp","o2c"};
		FileExtensionFilter filter = new FileExtensionFilter(ext);
		return filter;
	}

	/**
	 * Tries the path as given, then its subpath under fullSizeDirectory, matching how addAction
	 * stores entries. removeElement drops only the first match. Revalidation runs only when
	 * something was removed.
	 */
	public final boolean removeImage(File file)
	{
		boolean removed = imageListModel.removeElement(file.toString());

		File filesDir;
		String subpath;
	
		if (!removed)
		{
			filesDir = new File(TextureDatabase.getInstance().fullSizeDirectory);
			subpath = Utilities.getSubpath(filesDir,file);
			if (subpath != null) removed = imageListModel.removeElement(subpath);
		}

		if (removed)
		{
			validateInputs();
			updateButtons();
		}
		
		return removed;
	}

	/**
	 * One row per property name of the tree named by tableModel.treeName, with only column 1
	 * editable. The renderer and editor arrays are indexed by row. saveProperties and
	 * computeFolder map row i back to propertyNames.get(i), so the row order must stay as loadRows
	 * builds it.
	 */
	private class PropertiesTable extends JTable
	{
		public DefaultTableModel model;
		public TableCellRenderer[] renderers;
		public TableCellEditor[] editors;

		public PropertiesTable()
		{
			model = new DefaultTableModel()
			{
				public boolean isCellEditable(int row, int column)
				{
					return column == 1;
				}
			};
			setModel(model);
		}

		public final void dispose()
		{
			for (int i = 0; i < editors.length; i++)
			{
				if (editors[i] instanceof ComboBoxCellEditor) ((ComboBoxCellEditor)editors[i]).dispose();
			}
		}

		public final void loadRows()
		{
			TextureDatabase db = TextureDatabase.getInstance();
			TextureTree tree = db.findTreeByName(tableModel.treeName);
			ArrayList names = tree.propertyNames;
			renderers = new TableCellRenderer[names.size()];
			editors = new TableCellEditor[names.size()];
			Object[][] rows = new Object[names.size()][2];
			for (int i = 0; i < names.size(); i++)
			{
				String name = (String)names.get(i);
				// Each property is looked up as a column of the assortment table to borrow its
				// renderer, its editor and its display name.
				int column = tableModel.getColumnIndex(name);
				renderers[i] = tableModel.getTableColumn(column).getCellRenderer();
				editors[i] = tableModel.getTableColumn(column).getCellEditor();
				rows[i][0] = tableModel.getColumnName(column);
				Object value = texture.getProperty(name);
				if (editors[i] instanceof ComboBoxCellEditor)
				{
					// each row gets its own copy of the shared combo box editor
					KeyValueModel selected = null;
					ComboBoxCellEditor editor = ComboBoxCellEditor.copyEditor((ComboBoxCellEditor)editors[i]);
					editors[i] = editor;
					Object[] items = editor.getItems();
					for (int j = 0; j < items.length; j++)
					{
						KeyValueModel item = (KeyValueModel)items[j];
						Object itemValue = item.getValue();
						// When several items match the stored value, the last one wins; with no
						// match, the value is wrapped in a KeyValueModel with a null key so the
						// cell still shows it.
						if (itemValue != null && itemValue.equals(value)) selected = item;
					}
					if (selected == null) selected = new KeyValueModel(null,value);
					value = selected;
				}
				rows[i][1] = value;
			}
			Object[] columnNames = new Object[] {"x","y"};
			model.setDataVector(rows,columnNames);
		}

		/**
		 * Each cell in column 1 is converted through TextureTree.toPropertyValue before it is
		 * stored under the row's property name.
		 */
		public final void saveProperties(Texture target)
		{
			TextureDatabase db = TextureDatabase.getInstance();
			TextureTree tree = db.findTreeByName(tableModel.treeName);
			ArrayList names = tree.propertyNames;
			for (int i = 0; i < model.getRowCount(); i++)
			{
				String name = (String)names.get(i);
				target.setProperty(name,TextureTree.toPropertyValue(name,model.getValueAt(i,1)));
			}
		}

		/**
		 * Starts at the tree name and adds one nested folder per non-null property value in row
		 * order; tree Wood with values oak, null, dark gives Wood/oak/dark.
		 */
		public final File computeFolder()
		{
			TextureDatabase db = TextureDatabase.getInstance();
			TextureTree tree = db.findTreeByName(tableModel.treeName);
			ArrayList names = tree.propertyNames;
			File folder = new File(tableModel.treeName);
			for (int i = 0; i < model.getRowCount(); i++)
			{
				String name = (String)names.get(i);
				Object value = TextureTree.toPropertyValue(name,model.getValueAt(i,1));
				// length and width do not become part of the folder path
				if (name.equals("Laenge") || name.equals("Breite")) value = null;
				if (value != null) folder = new File(folder,value.toString());
			}
			return folder;
		}

		/**
		 * Column 1 uses that row's own editor, so each property is edited the way its assortment
		 * column is.
		 */
		public TableCellEditor getCellEditor(int row, int column)
		{
			if (column == 1) return editors[row];
			return super.getCellEditor(row,column);
		}
	}
	
}

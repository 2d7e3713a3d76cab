package esign;

import com.belretra.util.AppFolders;
import com.belretra.util.ApplicationConfig;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultFormatterFactory;

/**
 * Dialog for adding a render project (a null project) or changing one. It listens to the folder
 * and name documents so the input is revalidated on every edit.
 */
public final class EditRenderProjectDialog extends BaseDialog2 implements DocumentListener, FocusListener {
	/**
	 * Creates the dialog.
	 * @param parent The owner frame.
	 * @param project The project to edit, or null to create a new project.
	 */
	public EditRenderProjectDialog(JFrame parent, RenderProject project) {
		super(parent, true);
		this.project = project;
		// The mode is fixed here and decides which rows buildPanel creates and which checks
		// validateInput runs.
		this.mode = (project == null) ? EditRenderProjectDialog.EDIT_ADD : EditRenderProjectDialog.EDIT_CHANGE;
	} //... EditRenderProjectDialog()
	
	/** One of two modes representing edit mode, adding or modifying a project. */
	private int mode;
	private static final int EDIT_ADD = 1;
	private static final int EDIT_CHANGE = 2;
	
	/** The project to edit, null if in the process of creating a new project. */
	public RenderProject project;
	
	private JTextField folderField;
	private JButton browseButton;
	private JTextField nameField;
	private JTextField descriptionField;
	private JSpinner pixelSamplesSpinner;
	private JSpinner shadingRateSpinner;
	private JTextArea templateArea;
	
	private ActionListener browseListener = new ActionListener() {
		/**
		 * Lets the user choose the project folder.
		 */
		@Override
		public final void actionPerformed(ActionEvent ev) {
			String folder = getFolderField(EditRenderProjectDialog.this).getText();
			// An empty field counts as no folder, so the fallbacks below apply.
			if (folder.length() == 0) folder = null;
			
			if (folder == null) {
				String recentFolders = ApplicationConfig.getProperty("LastVisitedMRU.RenderProject");
				if (recentFolders != null) {
					// Starts from the parent of the last visited render project path, if one is
					// stored.
					folder = (new File(recentFolders)).getParent();
				}
			}
			
			// The code base is used only while AppFolders is uninitialized. Otherwise a null
			// folder opens the chooser at its default directory.
			if (folder == null && !AppFolders.isInitialized()) {
				folder = ApplicationConfig.instance.getCodeBase().getFile();
			}
			
			JFileChooser chooser = new JFileChooser(folder);
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (chooser.showOpenDialog(EditRenderProjectDialog.this) == JFileChooser.APPROVE_OPTION) {
				File f = chooser.getSelectedFile();
				if (f != null) {
					getFolderField(EditRenderProjectDialog.this).setText(f.getPath());
					onFolderChanged();
				}
			}
		}
	};
	
	//------------------------------------------------------------------------// Error messages
	
	public ErrorMessagePanel folderValidator = new ErrorMessagePanel();
	public ErrorMessagePanel nameValidator = new ErrorMessagePanel();
	public ErrorMessagePanel[] validators = new ErrorMessagePanel[] {
		folderValidator,
		nameValidator,
	};
	
	//------------------------------------------------------------------------// BaseDialog implementation
	
	/**
	 * Returns the minimal size that this dialog should have.
	 * @return The minimal size that this dialog should have.
	 */
	@Override
	public final Dimension getMinimalSize() {
		// Only grows the current size, never shrinks it: 700x400 becomes 700x600.
		Dimension size = getSize();
		if (size.width < 550) size.width = 550;
		if (size.height < 600) size.height = 600;
		return size;
	} //... getMinimalSize()
	
	@Override
	public final void setup() {
		setTitle(
			(mode == EditRenderProjectDialog.EDIT_CHANGE)
				? getString("EditRenderProjectDialog.changeProject.title")
				: getString("EditRenderProjectDialog.addProject.title")
		);
		
		setHeader(
			getString("EditRenderProjectDialog.header.text"),
			getString("EditRenderProjectDialog.header.description"),
			loadIcon(getString("EditRenderProjectDialog.header.icon")),
			80
		);
	}
	@Override
	public final JComponent buildPanel() {
		JPanel panel = new JPanel();
		String columnSpec = "pref, 3dlu, fill:pref:grow";
		// Only add mode gets the gap and the extra column for the browse button.
		if (mode == EditRenderProjectDialog.EDIT_ADD) columnSpec += ", 6dlu, pref";
		FormLayout layout = new FormLayout(columnSpec);
		
		DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
		CellConstraints cc = new CellConstraints();
		
		// folder
		folderField = new JTextField(1);
		// The folder row and its listener exist only in add mode. In change mode folderField is
		// still created, because populateFields and initialize use it.
		if (mode == EditRenderProjectDialog.EDIT_ADD) {
			folderField.getDocument().addDocumentListener(this);
			builder.append(
				getString("EditRenderProjectDialog.folder"),
				folderField
			);
			browseButton = new JButton(getString("EditRenderProjectDialog.folder.browse.text"));
			browseButton.addActionListener(browseListener);
			builder.append(browseButton);
			builder.appendSeparator();
			builder.nextLine();
		}
		
		// name
		nameField = new JTextField();
		nameField.getDocument().addDocumentListener(this);
		// The true argument ends the row after the field.
		builder.append(getString("EditRenderProjectDialog.name"), nameField, true);
		
		// description
		descriptionField = new JTextField();
		builder.append(
			getString("EditRenderProjectDialog.description"),
			descriptionField,
			true
		);
		
		builder.appendSeparator();
		builder.nextLine();
		
		// pixel samples
		pixelSamplesSpinner = createSpinner(new SpinnerNumberModel(1, 1, 100000, 1) {
			/** The state of the value. */
			private boolean valid = true;
			
			/**
			 * Returns the model's current value.
			 * The value is <code>null</code> to indicate that none is set.
			 * @return The <code>value</code> or null.
			 */
			@Override
			public final Object getValue() {
				return (valid ? super.getValue() : null);
			}
			
			/**
			 * Sets the model's current value.
			 * A null value marks the value as unset and notifies the
			 * listeners once.
			 * @param value The value to set.
			 */
			@Override
			public final void setValue(Object value) {
				// SpinnerNumberModel rejects null with an IllegalArgumentException, so null is
				// kept as a flag instead.
				if (value != null) {
					valid = true;
					super.setValue(value);
				} else {
					// Listeners are told only when the value turns from set to unset, not on
					// repeated nulls.
					if (valid) {
						valid = false;
						fireStateChanged();
					}
				}
			}
		});
		builder.append(
			getString("EditRenderProjectDialog.pixelSamples"),
			pixelSamplesSpinner,
			true
		);
		
		// shading rate
		shadingRateSpinner = createSpinner(new SpinnerNumberModel(1d, 0d, 100000d, 0.1d) {
			/** The state of the value. */
			private boolean valid = true;
			
			/**
			 * Returns the model's current value.
			 * The value is <code>null</code> to indicate that none is set.
			 * @return The <code>value</code> or null.
			 */
			@Override
			public final Object getValue() {
				return (valid ? super.getValue() : null);
			}
			
			/**
			 * Sets the model's current value.
			 * A null value marks the value as unset and notifies the
			 * listeners once.
			 * @param value The value to set.
			 */
			@Override
			public final void setValue(Object value) {
				if (value != null) {
					valid = true;
					super.setValue(value);
				} else {
					if (valid) {
						valid = false;
						fireStateChanged();
					}
				}
			}
		});
		builder.append(
			getString("EditRenderProjectDialog.shadingRate"),
			shadingRateSpinner,
			true
		);
		
		// template code
		templateArea = new JTextArea();
		JScrollPane scroller = new JScrollPane(templateArea);
		builder.append(getString("EditRenderProjectDialog.templateCode"));
		// The growing row takes the spare height. The scroller spans the label's row and this row
		// (height 2).
		builder.appendRow(new RowSpec("0:grow"));
		builder.add(
			scroller,
			cc.xywh(builder.getColumn(), builder.getRow(), 1, 2, "fill, fill")
		);
		
		return panel;
	} //... buildPanel()
	
	/**
	 * Folder is checked only in add mode: it must be non-empty and exist, and a plain file also
	 * passes. A name of only spaces passes the name check.
	 */
	private void validateInput() {
		// folder
		if (mode != EditRenderProjectDialog.EDIT_CHANGE) {
			File folder = null;
			String value = folderField.getText();
			if (value != null && value.length() > 0) {
				folder = new File(value);
			}
			
			// folder missing?
			if (folder == null || !folder.exists()) {
				// The message shows the raw text, which may be empty.
				folderValidator.setError(
					MessageFormat.format(
						getString("EditRenderProjectDialog.error.file_not_found"),
						new Object[] { value }
					)
				);
			} else folderValidator.clear();
		}
		
		// name
		String name = nameField.getText();
		// name must not be empty
		if (name == null || name.equals("")) {
			nameValidator.setError(getString("EditRenderProjectDialog.error.no_name"));
		} else nameValidator.clear();
		
		updateErrors(validators);
	} //... validateInput()
	
	/**
	 * Fills the fields from the project and validates the input.
	 */
	@Override
	public final void initialize() {
		// Even with a null project, this puts both spinners into the unset state.
		populateFields(project);
		
		if (mode == EditRenderProjectDialog.EDIT_ADD) {
		} else if (mode == EditRenderProjectDialog.EDIT_CHANGE) {
			folderField.setEnabled(false);
		}
		
		// initial input validation
		validateInput();
		// A new project starts with empty fields, so the message from this first check is cleared.
		// The validators keep their errors.
		if (mode != EditRenderProjectDialog.EDIT_CHANGE) {
			setErrorMessage(null);
		}
	} //... initialize()
	
	/**
	 * Writes the data of this dialog into the project, creating the
	 * project first when a new one is being added.
	 */
	@Override
	public final void save() {
		if (project == null) {
			// create project file
			File folder = new File(folderField.getText());
			// The new project's file is always project.xml inside the typed folder. The folder is
			// not checked again here.
			File projectFile = new File(folder, "project.xml");
			project = new RenderProject(projectFile);
		}
		// Name, description and commands of the project are replaced, not merged.
		writeFields(project);
		super.save();
	} //... save()
	
	
	
	//------------------------------------------------------------------------// project -> GUI
	
	private void populateFields(RenderProject project) {
		if (project != null) {
			folderField.setText(project.folder.getPath());
			nameField.setText(project.name);
			descriptionField.setText(project.description);
			
			// extract "PixelSamples" and "ShadingRate" from project commands
			List project_commands = new ArrayList();
			// The copy turns null commands into an empty list.
			if (project.commands != null) project_commands.addAll(project.commands);
			
			String valueString;
			
			// get pixel samples
			valueString = project.findCommandValue(project_commands, "PixelSamples");
			if (valueString != null) {
				// split away everything after the first space, if there is any
				valueString = valueString.trim();
				// Only the first number counts: "4 4" gives "4". It is parsed as a double and
				// truncated, so "2.7" gives 2.
				int indexOfSpace = valueString.indexOf(' ');
				if (indexOfSpace != -1) {
					valueString = valueString.substring(0, indexOfSpace);
				}
				
				// set parsed value
				Double valueObject;
				Integer valueInteger = null;
				try {
					valueObject = new Double(valueString);
					valueInteger = valueObject.intValue();
				} catch (NumberFormatException nfex) { // was not a number
				}
				// Unparsable text leaves valueInteger null, so the spinner shows empty.
				pixelSamplesSpinner.setValue(valueInteger);
			} else { // PixelSamples command not found
				pixelSamplesSpinner.setValue(null);
			}
			
			// get shading rate
			valueString = project.findCommandValue(project_commands, "ShadingRate");
			if (valueString != null) {
				// set parsed value
				valueString = valueString.trim();
				Double valueObject = null;
				try {
					// The whole trimmed value must be one number: "0.5" works, "0.5 1" leaves the
					// spinner empty.
					valueObject = new Double(valueString);
				} catch (NumberFormatException nfex) { // was not a number
				}
				shadingRateSpinner.setValue(valueObject);
			} else { // ShadingRate command not found
				shadingRateSpinner.setValue(null);
			}
			
			// put project commands in "template code" control
			StringWriter writer = new StringWriter();
			PrintWriter printer = new PrintWriter(writer);
			Iterator i = project_commands.iterator();
			while (i.hasNext()) {
				String command = (String)i.next();
				// A line break is written only once the buffer holds text. Leading empty commands
				// therefore leave no blank lines, and there is no trailing newline.
				if (writer.getBuffer().length() > 0) {
					printer.println();
				}
				printer.print(command);
			}
			printer.close();
			
			templateArea.setText(writer.toString());
		} else {
			pixelSamplesSpinner.setValue(null);
			shadingRateSpinner.setValue(null);
		}
	} //... populateFields()
	
	private void writeFields(RenderProject project) {
		// Empty text is stored as null.
		project.name = emptyToNull(nameField.getText());
		project.description = emptyToNull(descriptionField.getText());
		
		List commands = new ArrayList();
		
		// add pixel samples
		Object valuePixelSamples = pixelSamplesSpinner.getValue();
		if (valuePixelSamples != null) {
			// The sample count is written twice, e.g. 4 gives "PixelSamples 4 4". populateFields
			// reads back only the first.
			commands.add("PixelSamples " + valuePixelSamples + " " + valuePixelSamples);
		}
		
		// add shading rate
		Object valueShadingRate = shadingRateSpinner.getValue();
		if (valueShadingRate != null) {
			// Written with Double.toString, e.g. "ShadingRate 1.0".
			commands.add("ShadingRate " + valueShadingRate);
		}
		
		// add template code
		String text = templateArea.getText();
		// Command order is PixelSamples, then ShadingRate, then the template lines.
		if (text != null) {
			try {
				BufferedReader reader = new BufferedReader(new StringReader(text));
				int lines = 0;
				String line;
				while ((line = reader.readLine()) != null) {
					String command = line.trim();
					// Only a blank first line is dropped. Later blank lines, including a second
					// leading one, are kept as empty commands. Every line is trimmed.
					if (lines > 0 || command.length() > 0) {
						commands.add(command);
					}
					lines++;
				}
				reader.close();
			} catch (IOException ioex) {
			}
		}
		
		project.commands = commands;
	} //... writeFields()
	
	
	
	//------------------------------------------------------------------------// Utility methods
	
	/**
	 * Returns null if str is an empty string.
	 */
	private static String emptyToNull(String str) {
		// Null passes through unchanged.
		if (str != null && str.length() == 0) return null;
		return str;
	} //... emptyToNull()
	
	//------------------------------------------------------------------------// DocumentListener implementation
	
	/**
	 * Attribute changes need no validation.
	 *
	 * @param e the document event
	 */
	@Override
	public final void changedUpdate(DocumentEvent e) {
	} //... changedUpdate()
	
	/**
	 * Gives notification that there was an insert into the document.  The
	 * range given by the DocumentEvent bounds the freshly inserted region.
	 *
	 * @param e the document event
	 */
	@Override
	public final void insertUpdate(DocumentEvent e) {
		// Each keystroke in the folder or name field revalidates.
		validateInput();
	} //... insertUpdate()
	
	/**
	 * Gives notification that a portion of the document has been
	 * removed.  The range is given in terms of what the view last
	 * saw (that is, before updating sticky positions).
	 *
	 * @param e the document event
	 */
	@Override
	public final void removeUpdate(DocumentEvent e) {
		validateInput();
	} //... removeUpdate()
	
	//------------------------------------------------------------------------// FocusListener implementation
	
	/** The folder field text before it had input focus. */
	public String lastFolder;
	
	/**
	 * Invoked when a component gains the keyboard focus.
	 */
	@Override
	public final void focusGained(FocusEvent evt) {
		if (evt.getSource() == folderField) {
			// Remembered so focusLost can tell whether the text really changed.
			lastFolder = folderField.getText();
			if (lastFolder == null) lastFolder = "";
		}
	} //... focusGained()
	
	/**
	 * Invoked when a component loses the keyboard focus.
	 */
	@Override
	public final void focusLost(FocusEvent evt) {
		if (evt.getSource() == folderField) {
			String folder = folderField.getText();
			// Validation runs only when the text differs from what it was on focus gain.
			if (!lastFolder.equals(folder)) onFolderChanged();
		}
	} //... focusLost()
	
	public final void onFolderChanged() {
		validateInput();
	} //... onFolderChanged()
	
	
	//------------------------------------------------------------------------// GUI creation code
	
	/**
	 * Creates a spinner whose text field shows an empty text for a null value.
	 */
	private JSpinner createSpinner(SpinnerModel model) {
		JSpinner spinner = new JSpinner(model);
		// The cast holds because both spinners use number models, whose default editor is a
		// NumberEditor.
		JSpinner.NumberEditor editor = (JSpinner.NumberEditor)spinner.getEditor();
		DefaultFormatterFactory factory = (DefaultFormatterFactory)editor.getTextField().getFormatterFactory();
		final JFormattedTextField.AbstractFormatter defaultFormatter = factory.getDefaultFormatter();
		// Wraps the existing formatter. An empty text maps to null, which marks the model unset,
		// and null shows as empty text.
		factory.setDefaultFormatter(new JFormattedTextField.AbstractFormatter() {
			@Override
			public final Object stringToValue(String string) throws ParseException {
				return ((string == null || string.length() == 0) ? null : defaultFormatter.stringToValue(string));
			}
			
			@Override
			public final String valueToString(Object value) throws ParseException {
				return (value == null ? "" : defaultFormatter.valueToString(value));
			}
		});
		return spinner;
	} //... createSpinner()
	
	//------------------------------------------------------------------------// Accessor methods
	
	/**
	 * Returns the folder field of the given dialog.
	 */
	public static JTextField getFolderField(EditRenderProjectDialog d) {
		// Static accessor used by the anonymous browse listener.
		return d.folderField;
	} //... getFolderField()
} //... EditRenderProjectDialog

/*
 * Menu action that asks the user, through a dialog, for a source file, additional files, a target
 * file, an optional item-mapping properties file and a direction, then runs the conversion inside
 * a cancelable progress dialog. The choices are kept in public fields so the next call pre-fills
 * the dialog with them. One MessageLog collects problems from loading the mappings and from the
 * conversion; it decides whether the conversion starts and what is reported at the end.
 */
package com.belretra.assortment.action;

import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.dialog.Dialogs;
import com.belretra.assortment.dialog.EdaTransformerDialog;
import com.belretra.assortment.eda.EdaTransformer;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.DefaultMessageResources;
import com.belretra.util.MessageResources;

import esign.MessageLog;
import esign.ProgressDialog;
import esign.ProgressMonitor;
import esign.SceneVisitor;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Action to transform an assortment file to an EDA file or vice versa.
 */

public class TransformEdaAction extends AbstractMenuAction {

	/** Logger. */
	private static Logger log =
			Logger.getLogger("com.belretra.assortment.action.TransformEdaAction");

	/** Last used source file. */
	public File sourceFile;

	/** Last used additional files. */
	public File[] sourceFiles;

	/** Last used target file. */
	public File outputFile;

	/** Last used properties file with item mappings. */
	public File propertiesFile;

	/** Last used transformation mode. */
	public int mode;

	/**
	 * Constructs the Transform EDA action.
	 *
	 * @param key resource key of the action
	 */
	public TransformEdaAction(String key) {
		super(key);
	}

	/** @see AbstractMenuAction#actionPerformed(ActionEvent) */
	@Override
	public void actionPerformed(ActionEvent e) {
		transform();
	}

	/**
	 * Transforms an assortment file to an EDA file or vice versa.
	 */
	public final void transform() {
		final DefaultAssortmentApp app = DefaultAssortmentApp.instance;

		EdaTransformerDialog dialog = new EdaTransformerDialog(app.frame);
		dialog.setSourceFile(this.sourceFile);
		dialog.setAdditionalFiles(this.sourceFiles);
		dialog.setTargetFile(this.outputFile);
		dialog.setItemMappingFile(this.propertiesFile);
		// The mode is an int: 0 means conversion to EDA and any other value means conversion from
		// EDA, as chosen in the task below.
		dialog.setTransformation(this.mode);
		dialog.setVisible(true);
		if (!dialog.accepted) {
			return;
		}

		final MessageLog messageLog = new MessageLog();
		final MessageResources messages =
				new DefaultMessageResources(ApplicationConfig.instance);
		final EdaTransformer transformer =
				new EdaTransformer(messageLog, messages);

		// The choices are stored before the null check below, so they are remembered even when no
		// conversion runs.
		this.sourceFile = dialog.getSourceFile();
		this.sourceFiles = dialog.getAdditionalFiles();
		this.outputFile = dialog.getTargetFile();
		this.propertiesFile = dialog.getItemMappingFile();
		final Properties properties = new Properties();

		try {
			if (this.propertiesFile != null) {
				// A load failure does not stop the method here; the recorded error makes the check
				// before running the task skip the conversion.
				properties.load(new FileInputStream(this.propertiesFile));
			}
		} catch (IOException e) {
			messageLog.addError(messages.getMessage(
					"TransformEdaAction.properties_load_error",
					this.propertiesFile));
		}

		this.mode = dialog.getTransformation();

		// Without a source or target file the method returns silently, and an error already logged
		// while loading the mappings is not shown.
		if (this.sourceFile == null || this.outputFile == null) {
			return;
		}

		final ProgressDialog progressDialog =
				new ProgressDialog(DefaultAssortmentApp.instance.frame);
		progressDialog.setCancelable(true);
		SceneVisitor task = new SceneVisitor() {

			/** @see esign.SceneVisitor#visit(esign.ProgressMonitor) */
			@Override
			public final void visit(ProgressMonitor progressMonitor) {
				try {
					// For example, mode 0 calls transformToEda, while mode 1 or 2 calls
					// transformFromEda.
					if (TransformEdaAction.this.mode == 0) {
						transformer.transformToEda(
								TransformEdaAction.this.sourceFile,
								TransformEdaAction.this.sourceFiles,
								TransformEdaAction.this.outputFile,
								properties, progressMonitor);
					} else {
						transformer.transformFromEda(
								TransformEdaAction.this.sourceFile,
								TransformEdaAction.this.sourceFiles,
								TransformEdaAction.this.outputFile,
								properties, progressMonitor);
					}
				} catch (Exception ex) {
					// Exceptions are caught here so that they end up in the message log and are
					// shown to the user after the progress dialog closes.
					log.log(Level.SEVERE, "error while transforming", ex);
					String message = ex.getLocalizedMessage();
					// Some exceptions have no message, so toString provides at least the exception
					// class name.
					if (message == null || message.length() == 0) {
						message = ex.toString();
					}
					messageLog.addError(message);
				}
			}
		};
		// Only errors block the run; when it is skipped, the logged errors are reported through
		// the check below.
		if (messageLog.getErrorMessages().size() == 0) {
			progressDialog.run(task);
		} 

		// Every logged message is shown, not only errors, unless the user cancelled the progress
		// dialog.
		if (!progressDialog.cancelled &&
				messageLog.messages.size() > 0) {
			Dialogs.showMessages(app.frame, ApplicationConfig.
					getLocalizedString("TransformEdaAction.problems"),
					messageLog, null,
					ApplicationConfig.getLocalizedString("MESSAGE"),
					1);
		}
	}
}

/*
 * Builds a PDF of the gallery's current image, with retailer letterhead data, through
 * JasperReports and opens it with the system viewer. execute checks that a gallery and an image
 * exist, then passes a retailer record and a progress monitor to printReport. printReport reads
 * the image again from the client singleton and fills a parameter map. It compiles the report
 * design only when the compiled form is missing or older, then fills the report, exports it to a
 * temporary PDF and opens it. Failures are logged rather than thrown.
 */
package com.belretra.parkettstudio.ui;

import com.belretra.generic_client.B3DClient;
import com.belretra.generic_client.actions.BaseAction;
import com.belretra.parkettstudio.ParkettstudioClient;
import com.belretra.util.AddressFormat;
import com.belretra.util.AppFolders;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.Utilities;

import esign.ProgressMonitor;
import esign.RetailerInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

public class PrintImageAction extends BaseAction {
	private static Logger log = Logger.getLogger("com.belretra.parkettstudio.ui.PrintImageAction");

	/**
	 * Uses a newline as the separator instead of the AddressFormat default of a single space, so
	 * formatted addresses span several lines.
	 */
	public AddressFormat addressFormat;

	public PrintImageAction() {
		super("Gallery.PrintImageAction");

		addressFormat = new AddressFormat();
		addressFormat.lineSeparator = "\n";
	}

	@Override
	public final void execute() {
		ParkettstudioClient client = (ParkettstudioClient) B3DClient.instance;
		Gallery gallery = client.gallery;
		if (gallery == null) {
			return;
		}

		// Without an image there is nothing to print, so the action does nothing.
		if (gallery.imagePanel.image != null) {
			printReport(new RetailerInfo(client), client.createProgressBarMonitor(true));
		}
	}

	private static String getString(String key) {
		return ApplicationConfig.getLocalizedString(key);
	}

	public final void printReport(RetailerInfo retailerInfo, ProgressMonitor monitor) {
		// Four units of work in total: one before setup, two after the report is compiled and one
		// after the PDF is exported.
		monitor.begin("", 4);
		try {
			monitor.worked(1);

			// create output file
			File tempFile = File.createTempFile("photo", ".pdf");
			// The temporary PDF is removed when the JVM exits.
			tempFile.deleteOnExit();
			String tempDocument = tempFile.getAbsolutePath();

			// initialize report parameters
			boolean printLetterhead = RetailerInfo.hasLetterhead();
			// A letterhead is printed only when the retailer has one and the License.enable_pl
			// property reads "true"; a missing property gives false through Boolean.valueOf.
			if (!Boolean.valueOf(ApplicationConfig.getProperty("License.enable_pl")).booleanValue()) {
				printLetterhead = false;
			}
			HashMap parameters = new HashMap();
			parameters.put("PRINT_LETTERHEAD", new Boolean(printLetterhead));
			parameters.put("RETAILER_ADDRESS", retailerInfo.getAddress(false));
			parameters.put("RETAILER_CONTACT", retailerInfo.getContact());
			parameters.put("RETAILER_LOGO", RetailerInfo.getLogo());
			BufferedImage image = ((ParkettstudioClient) B3DClient.instance).gallery.imagePanel.image;
			// Exactly one image parameter is set: an 800x600 image goes to IMAGE_LANDSCAPE, while
			// a square 600x600 image is not wider and goes to IMAGE_PORTRAIT.
			if (image.getWidth() > image.getHeight()) {
				parameters.put("IMAGE_LANDSCAPE", image);
			} else {
				parameters.put("IMAGE_PORTRAIT", image);
			}

			// compile report design if it isn't already up to date
			File design = new File("report/gallery.jrxml");
			// The source design is read relative to the working directory. The compiled file goes
			// under the common application data folder, or to the same relative path when
			// AppFolders is not initialized.
			File compiledDesign = new File(AppFolders.resolvePath(35, "report/gallery.jasper"));
			// Recompiling when the .jrxml is newer keeps an outdated compiled report from being
			// used after the design is edited.
			if (!compiledDesign.exists() || design.lastModified() > compiledDesign.lastModified()) {
				log.info("compiling report " + design);
				// create directory
				if (!compiledDesign.getParentFile().exists()) {
					compiledDesign.getParentFile().mkdirs();
				}

				JasperCompileManager.compileReportToFile(design.getPath(), compiledDesign.getPath());
			}

			monitor.worked(2);

			// fill report and show output
			JasperPrint jp = null;
			try {
				// No data source is given, so the report draws only on the parameter map.
				jp = JasperFillManager.fillReport(compiledDesign.getPath(), parameters, (JRDataSource) null);
			} catch (JRException e) {
				// Only a JRException caused by an IOException triggers one recompile and retry.
				// Any other fill error, and any failure on the retry, reaches the outer catch.
				if (!(e.getCause() instanceof IOException)) {
					throw e;
				}
				log.info("error while filling report, re-compiling report once more (cause: "
						+ e.getCause().getLocalizedMessage() + ")");

				// compile the report once more
				JasperCompileManager.compileReportToFile(design.getPath(), compiledDesign.getPath());
				jp = JasperFillManager.fillReport(compiledDesign.getPath(), parameters, (JRDataSource) null);
			}
			JasperExportManager.exportReportToPdfFile(jp, tempDocument);

			monitor.worked(1);

			try {
				Utilities.openDocument(tempDocument);
			} catch (java.io.IOException e) {
				log.log(Level.SEVERE, "can't launch acrobat reader", e);
				// If no viewer can be launched, the user sees a localized message dialog and the
				// method returns.
				JOptionPane.showMessageDialog(B3DClient.instance.frame, getString("ParkettstudioClient.acrobat.notfound.message"), getString("MESSAGE"), JOptionPane.PLAIN_MESSAGE);
				return;
			}
		} catch (Exception e) {
			// Any failure while building the report is only logged; the caller gets no exception.
			log.log(Level.SEVERE, "Can't create report", e);
		}
		monitor.done();
	}
}

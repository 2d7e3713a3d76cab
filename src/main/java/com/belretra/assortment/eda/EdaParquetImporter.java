/*
 * Imports an EDA zip archive in three stages. It merges any bundled texture database into the
 * shared TextureDatabase, marks matching manufacturers' rows as not available when the archive
 * came from the assortment application, and then runs the superclass import. Progress goes to the
 * public progress monitor, or to a new cancelable listener when that is null. The 100 steps are
 * split 80 for textures and 20 after the base import. Texture images go into the shared database's
 * preview and full size directories, and afterwards the texture column editors of every table are
 * reloaded.
 */
package com.belretra.assortment.eda;

import com.belretra.assortment.AssortmentManagerConstants;
import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.Texture;
import com.belretra.assortment.TextureDatabase;
import com.belretra.assortment.component.AbstractAssortmentTable;
import com.belretra.assortment.model.AssortmentTableColumn;
import com.belretra.assortment.model.AssortmentTableModel;
import com.belretra.assortment.model.KeyValueModel;
import com.belretra.assortment.xml.DistributedAssortmentFile;
import com.belretra.util.Utilities;

import esign.CancelableProgressListener;
import esign.ProgressMonitor;
import esign.ProgressTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.swing.JOptionPane;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Importer for EDA format.
 */
public class EdaParquetImporter extends EdaImporter
	implements AssortmentManagerConstants {

	private final static Logger logger = Logger.getLogger(EdaParquetImporter.class.getName());

	/**
	 * Callers may set this before importZip; when it is null, importZip uses a new
	 * CancelableProgressListener instead.
	 */
	public ProgressMonitor progress;

	public EdaParquetImporter() {
	}
	
	@Override
	public final DistributedAssortmentFile createImportFile() {
		final DistributedAssortmentFile dfile = super.createImportFile();
		dfile.additionalConverter = new AdditionalEdaConverters();
		return dfile;
	}

	@Override
	public final void importZip(final ZipFile zip) throws IOException, ZipException, Exception {
		ProgressMonitor monitor = progress;
		if (monitor == null) {
			monitor = new CancelableProgressListener();
		}
		importEntries(zip, monitor);
	}

	private void importEntries(ZipFile zip, ProgressMonitor monitor) throws IOException, ZipException, Exception {
		// Declares 100 steps: 80 are consumed by the texture sub-tracker, or all at once when
		// there are no textures, and the last 20 after the base import.
		monitor.onStatus("", 100);

		// load textures if available
		if (getTextureEntry() != null) {
			importTextures(zip, new ProgressTracker(monitor, 80));
			DefaultAssortmentApp.saveTextures();
		} else {
			monitor.onSteps(80);
		}

		// hack -- update color/item state if received from assortment app
		Properties props = properties;
		// Only archives whose sender_application property names the assortment app trigger the
		// not-available marking below.
		if ("com.belretra.assortment.AssortmentApp".equals(props.getProperty("sender_application"))) {
			String brand = props.getProperty("manufacturer_brand");
			if (brand == null || brand.length() == 0)
				brand = props.getProperty("manufacturer_name");
			if (brand != null)
				applyNotAvailableState(brand);
			// Further manufacturers come from keys prefixed m2_, m3_ and so on. The loop stops at
			// the first index where brand and name are both missing or empty, because brand is
			// then null; with only m2_manufacturer_brand set, the main brand and the m2 brand are
			// applied and the loop ends at m3.
			for (int i = 2; brand != null; ++i) {
				String pre = MessageFormat.format("m{0}_", Integer.toString(i));
				brand = props.getProperty(pre + "manufacturer_brand");
				if (brand == null || brand.length() == 0)
					brand = props.getProperty(pre + "manufacturer_name");
				if (brand != null && brand.length() != 0)
					applyNotAvailableState(brand);
				else
					brand = null;
			}
		}
		// The base import runs only after textures are stored and states are changed.
		super.importZip(zip);
		monitor.onSteps(20);
		monitor.done();
	}

	/**
	 * Sets State to the notAvailable key, with its localized label, in every row whose
	 * Manufacturer text equals brand exactly. Tables lacking either column are skipped.
	 */
	private void applyNotAvailableState(String brand) {
		DefaultAssortmentApp app = DefaultAssortmentApp.instance;
		AbstractAssortmentTable[] assortments = app.getTables();
		for (int n = 0; n < assortments.length; ++n) {
			AssortmentTableModel model = assortments[n].getAssortmentModel();
			int m = model.getColumnIndex("Manufacturer");
			int s = model.getColumnIndex("State");
			String notAvailable = getString("State.notAvailable");
			if (m == -1 || s == -1)
				continue;
			int rows = model.getRowCount();
			for (int i = 0; i < rows; ++i) {
				String mname = model.getValueAt(i, m).toString();
				if (brand.equals(mname)) {
					model.setValueAt(new KeyValueModel("notAvailable", notAvailable), i, s);
				}
			}
		}
	}

	/**
	 * Loads the archive's texture XML into a separate TextureDatabase and extracts each texture's
	 * files. It then updates the shared texture with the same id, or adds the texture when none
	 * exists. monitor.done runs even when there is no texture stream, and the result is always an
	 * empty Vector.
	 */
	private Vector importTextures(ZipFile zip, ProgressMonitor monitor) 
		throws ParserConfigurationException, SAXException, IOException
	{
		InputStream textures = openTextureStream(zip);
		if (textures != null) {
			TextureDatabase data = new TextureDatabase();
			data.loadFromStream(data.createXStream(), textures);
			File previewsDir = new File(TextureDatabase.getInstance().previewDirectory);
			File fullsizeDir = new File(TextureDatabase.getInstance().fullSizeDirectory);
			String previewsPrefix = data.previewDirectory + File.separator;
			String fullsizePrefix = data.fullSizeDirectory + File.separator;
			Object[] textureView = data.texturesView.toArray();
			// One progress step per texture.
			monitor.onStatus("", textureView.length);
			TextureDatabase tdb = TextureDatabase.getInstance();
			for (int i = 0; i < textureView.length; ++i) {
				Texture texture = (Texture)textureView[i];
				// a texture without preview has no preview entry
				if (texture.previewFileName != null)
					extractEntry(zip, "preview/", texture.previewFileName, previewsDir);
				for (Object fileName : texture.fileNames.toArray()) {
					extractEntry(zip, "fullsize/", fileName.toString(), fullsizeDir);
				}
				Texture original = tdb.getTexture(texture.id);
				if (original != null) {
					// An existing texture is updated in place through copyTo rather than being
					// replaced by the imported object.
					texture.copyTo(original);
					tdb.updateTexture(original);
				} else {
					tdb.addTexture(texture);
				}
				monitor.onSteps(1);
			}
			// Runs once after all textures are merged, so the table editors list the new choices.
			refreshColumnEditors();
		}
		monitor.done();
		return new Vector();
	}

	/**
	 * Locate and extract a file from a zip stream and return its file name.
	 * The file lies in the given folder of the zip, or, in older files, at its top.
	 */
	private static String extractEntry(ZipFile zip, String folder, String entryPath, File destDir)
		throws IOException
	{
		// Lookup order is folder plus path with forward slashes, then the raw path, then the path
		// with forward slashes at the top. For example, "wood\\oak.jpg" tries
		// "preview/wood/oak.jpg", then "wood\\oak.jpg", then "wood/oak.jpg".
		ZipEntry entry = zip.getEntry(folder + entryPath.replace('\\', '/'));
		if (entry == null)
			entry = zip.getEntry(entryPath);
		if (entry == null)
			entry = zip.getEntry(entryPath.replace('\\', '/')); // retry with forward slashes
		if (entry == null) {
			// not found
			return null;
		}

		InputStream file = zip.getInputStream(entry);
		File dst;
		// Where the separator is '/', backslashes become nested directories; on Windows the path
		// is kept as is.
		if (File.separatorChar != '\\') {
			entryPath = entryPath.replace('\\', File.separatorChar);
		}
		// The check below compares against destDir's canonical path plus a separator, so a sibling
		// directory whose name merely starts the same is also refused.
		dst = new File(destDir, entryPath);
		// refuse entries that would be written outside the destination directory
		if (!dst.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
			file.close();
			return null;
		}
		if (!dst.getParentFile().exists())
			dst.getParentFile().mkdirs();

		FileOutputStream fos = new FileOutputStream(dst);
		fos.write(Utilities.readAllBytes(file));
		fos.close();
		// The written file takes the zip entry's timestamp.
		dst.setLastModified(entry.getTime());
		// Only the bare file name is returned, not the full path.
		return dst.getName();
	}

	/**
	 * Refills the cell editor of each texture column in each open table from the current texture
	 * choices.
	 */
	public static void refreshColumnEditors() {
		DefaultAssortmentApp app = DefaultAssortmentApp.instance;
		AbstractAssortmentTable[] assortments = app.getTables();
		for (int t = 0; t < assortments.length; ++t) {
			AssortmentTableModel model = assortments[t].getAssortmentModel();
			Vector columns = model.getTextureColumnNames();
			for (int i = 0; i < columns.size(); ++i) {
				AssortmentTableColumn column = model.getTableColumn(model.getColumnIndex((String)columns.get(i)));
				assortments[t].loadTextureChoices(column, column.getCellEditor(), 0, 0);
			}
		}
	}

	/**
	 * Checks that the imported currency matches the currency of the assortment.
	 */
	@Override
	public final boolean checkCurrency(Properties props) {
		DefaultAssortmentApp app = DefaultAssortmentApp.instance;
		String importCurrency = props.getProperty("currency");
		// A missing currency property is accepted, and the comparison ignores case, so "eur"
		// matches "EUR"; on a mismatch the dialog shows the imported currency first.
		if (importCurrency != null && !importCurrency.equalsIgnoreCase(app.assortment.currency)) {
			Object[] params = new Object[] {importCurrency, app.assortment.currency};
			String message = MessageFormat.format(getString("EdaParquetImporter.error.differentCurrencies"), params);
			JOptionPane.showMessageDialog(app.frame, 
				message, 
				getString("ERROR"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
}

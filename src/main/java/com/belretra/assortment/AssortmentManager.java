package com.belretra.assortment;

import com.belretra.assortment.action.AbstractMenuAction;
import com.belretra.assortment.action.EditInteriorManagerAction;
import com.belretra.assortment.action.SynchronizeServerAction;
import com.belretra.assortment.component.AbstractAssortmentTable;
import com.belretra.assortment.dialog.QuestionPanel;
import com.belretra.assortment.eda.AbstractEdaExportWriter;
import com.belretra.assortment.eda.EdaExportWriter;
import com.belretra.assortment.eda.EdaParquetImporter;
import com.belretra.assortment.model.Assortment;
import com.belretra.assortment.model.AssortmentCommerceConverter;
import com.belretra.assortment.model.AssortmentTableColumn;
import com.belretra.assortment.model.TableSorter;
import com.belretra.parkettstudio.ui.Gallery;
import com.belretra.util.AppFolders;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.ApplicationConfigBuilder;
import com.belretra.util.DefaultMessageResources;
import com.thoughtworks.xstream.XStream;

import esign.ActionMenuItem;
import esign.CancelableProgressListener;
import esign.CatalogManager;
import esign.ComponentGroup;
import esign.PriceScale;
import esign.PriceScaleConverter;
import esign.ProgressDialog;
import esign.ProgressMonitor;
import esign.SceneVisitor;
import esign.SplashScreen;

import java.awt.Cursor;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.table.TableColumnModel;

public class AssortmentManager extends DefaultAssortmentApp implements AssortmentManagerConstants {

	private static Logger log = Logger.getLogger("com.belretra.assortment.AssortmentManager");

	public ApplicationConfig config;
	/**
	 * the pricescale model
	 */
	public PriceScaleModel priceScaleModel;
	/**
	 * indicates if the design importer should be enabled
	 */
	private boolean designImporterEnabled;
	/**
	 * indicates if the last write of the catalog file failed
	 */
	private boolean catalogSaveFailed;


	public AssortmentManager(ApplicationConfig config, boolean noGui) {
		this.config = config;
		this.noGui = noGui;
		initApplication();
		deferred = false;
	}

	public AssortmentManager(String[] args) {
		super(args);
	}


	@Override
	public final void initLogging() {
		super.initLogging();
		if (config == null) {
			config = new ApplicationConfig();
			new ApplicationConfigBuilder();
			ApplicationConfigBuilder.loadConfiguration(config, "ParkettstudioClient");
		}
	}

	@Override
	public final boolean isSaveOnExit() {
		return TextureDatabase.getInstance().modified;
	}

	@Override
	public final boolean confirmClose() {
		// check saving of assortment
		boolean done = true;

		if (!undoManager.isClean()) {
			int confirmUserOption = JOptionPane.showConfirmDialog(
					frame,
					Utilities.getString("CloseAction.save.confirmation"),
					Utilities.getString("MESSAGE"),
					JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE);

			// user wants to save assortment
			if (confirmUserOption == JOptionPane.YES_OPTION) {
				done = saveWithPrompts(true);
			}
				// cancel close operation
			else if (confirmUserOption == JOptionPane.CANCEL_OPTION || confirmUserOption == JOptionPane.CLOSED_OPTION) {
				done = false;
			}
		}

		return done;
	}

	@Override
	public final void exitApplication() {
		new ApplicationConfigBuilder();
		ApplicationConfigBuilder.rotateSlots(config, "config/ParkettstudioClient_user.xdat", "config/ParkettstudioClient.xdat");

		super.exitApplication();
	}

	@Override
	public final void updateTitle(File path) {

	}

	@Override
	public final List createPanelList() {
		List list = super.createPanelList();
		// create PriceScale table and column factory
		priceScaleModel = new PriceScaleModel(true);
		PriceScale defaultPriceScale = new PriceScale();
		defaultPriceScale.key = "default";
		defaultPriceScale.name = ApplicationConfig.getLocalizedString("PriceScale.default", true);
		priceScaleModel.addItem(defaultPriceScale);
		list.add(new PriceScaleColumnFactory(priceScaleModel));

		return list;
	}

	@Override
	public final boolean isTabHidden(String id) {
		// check license mode and hide Accessory and Service tables, if needed
		String enablePL;
		if (!Boolean.valueOf(enablePL = config.getPropertyM("License.enable_pl")) && ("AccessoryPanel".equalsIgnoreCase(id) || "AccessoryParquetTable".equalsIgnoreCase(id) || "ServicePanel".equalsIgnoreCase(id) || "ServiceTable".equalsIgnoreCase(id))) {
			return true;
		}
		return false;
	}

	@Override
	public final void initPanels(Assortment assortment) {
		assortment.setCurrency(ApplicationConfig.instance.getCurrency());
	}

	@Override
	public final void initWindow(SplashScreen splash) {
		super.initWindow(splash);

		boolean enabledIFN = false;

		String enableIFN;

		if ((enableIFN = config.getPropertyM("License.enable_in")) != null && "true".equalsIgnoreCase(enableIFN)) {
			enabledIFN = true;
		}

		String enablePlugin = ApplicationConfig.instance.getPropertyM("DesignImporter.pluginEnabled");

		if (enabledIFN || (enablePlugin != null && "true".equalsIgnoreCase(enablePlugin))) {
			designImporterEnabled = true;
		}
		else {
			designImporterEnabled = false;
		}

		designImporterEnabled = true;

		// check enabled ph license to enable Synchronize Server action
		String enablePH = config.getPropertyM("License.enable_ph");

		ComponentGroup root = menuManager;

		if (Boolean.valueOf(enablePH) && root != null) {
			// create menu item to server synchronization
			AbstractMenuAction action = new SynchronizeServerAction("SynchronizeServerAction");
			ActionMenuItem menuItem = new ActionMenuItem(new JMenuItem(action), action.getId());

			// insert menuItem after 'save' menuItem
			ComponentGroup menu;
			if ((menu = (ComponentGroup) root.findById("FileMenu")) != null) {
				menu.insertAfter("save.ext", menuItem);
			}
		}

		// check enabled pe license to enable Edit Interior Manager action
		String enablePE;

		if (Boolean.valueOf(enablePE = config.getPropertyM("License.enable_pe")) && root != null) {

			// create menu item to edit the interior manager
			AbstractMenuAction action = new EditInteriorManagerAction("EditInteriorManagerAction");
			ActionMenuItem menuItem = new ActionMenuItem(new JMenuItem(action), action.getId());

			// insert menuItem after 'ExtrasEnd'
			ComponentGroup menu;
			if ((menu = (ComponentGroup) root.findById("ExtrasMenu")) != null) {
				menu.insertAfter("ExtrasEnd", menuItem);
			}
		}
	}

	@Override
	public final void onReady() {

		// save commited assortment
		saveCatalog(true);
	}


	/**
	 * Creates the XStream used to read and write the catalog, with PriceScale support.
	 */
	public static XStream createStream(CatalogManager catalog) {
		XStream stream = catalog.createXStream();
		stream.alias("PriceScale", PriceScale.class);
		stream.registerConverter(new PriceScaleConverter(null, null, stream.getMapper()));
		return stream;
	}

	/**
	 * Loads the editable catalog from disk and inserts the commited assortment tables
	 * into the catalog model.
	 */
	public final boolean saveCatalog(boolean showProgressWindow) {

		// load catalog from disk
		CatalogManager catalog = new CatalogManager();
		try {
			catalog.loadFile(createStream(catalog), AppFolders.resolvePath(35, "catalog.xml.gz"));
		}
		catch (Exception x) {
			log.severe("can't load: " + x);
			return false;
		}

		// create a null-localizer to indicate empty column cells
		DefaultMessageResources localizer = new DefaultMessageResources(ApplicationConfig.instance);
		localizer.returnNull = true;

		// make sure that all components are committed
		boolean deferred = this.deferred;
		this.deferred = false;

		AbstractAssortmentTable[] tables = getTables();
		AssortmentCommerceConverter converter = new AssortmentCommerceConverter();
		boolean succeeded = converter.importTables(tables, catalog, localizer);

		undoManager.commit();
		updateColumnEditable();

		this.deferred = deferred;
		return succeeded;
	}

	/**
	 * Updates the editable state of the generatable columns of the service table.
	 */
	private void updateColumnEditable() {

		// the generatable columns must not be
		// editable, if ComputePreparation is enabled
		boolean computePreparation = Boolean.valueOf(ApplicationConfig.getProperty("Settings.ComputePreparation")).booleanValue();
		AbstractAssortmentTable paneTab;
		TableColumnModel columnModel = (paneTab = getTable("ServiceTable")).getColumnModel();
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			AssortmentTableColumn column = (AssortmentTableColumn) columnModel.getColumn(i);
			if (column.hasProperty("generatable")) {
				column.editable = !computePreparation;
			}
		}
	}

	/**
	 * Validates all tables and returns a list of rows with duplicate primary keys.
	 */
	public final Vector validateRows(boolean editPrimaryKeys) {
		// create a null-localizer to indicate empty column cells
		final DefaultMessageResources localizer = new DefaultMessageResources(ApplicationConfig.instance);
		localizer.returnNull = true;

		AbstractAssortmentTable[] tables = getTables();
		AssortmentCommerceConverter converter = new AssortmentCommerceConverter();
		return converter.findMatchingRows(editPrimaryKeys, tables, localizer);
	}

	/**
	 * Converts the current assortment tables into the editable catalog
	 * and saves it to disk. Returns the invalid rows.
	 */
	public final Vector convertAndSave(Hashtable removedNewsProductKeys) {

		// create editable catalog
		final CatalogManager catalog = new CatalogManager();

		// create a null-localizer to indicate empty column cells
		DefaultMessageResources localizer = new DefaultMessageResources(ApplicationConfig.instance);
		localizer.returnNull = true;

		AbstractAssortmentTable[] tables = getTables();
		AssortmentCommerceConverter converter = new AssortmentCommerceConverter();
		Vector invalidRows = converter.exportTables(removedNewsProductKeys, tables, catalog, localizer);

		// save catalog to disk
		catalogSaveFailed = false;
		try {
			catalog.saveFile(createStream(catalog), AppFolders.resolvePath(35, "catalog.xml.gz"));
		}
		catch (IOException x) {
			log.log(Level.SEVERE, "can't save: ", x);
			catalogSaveFailed = true;
		}

		return invalidRows;
	}

	/**
	 * Converts the current assortment table into the editable catalog,
	 * to apply a new currency.
	 */
	public final boolean applyCurrency(boolean showProgressWindow) {
		// get current assortment's currency
		String currency = assortment.currency;

		// apply the currency to the configurations
		config.setCurrency(currency);
		ApplicationConfig.instance.setCurrency(currency);

		validateRows(true);
		convertAndSave(new Hashtable());

		return true;
	}

	/**
	 * Converts the current assortment tables into the editable catalog and saves it,
	 * asking the user about duplicate primary keys and invalid rows.
	 */
	public final boolean saveWithPrompts(boolean showProgressWindow) {
		boolean done = false;
		if (showProgressWindow) {
			showWaitCursor();
		}

		try {
			// deactivate any cell editing
			cancelEditing();

			Hashtable removedNewsProductKeys = new Hashtable();
			boolean convertCatalog = true;

			// detect nonunique primary keys
			Vector rowsWithDuplicatePrimaryKeys;
			if (showProgressWindow && (rowsWithDuplicatePrimaryKeys = validateRows(false)).size() > 0) {
				showDefaultCursor();

				String message = MessageFormat.format(
						Utilities.getString("AssortmentManager.duplicate_primary_keys"),
						new Integer(rowsWithDuplicatePrimaryKeys.size()));

				int confirmUserOption = JOptionPane.showConfirmDialog(frame,
						message,
						Utilities.getString("WARNING"),
						JOptionPane.YES_NO_CANCEL_OPTION);

				// suggest changing the primary keys
				if (confirmUserOption == JOptionPane.YES_OPTION) {
					validateRows(true);
				}
				// abort the save operation
				else if (confirmUserOption == JOptionPane.CANCEL_OPTION) {
					return false;
				}
			}

			// save catalog
			String currency = assortment.currency;
			ApplicationConfig.instance.setCurrency(currency);

			// convert tables to catalog, keeping the saved one in case saving is declined
			File catalogFile = new File(AppFolders.resolvePath(35, "catalog.xml.gz"));
			byte[] savedCatalog = catalogFile.isFile() ? Files.readAllBytes(catalogFile.toPath()) : null;
			Vector invalidRows = convertAndSave(removedNewsProductKeys);
			if (catalogSaveFailed) {
				return false;
			}
			if (invalidRows.size() > 0 && showProgressWindow) {
				showDefaultCursor();

				// show rows with invalid data
				QuestionPanel panel =
						new QuestionPanel(frame,
						invalidRows,
						Utilities.getString("WARNING"),
						Utilities.getString("AssortmentManager.saveWarning"),
						Utilities.getString("AssortmentManager.invalidRows"));

				// save the catalog nevertheless
				if (!panel.answeredYes) {
					convertCatalog = false;
					if (savedCatalog != null) {
						Files.write(catalogFile.toPath(), savedCatalog);
					}
				}
			}

			// if all went ok for catalog, commit it
			if (convertCatalog) {
				if (showProgressWindow) {
					showWaitCursor();
				}

				undoManager.commit();

				config.setCurrency(currency);

				// save assortment in catalog, if invalid rows exist
				if (invalidRows.size() > 0) {
					saveCatalog(showProgressWindow);
				}
				if (showProgressWindow) {
					showDefaultCursor();
				}
				else {
					log.info(">> ...Catalog saved");
				}
				done = true;
			}

			try {
				Gallery.clearCache();
			}
			catch (IOException x) {
				log.log(Level.SEVERE, "error while clearing cache: ", x);
			}
		}
		catch (IOException x) {
			log.log(Level.SEVERE, "can't save: ", x);
		}
		finally {
			if (showProgressWindow) {
				showDefaultCursor();
			}
			if (!this.noGui) {
				updateMenuState();
			}
		}
		return done;
	}

	

	public final void resortTables() {
		AbstractAssortmentTable[] tables = getTables();

		for (int i = 0, count = tables.length; i < count; i++) {
			TableSorter model = (TableSorter) tables[i].getModel();
			model.sort();
		}
	}

	public final void importParquet(final File source) {

		ProgressDialog progressDialog = new ProgressDialog(DefaultAssortmentApp.instance.frame);
		progressDialog.setCancelable(false);

		progressDialog.run(new SceneVisitor() {
			@Override
			public final void visit(ProgressMonitor progress) {
				try {
					EdaParquetImporter importer = new EdaParquetImporter();
					importer.progress = progress;
					importer.locale = AssortmentManager.this.locale;
					importer.importFile(source);
				}
				catch (Exception x) {
					log.log(Level.SEVERE, "can't import file \"" + source + "\"", x);
				}
				finally {
					progress.done();
				}
			}
		});

		AbstractAssortmentTable[] tables = getTables();

		for (int i = 0, count = tables.length; i < count; i++) {
			TableSorter model = (TableSorter) tables[i].getModel();
			model.rebuildIndexes();
			model.fireTableDataChanged();
		}
	}

	public static boolean exportEda(File target) {

		boolean success = true;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(target);
			final EdaExportWriter edaExportWriter = new EdaExportWriter();
			AbstractEdaExportWriter model = edaExportWriter;

			edaExportWriter.write(true, true, fos, new CancelableProgressListener());
			fos.close();

			if (model.failures.size() > 0) {
				success = false;
				target.delete();
			}
		}
		catch (IOException x) {
			log.log(Level.SEVERE, "can't export to file \"" + target + '"', x);
			try {
				if (fos != null) {
					fos.close();
				}
			}
			catch (IOException y) {
			}
			success = false;
		}

		return success;
	}

	@Override
	public final boolean isFinished() {
		return false;
	}

	/**
	 * @return <code>true</code>, if this version of AssortmentManager includes the DesignImporter
	 */
	@Override
	public final boolean isAllowed() {
		return designImporterEnabled;
	}

	public final void showWaitCursor() {
		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public final void showDefaultCursor() {
		frame.setCursor(Cursor.getDefaultCursor());
	}


	public static void main(String[] args) {
		new AssortmentManager(args);
	}
}

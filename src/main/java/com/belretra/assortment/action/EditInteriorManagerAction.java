/*
 * Lets the user edit interior items against the assortment table. actionPerformed gets an
 * InteriorManager from loadInterior and builds an ItemModel over the first table with
 * createItemManager. It then opens the dialog and saves the manager only when the dialog was not
 * canceled. Each constructor first runs mergeResourceBundle, which copies missing localisation
 * keys from the application's bundle. importInteriorFiles is a separate static entry point that
 * reads catalog files into a given manager and returns the identifiers of the items they declare.
 */
package com.belretra.assortment.action;

import com.belretra.assortment.AssortmentManager;
import com.belretra.assortment.AssortmentTableProductItemManager;
import com.belretra.assortment.AssortmentTableProductItemManager.PropertyMapper;
import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.Texture;
import com.belretra.assortment.TextureDatabase;
import com.belretra.assortment.component.AbstractAssortmentTable;
import com.belretra.assortment.dialog.InteriorManagerDialog;
import com.belretra.assortment.model.AssortmentTableModel;
import com.belretra.assortment.model.KeyValueModel;
import com.belretra.util.AppFolders;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.DefaultMessageResources;
import com.belretra.util.IMarker;
import com.belretra.util.LocaleProperties;

import esign.CancelableProgressListener;
import esign.Identifier;
import esign.InteriorCatalogReader;
import esign.InteriorManager;
import esign.ItemModel;
import esign.MessageLog;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EditInteriorManagerAction extends AbstractMenuAction {

    private static Logger log = Logger.getLogger("com.belretra.assortment.action.EditInteriorManagerAction");

    public EditInteriorManagerAction() {
        mergeResourceBundle();
    }

    public EditInteriorManagerAction(String key) {
        super(key);
        mergeResourceBundle();
    }

    /**
     * Only keys missing from the shared localisation are copied, so existing entries keep their
     * values. Keys starting with "About.info." are never copied. For example, with source {A, B,
     * About.info.x} and target {A}, only B is added.
     */
    public static void mergeResourceBundle() {
        final AssortmentManager app = (AssortmentManager) AssortmentManager.instance;
        final Properties source = app.config.getResourceBundle();
        final Properties target = ApplicationConfig.instance.getLocalisation();
        for (Iterator it = source.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            if (!target.containsKey(entry.getKey()) && !((String) entry.getKey()).startsWith("About.info.")) {
                target.put(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        final DefaultAssortmentApp app = DefaultAssortmentApp.instance;
        // Assumes at least one table exists, because index 0 is taken without a check.
        final AbstractAssortmentTable table = app.getTables()[0];
        final InteriorManager interiorManager = loadInterior(app);
        // A null manager means loading failed and the error has already been logged, so no dialog
        // opens.
        if (interiorManager == null) {
            return;
        }
        final TextureDatabase textures = app.textures;
        final ItemModel items = createItemManager(table);

        final InteriorManagerDialog dialog = new InteriorManagerDialog(app.frame, interiorManager, textures, items, null, null);
        dialog.open();

        // A failed save is only logged; the user sees nothing.
        if (!dialog.hasBeenCanceled()) {
            try {
                interiorManager.save();
            }
            catch (IOException e) {
                log.log(Level.SEVERE, "error saving interior", e);
            }
        }
    }

    /**
     * Each PropertyMapper turns one table row into one property value. The item-code column index
     * is resolved once and captured by the "key" mapper, while the other mappers look up their
     * column on every call. A "Laenge" or "Breite" cell that is null throws NullPointerException,
     * and a cell of another type fails the cast.
     */
    public final ItemModel createItemManager(AbstractAssortmentTable table) {
        final AssortmentTableModel tableModel = table.getAssortmentModel();
        final int itemCodeColumn = tableModel.getColumnIndex("ArtikelnummerIntern");
        final int nameColumn = tableModel.getColumnIndex("Beschreibung");
        final HashMap map = new HashMap();
        // the interior items name their product by its key
        map.put("key", new PropertyMapper() {
            @Override
            final public Object mapValue(AssortmentTableModel model, int row) {
                return model.getValueAt(row, itemCodeColumn);
            }
        });
        map.put("length", new PropertyMapper() {
            @Override
            final public Object mapValue(AssortmentTableModel model, int row) {
                KeyValueModel kvm = (KeyValueModel) model.getValueAt(row, model.getColumnIndex("Laenge"));
                return kvm.toString();
            }
        });
        map.put("width", new PropertyMapper() {
            @Override
            final public Object mapValue(AssortmentTableModel model, int row) {
                KeyValueModel kvm = (KeyValueModel) model.getValueAt(row, model.getColumnIndex("Breite"));
                return kvm.toString();
            }
        });
        map.put("texture", new PropertyMapper() {
            @Override
            final public Object mapValue(AssortmentTableModel model, int row) {
                Texture texture = (Texture) model.getValueAt(row, model.getColumnIndex("Textur"));
                return texture.id;
            }
        });
        // The item-code and name column indices are passed along with the mapper table, so the
        // model can identify and name each row.
        return new AssortmentTableProductItemManager(table, itemCodeColumn, nameColumn, map);
    }

    /**
     * Always returns a new manager unless an exception occurs. If load returns false, the empty
     * manager is returned without names applied. Any exception, including one from applyNames, is
     * logged and yields null.
     */
    public final InteriorManager loadInterior(DefaultAssortmentApp app) {
        final InteriorManager interiorManager = new InteriorManager();
        final AbstractAssortmentTable table = app.getTables()[0];
        try {
            final boolean loaded = interiorManager.load();
            if (loaded) {
                final LocaleProperties properties = ((AssortmentManager) app).config.getResourceBundle();
                interiorManager.applyNames(properties);
                // Pattern names are applied with a second, freshly built item model over the first
                // table.
                interiorManager.applyPatternNames(properties, createItemManager(table));
            }
        }
        catch (Exception e) {
            log.log(Level.SEVERE, "error loading interior", e);
            return null;
        }
        return interiorManager;
    }

    /**
     * Never returns null: a null or empty array yields an empty list. Each file is handled on its
     * own, so an open, import or close failure is logged and the loop goes on to the next file.
     */
    public static ArrayList importInteriorFiles(InteriorManager interiorManager, File[] files) {
        final CancelableProgressListener listener = new CancelableProgressListener();
        // This local log hides the static logger, which is why the loop writes to
        // EditInteriorManagerAction.log. The one MessageLog is passed to every reader.
        final MessageLog log = new MessageLog();
        final DefaultMessageResources messages = new DefaultMessageResources(ApplicationConfig.instance);
        final ArrayList interiorItems = new ArrayList();
        final Identifier category = new Identifier("interior");

        if (files == null || files.length == 0) {
            return interiorItems;
        }

        for (int i = 0; i < files.length; i++) {
            final File file = files[i];
            InteriorCatalogReader reader = null;
            try {
                reader = new InteriorCatalogReader(file, log, messages);
                // The reader's folder is set only when AppFolders has been initialized; otherwise
                // the reader keeps its own value.
                if (AppFolders.isInitialized()) {
                    reader.folder = new File(AppFolders.getFolder(35));
                }
            }
            catch (IOException e) {
                EditInteriorManagerAction.log.log(Level.SEVERE, "Exception while opening file '" + file + "'", e);
            }
            if (reader != null) {
                boolean isInterior;
                // On a failed manifest check nothing is imported, and only the first marker's
                // "message" attribute is logged.
                if (!(isInterior = reader.isInterior())) {
                    List markers = log.messages;
                    if (markers.size() > 0) {
                        IMarker marker = (IMarker) markers.get(0);
                        Object msg = marker.getAttribute("message");
                        EditInteriorManagerAction.log.log(Level.SEVERE, "invalid manifest for file '" + file + "': " + msg);
                    }
                }
                else {
                    try {
                        reader.readInterior(listener, interiorManager, category);
                    }
                    catch (IOException e) {
                        EditInteriorManagerAction.log.log(Level.SEVERE, "Exception while importing file '" + file + "'", e);
                    }
                }
                // Close runs whether the import succeeded, failed, or was skipped by the manifest
                // check.
                try {
                    reader.close();
                }
                catch (IOException e) {
                    EditInteriorManagerAction.log.log(Level.SEVERE, "Exception while closing file '" + file + "'", e);
                }

                // Identifiers are read after close from every opened reader, whatever the manifest
                // check returned. A null array adds nothing. For example, files declaring 2 and 3
                // items give a list of 5 in file order.
                Identifier[] items;
                if ((items = reader.interiorItems) != null) {
                    interiorItems.addAll(Arrays.asList(items));
                }
            }
        }
        return interiorItems;
    }
}

/*
 * Imports one or more EDA or zip files chosen by the user, running an EdaParquetImporter for each
 * file under a cancelable progress dialog. The chooser starts in the last import directory, and
 * that directory is saved again from the first chosen file. Afterwards, every table's sorter
 * rebuilds its indexes and fires a data change, the undo history is discarded, and the menus are
 * updated. app.deferred is held false for the whole run and restored at the end.
 */
package com.belretra.assortment.action;

import com.belretra.assortment.AssortmentConstants;
import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.component.AbstractAssortmentTable;
import com.belretra.assortment.eda.EdaConstants;
import com.belretra.assortment.eda.EdaParquetImporter;
import com.belretra.assortment.model.TableSorter;
import com.belretra.util.AppFolders;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.FileExtensionFilter;

import esign.ProgressDialog;
import esign.ProgressMonitor;
import esign.ProgressTracker;
import esign.SceneVisitor;
import esign.UndoHistory;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class EdaImportAction extends AbstractMenuAction implements AssortmentConstants, EdaConstants {
    private static Logger log = Logger.getLogger("com.belretra.assortment.action.EdaImportAction");

    public EdaImportAction(String key) {
        super(key);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Ends any cell edit in progress before the import changes the data.
        DefaultAssortmentApp.instance.cancelEditing();
        importFiles();
    }

    public final void importFiles() {
        boolean immediate;

        final DefaultAssortmentApp app = DefaultAssortmentApp.instance;
        // The old value is kept in immediate and restored on the last line, also when the chooser
        // is dismissed.
        immediate = app.deferred;
        app.deferred = false;

        String currentDir = ApplicationConfig.getProperty("LastVisitedMRU.ImportExport");
        // A remembered directory that no longer exists is ignored.
        if (currentDir != null) {
            File f = new File(currentDir);
            if (!f.exists()) {
                currentDir = null;
            }
        }

        // With no usable remembered directory and AppFolders not initialized, the chooser starts
        // at the code base location; otherwise a null path lets JFileChooser use its default
        // directory.
        if (currentDir == null && !AppFolders.isInitialized()) {
            currentDir = ApplicationConfig.instance.getCodeBase().getFile();
        }
        final JFileChooser fc = new JFileChooser(currentDir);
        fc.setDialogTitle(getString(getId() + ".text"));
        fc.addChoosableFileFilter(new FileExtensionFilter(new String[]{"eda", "zip"}, getString(getId() + "." + "eda" + "Files")));

        fc.setMultiSelectionEnabled(true);

        final int rc = fc.showOpenDialog(app.frame);
        if (rc == JFileChooser.APPROVE_OPTION) {
            final File[] files = fc.getSelectedFiles();

            ApplicationConfig.setProperty("LastVisitedMRU.ImportExport", files[0].getParent());

            final ProgressDialog dialog = new ProgressDialog(app.frame);
            dialog.setCancelable(true);

            dialog.execute(new SceneVisitor() {
                @Override
                final public void visit(ProgressMonitor monitor) {
                    // Each file gets 20 progress units, so 3 files give a total of 60, and each
                    // importer reports through a tracker over its own 20 units.
                    monitor.start("", files.length * 20);
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        monitor.onTitle(file.getName());
                        try {
                            EdaParquetImporter importer = new EdaParquetImporter();
                            importer.progress = new ProgressTracker(monitor, 20);
                            importer.locale = app.locale;
                            importer.importFile(file);
                        }
                        catch (Exception e) {
                            log.log(Level.SEVERE, "error while importing " + file, e);
                            String s = getString("EdaImporter.warnings.occurs") + "\n" + e;
                            JOptionPane.showMessageDialog(app.frame, s, getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        // Cancel is checked after each file and stops the remaining ones.
                        if (monitor.isCanceled()) {
                            return;
                        }
                    }
                }
            });

            final AbstractAssortmentTable[] allTables = app.getTables();
            for (int i = 0; i < allTables.length; i++) {
                // Each table's model is cast to TableSorter, so the refresh reaches the sorter
                // that the views read.
                final TableSorter sorter = (TableSorter) allTables[i].getModel();
                sorter.rebuildIndexes();
                sorter.fireTableDataChanged();
            }

            UndoHistory undoManager = app.undoManager;
            // Edits recorded before the import can no longer be undone.
            undoManager.discardAllEdits();
            if (undoManager.hasEdits()) {
                undoManager.commit();
            }
        }

        app.updateMenuState();
        app.deferred = immediate;
    }
}

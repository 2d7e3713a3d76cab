/*
 * Integration tests drive one AssortmentManager window through its tables, dialogs and undo
 * manager, and check what ends up in catalog.xml.gz, the interior catalog, Datanorm text and a
 * WebDAV folder. The application is built once and kept in a static field, so an edit one test
 * leaves in a table is seen by the tests after it; several tests empty rows or undo for that
 * reason. Tests that write the catalog first copy its bytes and write them back in finally, then
 * call saveCatalog(true). Modal dialogs are answered by Swing Timers that look for the open
 * window, because the call that opens them blocks inside invokeAndWait.
 */
package com.belretra.assortment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.belretra.assortment.action.EditInteriorManagerAction;
import com.belretra.assortment.action.EditPriceScalesAction;
import com.belretra.assortment.component.AbstractAssortmentTable;
import com.belretra.assortment.datanorm.DatanormFileFilter;
import com.belretra.assortment.datanorm.DatanormParquetExportWriter;
import com.belretra.assortment.dialog.EditTextureDialog;
import com.belretra.assortment.dialog.ExportDialog;
import com.belretra.assortment.dialog.ExportPropertiesDialog;
import com.belretra.assortment.dialog.InteriorManagerDialog;
import com.belretra.assortment.dialog.PriceScaleDialog;
import com.belretra.assortment.dialog.QuestionPanel;
import com.belretra.assortment.dialog.SearchReplaceDialog;
import com.belretra.assortment.dialog.SynchronizeServerDialog;
import com.belretra.assortment.dialog.TableFilterDialog;
import com.belretra.assortment.dialog.TableSortDialog;
import com.belretra.assortment.editor.ComboBoxCellEditor;
import com.belretra.assortment.model.TableSorter;
import com.belretra.util.ApplicationConfig;

import esign.CatalogManager;
import esign.Identifier;
import esign.InteriorManager;
import esign.PriceScale;
import esign.Product2;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.MutableComboBoxModel;
import javax.swing.text.JTextComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * AssortmentManager started in app/ with config/AssortmentManager.*: loading and saving the catalog, price scale undo.
 */
class AssortmentManagerTest
{
  /**
   * Shared by every test; null when start() skipped the class.
   */
  static AssortmentManager app;

  @BeforeAll
  static void start()
  {
    // A failed assumption in @BeforeAll skips all tests of the class instead of failing them.
    assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
    app = new AssortmentManager(new String[0]);
  }

  /**
   * Loads a catalog into a fresh CatalogManager and writes it back as UTF-8 text, so two versions
   * of the gzip file are compared by content rather than by compressed bytes.
   */
  static String content(File file) throws Exception
  {
    CatalogManager catalog = new CatalogManager();
    // Loading and saving each get their own stream from createStream, built for that catalog.
    catalog.loadFile(AssortmentManager.createStream(catalog), file.getPath());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    catalog.saveStream(AssortmentManager.createStream(catalog), out);
    return out.toString("UTF-8");
  }

  @Test
  void loadsTheShippedCatalogAndSavesItBackUnchanged() throws Exception
  {
    // Makes sure the round trip below compares a catalog that has rows.
    assertTrue(app.getTables()[0].getAssortmentModel().getRowCount() > 0);
    File file = new File("catalog.xml.gz");
    // Kept so finally can restore the file that convertAndSave overwrites.
    byte[] shipped = Files.readAllBytes(file.toPath());
    try
    {
      String before = content(file);
      // Runs on the event thread; an empty result means the save produced no warnings.
      SwingUtilities.invokeAndWait(() -> assertEquals(0, app.convertAndSave(new Hashtable()).size()));
      // Compared after re-serialising, so only a change of content fails, not a change in the gzip
      // bytes.
      assertEquals(before, content(file));
    }
    finally
    {
      // Runs even when an assertion fails, so later tests start from the shipped file.
      Files.write(file.toPath(), shipped);
    }
  }

  /** Types a text into a cell through the cell's editor, as a user does. */
  static void type(AbstractAssortmentTable table, int row, String column, String text)
  {
    // Looks the column up by its identifier; getColumnIndex throws IllegalArgumentException when
    // no column has it.
    int col = table.getColumnModel().getColumnIndex(column);
    // Goes through the cell editor so the text is parsed as user input is, e.g. a decimal comma.
    table.editCellAt(row, col);
    Component editor = table.getEditorComponent();
    // A combo editor takes its text in its own text field; any other editor must be a text
    // component or the cast throws.
    if (editor instanceof JComboBox)
      editor = ((JComboBox)editor).getEditor().getEditorComponent();
    ((JTextComponent)editor).setText(text);
    // Commits the text to the model; without it the value would stay in the editor.
    table.getCellEditor().stopCellEditing();
  }

  static Object cell(AbstractAssortmentTable table, int row, String column)
  {
    // Reads the value the table shows, with the view column index found by identifier.
    return table.getValueAt(row, table.getColumnModel().getColumnIndex(column));
  }

  static void removeChoice(AbstractAssortmentTable table, String column, String text)
  {
    // Assumes the column's editor is a ComboBoxCellEditor with a mutable model; otherwise a cast
    // throws.
    ComboBoxCellEditor editor = (ComboBoxCellEditor)table.getColumnModel().getColumn(table.getColumnModel().getColumnIndex(column)).getCellEditor();
    // Matches choices by their toString, so a typed string and a loaded object with the same text
    // are both removed.
    for (Object item : editor.getItems())
      if (item.toString().equals(text))
        ((MutableComboBoxModel)editor.getModel()).removeElement(item);
  }

  /** The dialogs of the menus find their texts; OK in the export settings ends its undo group. */
  @Test
  void theMenuDialogsOpenWithTheirTexts() throws Exception
  {
    // The dialogs are Swing components, so they are built on the event thread.
    SwingUtilities.invokeAndWait(() -> {
      // Both are assigned before any dialog is built, so a dialog that reads the shared instance
      // or the focused table finds this app.
      DefaultAssortmentApp.instance = app;
      app.focusedTable = app.getTables()[0];
      new SearchReplaceDialog(app.frame, true).dispose();
      new TableSortDialog(app.frame).dispose();
      new TableFilterDialog(app.frame).dispose();
      new ExportDialog(app.frame).dispose();
      // The texture comes from the TextureDatabase singleton by its key "oak".
      new EditTextureDialog(app.frame, TextureDatabase.getInstance().getTexture("oak"), app.focusedTable.getAssortmentModel()).dispose();
      assertEquals("Datpreis-Dateien (DATPREIS.nnn)", new DatanormFileFilter("Datpreis").getDescription());
      assertEquals("m\u00b2", Utilities.getString("Abrechnungseinheit.qm"));
      ExportPropertiesDialog settings = new ExportPropertiesDialog(app.frame);
      // The OK button is recognised by the class name of its action listener.
      findButton(settings.getContentPane(), "ExportPropertiesDialog").doClick();
      // Level 0 shows that the click closed the undo group the dialog had opened.
      assertEquals(0, app.undoManager.getUpdateLevel());
      assertTrue(app.undoManager.getUndoPresentationName().endsWith("Exporteinstellungen"));
      // Reverts the settings edit so later tests see the settings unchanged.
      app.undoManager.undo();
    });
  }

  /** A price typed with a decimal comma; the item number and the laying price fill the columns computed from them. */
  @Test
  void typedValuesFillTheComputedColumns() throws Exception
  {
    SwingUtilities.invokeAndWait(() -> {
      AbstractAssortmentTable parquet = app.getTable("MainItemParquetTable"), services = app.getTable("ServiceTable");
      type(parquet, 1, "Artikelnummer", "SP-7");
      // "29,90" must become the BigDecimal 29.90; assertEquals on BigDecimal also compares the
      // scale, so 29.9 would fail.
      type(parquet, 1, "TradePrice", "29,90");
      // The internal item number follows the item number typed just before.
      assertEquals("SP-7", cell(parquet, 1, "ArtikelnummerIntern"));
      assertEquals(new BigDecimal("29.90"), cell(parquet, 1, "TradePrice"));
      type(services, 0, "Verlegung", "25,00");
      // compareTo ignores the scale, so 0 and 0.00 both pass.
      assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal)cell(services, 0, "Vorbereitung")), "computed only with Settings.ComputeParquet");
      // Switched on for one edit and off again so the property doesn't reach later tests; with
      // 30,00 typed, Vorbereitung must become 3.00.
      ApplicationConfig.setProperty("Settings.ComputeParquet", "true");
      type(services, 0, "Verlegung", "30,00");
      ApplicationConfig.setProperty("Settings.ComputeParquet", "false");
      assertEquals(new BigDecimal("3.00"), cell(services, 0, "Vorbereitung"));
      // Empties the service table and rebuilds the sorter's indexes so the view matches the empty
      // model before the catalog is saved.
      services.getAssortmentModel().setRows(new Vector());
      ((TableSorter)services.getModel()).rebuildIndexes();
      app.saveCatalog(true);
    });
  }

  /** Datanorm and Datpreis files of all tables, a service row among them, end with their footer. */
  @Test
  void datanormExportsWriteTheServiceRows() throws Exception
  {
    SwingUtilities.invokeAndWait(() -> {
      DefaultAssortmentApp.instance = app;
      AbstractAssortmentTable services = app.getTable("ServiceTable");
      type(services, 0, "ArtikelnummerIntern", "DL-1");
      type(services, 0, "Beschreibung", "Verlegung Diele");
      type(services, 0, "Verlegung", "25,00");
      ByteArrayOutputStream articles = new ByteArrayOutputStream(), prices = new ByteArrayOutputStream();
      // Both writers send their output to memory; the first writes the new items, the second the
      // price changes.
      new DatanormParquetExportWriter().writeAllNewItems(false, articles);
      new DatanormParquetExportWriter().writeAllPriceChanges(false, prices);
      // The rows are cleared before the assertions, so a failing assertion still leaves the
      // service table empty.
      services.getAssortmentModel().setRows(new Vector());
      ((TableSorter)services.getModel()).rebuildIndexes();
      // Records are separated by CRLF; the typed 25,00 appears as 2500, in hundredths.
      assertTrue(articles.toString().contains("\r\nA;N;DL-1;Verlegung Diele;;;;;2500;"), articles.toString());
      // (?s) lets .* span lines, so the whole output must end in an E record with a number
      // followed by CRLF.
      assertTrue(articles.toString().matches("(?s).*\r\nE;\\d+;\r\n"), articles.toString());
      assertTrue(prices.toString().contains("\r\nP;DL-1;;;2500;"), prices.toString());
      assertTrue(prices.toString().matches("(?s).*\r\nE;\\d+;\r\n"), prices.toString());
    });
  }

  /** Save with a length outside its row's LaengeMin..LaengeMax warns about the row. */
  @Test
  void aLengthBelowItsRangeIsWarnedAboutOnSave() throws Exception
  {
    File file = new File("catalog.xml.gz");
    // Kept because convertAndSave overwrites the file.
    byte[] shipped = Files.readAllBytes(file.toPath());
    AbstractAssortmentTable parquet = app.getTable("MainItemParquetTable");
    try
    {
      SwingUtilities.invokeAndWait(() -> {
        // LaengeMin 2500 is greater than Laenge 2200, which triggers the warning; row 0 is
        // reported as "Zeile 1".
        type(parquet, 0, "LaengeMin", "2500");
        type(parquet, 0, "LaengeMax", "3000");
        type(parquet, 0, "Laenge", "2200");
        Vector warnings = app.convertAndSave(new Hashtable());
        assertTrue(warnings.contains("Parkett: Zeile 1: LaengeMin ist gr\u00f6\u00dfer als Laenge"), warnings.toString());
      });
    }
    finally
    {
      Files.write(file.toPath(), shipped);
      // The restored file is followed by saveCatalog(true) so the tables stop holding the typed
      // lengths.
      SwingUtilities.invokeAndWait(() -> app.saveCatalog(true));
    }
  }

  /** A new product typed into the editable Produkt column and a price scale step are saved with the catalog and load back. */
  @Test
  void aNewProductAndPriceScaleSaveAndLoadBack() throws Exception
  {
    File file = new File("catalog.xml.gz");
    byte[] shipped = Files.readAllBytes(file.toPath());
    // The same object the app's price scale model holds; its factors map is changed directly.
    PriceScale scale = app.priceScaleModel.findByKey("default");
    AbstractAssortmentTable parquet = app.getTable("MainItemParquetTable");
    try
    {
      SwingUtilities.invokeAndWait(() -> {
        type(parquet, 0, "Produkt", "Stabparkett");
        // A step at quantity 10 with factor 95; below, getFactor(12) is expected to return this
        // 95.
        scale.factors.put(new BigDecimal("10"), new BigDecimal("95"));
        assertEquals(0, app.convertAndSave(new Hashtable()).size());
        // reloaded while the combo still holds the typed value
        app.saveCatalog(true);
        assertEquals("Stabparkett", cell(parquet, 0, "Produkt").toString());
        // as after a restart: the combo and the scale know nothing of them
        removeChoice(parquet, "Produkt", "Stabparkett");
        // Cleared so that, after the reload, the factor can only come from the saved file.
        scale.factors.clear();
        app.saveCatalog(true);
        assertEquals("Stabparkett", cell(parquet, 0, "Produkt").toString());
        // Identity, not equality: the loaded row must refer to the very scale object of
        // priceScaleModel.
        assertTrue(cell(parquet, 0, "PriceScale") == scale);
        assertEquals(new BigDecimal("95"), scale.getFactor(new BigDecimal("12")));
      });
    }
    finally
    {
      Files.write(file.toPath(), shipped);
      // Cleared before the shipped catalog is reloaded, so the step doesn't survive in memory.
      scale.factors.clear();
      SwingUtilities.invokeAndWait(() -> {
        removeChoice(parquet, "Produkt", "Stabparkett");
        app.saveCatalog(true);
      });
    }
  }

  /** No to saving incomplete rows leaves the saved catalog as it was. */
  @Test
  void aDeclinedSaveOfIncompleteRowsKeepsTheSavedCatalog() throws Exception
  {
    File file = new File("catalog.xml.gz");
    byte[] shipped = Files.readAllBytes(file.toPath());
    AbstractAssortmentTable parquet = app.getTable("MainItemParquetTable");
    // Every 300 ms on the event thread this looks for a showing QuestionPanel, answers NO and
    // stops; it can only act while the prompt's own event loop runs, as invokeAndWait below blocks
    // the normal one.
    Timer no = new Timer(300, e -> {
      for (Window w : Window.getWindows())
        if (w instanceof QuestionPanel && w.isShowing())
        {
          ((QuestionPanel)w).actionPerformed(new ActionEvent(w, 0, Utilities.getString("NO")));
          ((Timer)e.getSource()).stop();
        }
    });
    try
    {
      SwingUtilities.invokeAndWait(() -> {
        type(parquet, 0, "LaengeMin", "2500");
        type(parquet, 0, "LaengeMax", "3000");
        type(parquet, 0, "Laenge", "2200");
      });
      // Started after the typing, so the only question it can meet is the one raised by the save.
      no.start();
      // false means the save was declined.
      SwingUtilities.invokeAndWait(() -> assertFalse(app.saveWithPrompts(true)));
      // Compares raw bytes: nothing may have been written.
      assertArrayEquals(shipped, Files.readAllBytes(file.toPath()));
    }
    finally
    {
      // Stopped here too in case no question ever appeared.
      no.stop();
      Files.write(file.toPath(), shipped);
      SwingUtilities.invokeAndWait(() -> app.saveCatalog(true));
    }
  }

  @Test
  void aFailedCatalogWriteKeepsTheChangesUnsaved() throws Exception
  {
    File file = new File("catalog.xml.gz");
    byte[] shipped = Files.readAllBytes(file.toPath());
    AbstractAssortmentTable parquet = app.getTable("MainItemParquetTable");
    try
    {
      // An edit that makes the undo manager not clean.
      SwingUtilities.invokeAndWait(() -> type(parquet, 0, "Beschreibung", "Eiche Landhausdiele"));
      // A directory where the file belongs makes the catalog write fail.
      Files.delete(file.toPath());
      Files.createDirectory(file.toPath());
      SwingUtilities.invokeAndWait(() -> assertFalse(app.saveWithPrompts(false)));
      // After the failed write the undo manager stays not clean, so the change still counts as
      // unsaved.
      assertFalse(app.undoManager.isClean());
    }
    finally
    {
      // The empty directory must go before the file can be written back.
      Files.delete(file.toPath());
      Files.write(file.toPath(), shipped);
      SwingUtilities.invokeAndWait(() -> app.saveCatalog(true));
    }
  }

  @Test
  void theInteriorManagerSavesAnItemDroppedIntoIt() throws Exception
  {
    File file = new File("interiorcatalog.xml.gz");
    // Skipped when the file exists, since finally deletes it.
    assumeFalse(file.exists(), "keeps an existing interior catalog");
    Timer editor = new Timer(300, e -> {
      for (Window w : Window.getWindows())
        if (w instanceof InteriorManagerDialog && w.isShowing())
        {
          InteriorManagerDialog dialog = (InteriorManagerDialog)w;
          // Pastes item LD-1 from the dialog's item list and confirms; the timer stops after the
          // first dialog it handles.
          dialog.paste(new Product2[] { dialog.items.getItem(new Identifier("LD-1")) });
          dialog.okPressed();
          ((Timer)e.getSource()).stop();
        }
    });
    editor.start();
    try
    {
      // Called with a null event; returns only after the dialog has been closed by OK.
      SwingUtilities.invokeAndWait(() -> new EditInteriorManagerAction("EditInteriorManagerAction").actionPerformed(null));
      InteriorManager saved = new InteriorManager();
      // A new InteriorManager reads what the dialog saved, not what is held in memory.
      saved.load();
      assertTrue(saved.catalog.getProductTree().hasItem(new Identifier("LD-1")));
      // the synchronisation finds its product in the catalog
      CatalogManager catalog = new CatalogManager();
      catalog.load("catalog.xml.gz");
      // An empty list means every item of the interior catalog is also in the main catalog.
      assertEquals(0, saved.listMissingItems(catalog.getProductTree()).size());
    }
    finally
    {
      // Removes the interior catalog this test created.
      file.delete();
    }
  }

  @Test
  void aPriceScaleEditIsUndone() throws Exception
  {
    // Expected to start without steps, as the undo below must leave zero factors.
    PriceScale scale = app.priceScaleModel.findByKey("default");
    Timer editor = new Timer(300, e -> {
      for (Window w : Window.getWindows())
        if (w instanceof PriceScaleDialog && w.isShowing())
        {
          PriceScaleDialog dialog = (PriceScaleDialog)w;
          // The step goes into the dialog's table model, and OK applies it to the scale.
          dialog.factorModel.addRow(new Object[] { new BigDecimal("10"), new BigDecimal("95") });
          dialog.okPressed();
          ((Timer)e.getSource()).stop();
        }
    });
    editor.start();
    SwingUtilities.invokeAndWait(() -> new EditPriceScalesAction("EditPriceScalesAction").actionPerformed(null));
    assertEquals(new BigDecimal("95"), scale.getFactor(new BigDecimal("12")));
    // Undo runs on the event thread; the step it removes is the only one, so the map ends empty.
    SwingUtilities.invokeAndWait(() -> app.undoManager.undo());
    assertEquals(0, scale.factors.size());
  }

  /**
   * Depth first over nested containers; returns the first button with an action listener whose
   * class name ends with the text, or null, on which the callers' doClick throws a
   * NullPointerException.
   */
  static JButton findButton(Container container, String listener)
  {
    for (Component child : container.getComponents())
    {
      if (child instanceof JButton)
        for (Object l : ((JButton)child).getActionListeners())
          if (l.getClass().getName().endsWith(listener))
            return (JButton)child;
      JButton button = child instanceof Container ? findButton((Container)child, listener) : null;
      if (button != null)
        return button;
    }
    return null;
  }

  /** Start in the synchronisation dialog uploads the catalog data to a WebDAV server (chezdav on a free local port). */
  @Test
  void synchronisesTheCatalogWithAWebDavServer() throws Exception
  {
    // Skipped without the chezdav binary.
    assumeTrue(Files.isExecutable(Path.of("/usr/bin/chezdav")), "needs chezdav (Debian package chezdav)");
    Path root = Files.createTempDirectory("webdav");
    int port;
    // Port 0 lets the system pick a free port; the socket is closed before chezdav starts, so the
    // port is only likely to be still free.
    try (ServerSocket socket = new ServerSocket(0))
    {
      port = socket.getLocalPort();
    }
    // Output is discarded so the server never blocks on a full pipe.
    Process server = new ProcessBuilder("/usr/bin/chezdav", "--local", "--no-mdns", "-p", "" + port, "-P", root.toString())
      .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    // Kept so finally can restore the user's last server.
    String url = ApplicationConfig.getProperty("WebDAV.LastVisitedMRU");
    try
    {
      // Tries to connect up to 51 times, 100 ms apart (about 5 s); the last failure is rethrown.
      for (int i = 0; ; i++)
        try (Socket socket = new Socket("localhost", port))
        {
          break;
        }
        catch (java.io.IOException e)
        {
          if (i == 50)
            throw e;
          Thread.sleep(100);
        }
      DefaultAssortmentApp.instance = app;
      // Points the dialog at the local server.
      ApplicationConfig.setProperty("WebDAV.LastVisitedMRU", "http://localhost:" + port + "/");
      SwingUtilities.invokeAndWait(() -> {
        SynchronizeServerDialog dialog = new SynchronizeServerDialog(app.frame);
        // The start button is recognised by the listener class StartUpdateAction.
        findButton(dialog.getContentPane(), "StartUpdateAction").doClick();
        dialog.close();
      });
      // The upload lands in the folder catalog below the server root.
      Path catalog = root.resolve("catalog");
      assertArrayEquals(Files.readAllBytes(Path.of("catalog.xml.gz")), Files.readAllBytes(catalog.resolve("catalog.xml.gz")));
      assertArrayEquals(Files.readAllBytes(Path.of("x3d/Start.wrl")), Files.readAllBytes(catalog.resolve("x3d/Start.wrl")));
      assertTrue(Files.readString(catalog.resolve("ps-config.xml")).contains("EUR"));
      // The marker file is on the server but not left in the local folder.
      assertTrue(Files.exists(catalog.resolve("catalog.xml.gz_updated")));
      assertFalse(new File("catalog.xml.gz_updated").exists());
    }
    finally
    {
      server.destroy();
      ApplicationConfig.setProperty("WebDAV.LastVisitedMRU", url);
      // Removes the local config file the synchronisation leaves behind.
      new File("ps_web-config.xml").delete();
      // Deepest paths first, so each folder is empty before it is deleted.
      Files.walk(root).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
    }
  }
}

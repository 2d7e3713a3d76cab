/*
 * Runs the assortment tool's user jobs against one DefaultAssortmentApp that is started once for
 * the class; every test is skipped when there is no display. Before each test the main parquet
 * table is refilled on the event dispatch thread with rows B-2 and A-1 and the undo history is
 * cleared, so every test starts from these two rows plus the model's trailing empty row. Most
 * bodies run through onEdt, which rethrows on the test thread any exception or error raised on the
 * dispatch thread. Tests that open modal dialogs start a Swing Timer that disposes them, because
 * the call would otherwise block.
 */
package com.belretra.assortment;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.belretra.assortment.action.AboutAction;
import com.belretra.assortment.action.CopyAction;
import com.belretra.assortment.action.PasteAction;
import com.belretra.assortment.component.AbstractAssortmentTable;
import com.belretra.assortment.component.DefaultAssortmentTable;
import com.belretra.assortment.csv.CsvExportWriter;
import com.belretra.assortment.datanorm.DatanormExportWriter;
import com.belretra.assortment.dialog.SearchReplaceDialog;
import com.belretra.assortment.dialog.TableFilterDialog;
import com.belretra.assortment.eda.EdaExportWriter;
import com.belretra.assortment.eda.EdaParquetImporter;
import com.belretra.assortment.eda.EdaTransformer;
import com.belretra.assortment.model.AssortmentTableColumn;
import com.belretra.assortment.model.AssortmentTableModel;
import com.belretra.assortment.model.KeyValueModel;
import com.belretra.assortment.model.TableRow;
import com.belretra.assortment.model.TableSorter;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.DefaultMessageResources;
import com.belretra.xml.Document;
import com.belretra.xml.Element;

import esign.CancelableProgressListener;
import esign.MessageLog;
import esign.TitledDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.math.BigDecimal;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs of the assortment tool on DefaultAssortmentApp started in app/ (under a display)
 * with config/DefaultAssortmentApp.*: cell edit, paste and undo, sort, CSV, Datanorm and EDA export, EDA import.
 */
class AssortmentJobsTest
{
  /**
   * Shared by all tests, so each test restores what it changes: currency, textures, images and
   * sorter indexes.
   */
  static DefaultAssortmentApp app;
  AbstractAssortmentTable table;
  AssortmentTableModel model;
  TableSorter sorter;

  @BeforeAll
  static void start()
  {
    // Set before the application is constructed, so they are already in place when it starts up.
    System.setProperty("ApplicationConfigBuilder", "default");
    System.setProperty("ApplicationConfigBuilder.baseName", "DefaultAssortmentApp");
    // A failed assumption in BeforeAll aborts the class, so under a headless JVM every test is
    // reported as skipped, not failed.
    assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
    app = new DefaultAssortmentApp(new String[0]);
    // EUR is the baseline that edaImportRefusesOtherCurrency switches away from and restores.
    app.assortment.setCurrency("EUR");
  }

  /** Runs a job on the event dispatch thread, as the menu actions do. */
  static void onEdt(Job job) throws Exception
  {
    // One-element arrays let the lambda hand its throwable back; catching Error as well keeps
    // assertion failures as they are instead of wrapped.
    Exception[] failure = new Exception[1];
    Error[] error = new Error[1];
    SwingUtilities.invokeAndWait(() -> {
      try
      {
        job.run();
      }
      catch (Exception e)
      {
        failure[0] = e;
      }
      catch (Error e)
      {
        error[0] = e;
      }
    });
    if (failure[0] != null)
      throw failure[0];
    if (error[0] != null)
      throw error[0];
  }

  /**
   * Like Runnable but allowed to throw checked exceptions, so the job methods can declare throws
   * Exception.
   */
  interface Job
  {
    void run() throws Exception;
  }

  @BeforeEach
  void fill() throws Exception
  {
    onEdt(this::fillRows);
  }

  void fillRows() throws Exception
  {
    // Reset because the export writer reads the application through DefaultAssortmentApp.instance.
    DefaultAssortmentApp.instance = app;
    table = app.assortment.getTable("MainItemParquetTable");
    model = table.getAssortmentModel();
    // The table's model is the sorter that wraps the assortment model: view positions go through
    // sorter and raw rows through model.
    sorter = (TableSorter) table.getModel();
    // B-2 comes before A-1, so an ascending sort by item number visibly swaps them.
    String[][] rows = {{"B-2", "Buche Diele", "900"}, {"A-1", "Eiche Diele", "1200"}};
    Vector v = new Vector();
    for (int i = 0; i < rows.length; i++)
    {
      // Each row is cloned from the template so it has every column; Laenge goes through the
      // column parser, so it holds the type an edit stores, read back later as a KeyValueModel.
      TableRow row = (TableRow) model.rowTemplate.clone();
      row.setValue(rows[i][0], model.getColumnIndex("ArtikelnummerIntern"));
      row.setValue(rows[i][0], model.getColumnIndex("Artikelnummer"));
      row.setValue(rows[i][1], model.getColumnIndex("Beschreibung"));
      row.setValue(model.getTableColumn(model.getColumnIndex("Laenge")).parser.parse(rows[i][2]), model.getColumnIndex("Laenge"));
      row.setValue(new BigDecimal("20.50"), model.getColumnIndex("TradePrice"));
      v.add(row);
    }
    model.setRows(v);
    // Indexes are rebuilt after setRows and the undo history is cleared, so edits from earlier
    // tests are not among this test's undo steps.
    sorter.rebuildIndexes();
    app.undoManager.discardAllEdits();
  }

  @Test
  void editCellAndUndo() throws Exception
  {
    onEdt(this::editCellAndUndoJob);
  }

  void editCellAndUndoJob()
  {
    int col = model.getColumnIndex("Beschreibung");
    // View row 1 is A-1, since no sort is active yet.
    sorter.setValueAt("Eiche Landhausdiele", 1, col);
    assertEquals("Eiche Landhausdiele", sorter.getValueAt(1, col));
    app.undoManager.undo();
    assertEquals("Eiche Diele", sorter.getValueAt(1, col));
    // editing the new row at the end appends another empty row; undo removes it again
    sorter.setValueAt("C-3", 2, model.getColumnIndex("ArtikelnummerIntern"));
    assertEquals(4, sorter.getRowCount());
    app.undoManager.undo();
    assertEquals(3, model.getRowCount());
  }

  @Test
  void pasteTwoRowsAndUndo() throws Exception
  {
    onEdt(this::pasteTwoRowsAndUndoJob);
  }

  void pasteTwoRowsAndUndoJob()
  {
    int key = model.getColumnIndex("ArtikelnummerIntern");
    // The text parses into a 2 by 2 grid; pasting it at row 2 of the key column fills rows 2 and 3
    // across two columns, and a new empty row follows, giving 5 rows.
    String[][] values = PasteAction.parseGrid("X-1\tX-1b\nX-2\tX-2b\n", new Dimension(2, 2));
    // beginEdit and endEdit group the paste into one undo step, so a single undo removes both
    // pasted rows.
    app.undoManager.beginEdit();
    assertTrue(PasteAction.applyValues(values, new Rectangle(key, 2, 1, 1), table, false));
    app.undoManager.endEdit("paste");
    assertEquals("X-1", sorter.getValueAt(2, key));
    assertEquals("X-2b", sorter.getValueAt(3, key + 1));
    assertEquals(5, sorter.getRowCount());
    app.undoManager.undo();
    assertEquals(3, sorter.getRowCount());
    assertEquals("", sorter.getValueAt(2, key));
  }

  @Test
  void sortByColumn() throws Exception
  {
    onEdt(this::sortByColumnJob);
  }

  void sortByColumnJob()
  {
    // Ascending by item number puts A-1 first while the empty row stays last at index 2.
    sorter.setSortingColumns(new String[] {"ArtikelnummerIntern"}, new boolean[] {true});
    assertEquals("A-1", sorter.getValueAt(0, model.getColumnIndex("ArtikelnummerIntern")));
    assertEquals("", sorter.getValueAt(2, model.getColumnIndex("ArtikelnummerIntern")));
    // Sorting is an undoable edit: undo restores the order with B-2 first.
    app.undoManager.undo();
    assertEquals("B-2", sorter.getValueAt(0, model.getColumnIndex("ArtikelnummerIntern")));
  }

  @Test
  void csvExportWritesChangedRows() throws Exception
  {
    onEdt(this::csvExportWritesChangedRowsJob);
  }

  void csvExportWritesChangedRowsJob() throws Exception
  {
    // With the writer arguments used, the output is the header plus this one changed row, two CRLF
    // lines in all.
    model.setValueAt("Buche Landhausdiele", 0, model.getColumnIndex("Beschreibung"));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new CsvExportWriter().writeTable(table, false, true, out);
    String[] lines = out.toString().split("\r\n");
    assertEquals(2, lines.length);
    assertTrue(lines[0].startsWith("Manufacturer;ArtikelnummerIntern;Artikelnummer"));
    assertTrue(lines[1].contains(";\"B-2\";\"B-2\";"), lines[1]);
    assertTrue(lines[1].contains("\"Buche Landhausdiele\""), lines[1]);
  }

  @Test
  void datanormExportWritesHeaderArticlesAndFooter() throws Exception
  {
    onEdt(this::datanormExportWritesHeaderArticlesAndFooterJob);
  }

  void datanormExportWritesHeaderArticlesAndFooterJob() throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new DatanormExportWriter().writeNewItems(table, false, out);
    // Read as code page 850 with CRLF lines: four lines in all, with the V header first, the B-2
    // article line second and the E footer last.
    String[] lines = out.toString("Cp850").split("\r\n");
    assertTrue(lines[0].startsWith("V"), lines[0]);
    assertTrue(lines[lines.length - 1].startsWith("E"), lines[lines.length - 1]);
    assertTrue(lines[1].startsWith("A;N;B-2;Buche Diele;"), lines[1]);
    assertEquals(4, lines.length, out.toString("Cp850"));
  }

  @Test
  void edaExportImportsBack() throws Exception
  {
    onEdt(this::edaExportImportsBackJob);
  }

  void edaExportImportsBackJob() throws Exception
  {
    // A-1 has a texture without preview
    Texture oak = TextureDatabase.getInstance().getTexture("oak");
    // The preview name and the shipped textures.xml are saved so the finally block can undo
    // whatever the round trip changes.
    String preview = oak.previewFileName;
    Path textures = Path.of("textures/textures.xml");
    byte[] shipped = Files.readAllBytes(textures);
    File file = File.createTempFile("assortment", ".eda");
    try
    {
      // A texture without a preview name makes the export skip that image instead of failing.
      oak.previewFileName = null;
      model.setValueAt(oak, 1, model.getColumnIndex("Textur"));
      FileOutputStream out = new FileOutputStream(file);
      EdaExportWriter writer = new EdaExportWriter();
      // Unfiltered and complete, so the archive includes textures.xml and the image folders.
      writer.export(true, true, out);
      out.close();
      assertTrue(writer.messages.isEmpty(), writer.messages.toString());

      int col = model.getColumnIndex("Beschreibung");
      // Clearing leaves only the trailing empty row; after the import the two rows come back ahead
      // of a new empty row, 3 in all.
      model.setRows(new Vector());
      assertEquals(1, model.getRowCount());
      new EdaParquetImporter().importFile(file);
      assertEquals(3, model.getRowCount());
      assertEquals("Buche Diele", model.getValueAt(0, col));
      Object length = ((KeyValueModel) model.getValueAt(1, model.getColumnIndex("Laenge"))).getValue();
      // compareTo rather than equals, because BigDecimal equals also compares scale, so 1200 and
      // 1200.00 would differ.
      assertEquals(0, new BigDecimal("1200").compareTo((BigDecimal) length));
      assertEquals("oak", ((Texture) model.getValueAt(1, model.getColumnIndex("Textur"))).id);
    }
    finally
    {
      oak.previewFileName = preview;
      Files.write(textures, shipped);
      // Rows were replaced behind the sorter, so its indexes are rebuilt for later tests.
      sorter.rebuildIndexes();
      file.delete();
    }
  }

  /** A preview and a full size image of the same name both come back from an EDA file. */
  @Test
  void edaExportKeepsAPreviewAndAnImageOfTheSameName() throws Exception
  {
    onEdt(this::edaExportKeepsAPreviewAndAnImageOfTheSameNameJob);
  }

  void edaExportKeepsAPreviewAndAnImageOfTheSameNameJob() throws Exception
  {
    TextureDatabase db = TextureDatabase.getInstance();
    Texture oak = db.getTexture("oak");
    // The preview is copied under the full-size image's name, so the archive holds preview/name
    // and fullsize/name; the test passes only if the imported full-size file still has its own
    // bytes and not the preview's.
    String preview = oak.previewFileName, name = oak.fileNames.get(0).toString();
    Path image = Path.of(db.fullSizeDirectory, name), samePreview = Path.of(db.previewDirectory, name);
    byte[] full = Files.readAllBytes(image);
    Path textures = Path.of("textures/textures.xml");
    byte[] shipped = Files.readAllBytes(textures);
    File file = File.createTempFile("assortment", ".eda");
    try
    {
      Files.copy(Path.of(db.previewDirectory, preview), samePreview);
      oak.previewFileName = name;
      FileOutputStream out = new FileOutputStream(file);
      new EdaExportWriter().export(true, true, out);
      out.close();
      new EdaParquetImporter().importFile(file);
      assertArrayEquals(full, Files.readAllBytes(image));
    }
    finally
    {
      oak.previewFileName = preview;
      // Restores the image, removes the copied preview and puts back textures.xml, even when an
      // assertion fails.
      Files.write(image, full);
      Files.deleteIfExists(samePreview);
      Files.write(textures, shipped);
      sorter.rebuildIndexes();
      file.delete();
    }
  }

  /** Replace all with whole cells on (the default) leaves a cell that only holds the text; with them off it replaces that part. */
  @Test
  void replaceAllMatchesWholeCellsOnlyWhenAsked() throws Exception
  {
    // Every 300 ms, disposes any dialog that Replace all opens while leaving the search dialog
    // itself open.
    Timer closer = new Timer(300, e -> {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && !(w instanceof SearchReplaceDialog) && w.isShowing())
          w.dispose();
    });
    closer.start();
    try
    {
      onEdt(() -> {
        int col = model.getColumnIndex("Beschreibung");
        app.focusedTable = table;
        table.changeSelection(0, col, false, false);
        // With whole cells on, "Diele" does not match the cell "Eiche Diele"; with them off, the
        // substring is replaced, giving "Eiche Parkett".
        replaceAll("Diele", "Parkett", true);
        assertEquals("Eiche Diele", sorter.getValueAt(1, col));
        replaceAll("Diele", "Parkett", false);
        assertEquals("Eiche Parkett", sorter.getValueAt(1, col));
      });
    }
    finally
    {
      closer.stop();
    }
  }

  /** Search, replace and whole-cell option typed into the replace dialog, then Replace all. */
  void replaceAll(String search, String replace, boolean wholeCell)
  {
    SearchReplaceDialog dialog = new SearchReplaceDialog(app.frame, true);
    // Fields are found by position among the siblings of the first text field: 1 is search, 3 is
    // replace, 5 is the whole-cell box, so a layout change in the dialog breaks these casts.
    Component[] fields = find(dialog.getContentPane(), JTextField.class).getParent().getComponents();
    ((JTextField) fields[1]).setText(search);
    ((JTextField) fields[3]).setText(replace);
    ((JCheckBox) fields[5]).setSelected(wholeCell);
    ((JButton) find(dialog.getContentPane(), JButton.class, Utilities.getString("SearchReplaceDialog.replace.replaceAllButton.text"))).doClick();
    dialog.dispose();
  }

  @Test
  void edaImportRefusesOtherCurrency() throws Exception
  {
    // Complete is false, so only the manifest and the assortment are written; switching to CHF
    // afterwards makes the file's EUR manifest differ from the app.
    File file = File.createTempFile("assortment", ".eda");
    onEdt(() -> {
      FileOutputStream out = new FileOutputStream(file);
      new EdaExportWriter().export(true, false, out);
      out.close();
      app.assortment.setCurrency("CHF");
    });
    // the importer shows an error message: close it
    Timer closer = new Timer(500, e -> {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing())
          w.dispose();
    });
    closer.start();
    try
    {
      int rows = model.getRowCount();
      new EdaParquetImporter().importFile(file);
      // A refused import leaves the row count unchanged.
      assertEquals(rows, model.getRowCount());
    }
    finally
    {
      closer.stop();
      onEdt(() -> app.assortment.setCurrency("EUR"));
      file.delete();
    }
  }

  @Test
  void edaMergeOfTwoExportsImportsBack() throws Exception
  {
    onEdt(this::edaMergeOfTwoExportsImportsBackJob);
  }

  void edaMergeOfTwoExportsImportsBackJob() throws Exception
  {
    File first = File.createTempFile("first", ".eda"), second = File.createTempFile("second", ".eda");
    File merged = File.createTempFile("merged", ".eda");
    int key = model.getColumnIndex("ArtikelnummerIntern");
    FileOutputStream out = new FileOutputStream(first);
    new EdaExportWriter().export(true, true, out);
    out.close();
    // The second export has C-3 where the first had B-2, so the merged rows are B-2, A-1, C-3,
    // A-1.
    model.setValueAt("C-3", 0, key);
    out = new FileOutputStream(second);
    new EdaExportWriter().export(true, true, out);
    out.close();
    Properties mapping = new Properties();
    // The mapping sets A-1's Textur cell to oak in the merged file; an empty log means every
    // mapped item was found.
    mapping.setProperty("A-1", "oak");
    MessageLog log = new MessageLog();
    new EdaTransformer(log, new DefaultMessageResources(ApplicationConfig.instance))
      .transformToEda(first, new File[] {second}, merged, mapping, new CancelableProgressListener());
    assertEquals(0, log.size());

    model.setRows(new Vector());
    new EdaParquetImporter().importFile(merged);
    Vector keys = new Vector();
    for (int i = 0; i < model.getRowCount(); i++)
      keys.add(model.getValueAt(i, key));
    // The second A-1 replaces the first in place on import, leaving B-2, A-1, C-3 and the trailing
    // empty row.
    assertEquals("[B-2, A-1, C-3, ]", keys.toString());
    assertEquals("oak", ((Texture) model.getValueAt(1, model.getColumnIndex("Textur"))).id);
    // Rows were replaced by the import, so the sorter indexes are rebuilt for later tests.
    sorter.rebuildIndexes();
    first.delete();
    second.delete();
    merged.delete();
  }

  /** A column configured with the editor type WholeNumber edits whole numbers (WholeNumberCellEditor) and reads them back. */
  @Test
  void wholeNumberColumnTakesDigitsOnly() throws Exception
  {
    onEdt(() -> {
      // An in-memory Table element with the single column Paketinhalt of editor WholeNumber, so
      // that column is index 0 of the new table.
      Element element = new Document().createElement("Table"), column = element.ownerDocument.createElement("Column");
      element.setAttribute("id", "MainItemParquetTable");
      column.setAttribute("id", "Paketinhalt");
      column.setAttribute("editor", "WholeNumber");
      element.appendChild(column);
      DefaultAssortmentTable pieces = new DefaultAssortmentTable(table.panel);
      pieces.initFromElement(element, null);
      AssortmentTableColumn col = pieces.getAssortmentModel().getTableColumn(0);
      JTextField field = (JTextField) col.getCellEditor().getTableCellEditorComponent(pieces, null, true, 0, 0);
      // Typing "3a5" keeps only the digits, so the editor's value is the Integer 35.
      field.getDocument().insertString(0, "3a5", null);
      assertEquals(35, col.getCellEditor().getCellEditorValue());
      assertEquals(12, col.parser.parse("12"));
    });
  }

  /** A filter on State, a column after the texture column, through the filter dialog. */
  @Test
  void filterOnAColumnAfterTheTextures() throws Exception
  {
    onEdt(() -> {
      int state = model.getColumnIndex("State");
      // State values go through the column parser so they are stored as an edit would store them.
      model.setValueAt(model.getTableColumn(state).parser.parse("nicht verfuegbar"), 0, state);
      model.setValueAt(model.getTableColumn(state).parser.parse("verfuegbar"), 1, state);
      app.focusedTable = table;
      TableFilterDialog dialog = new TableFilterDialog(app.frame);
      // Filter row components by position: 1 is the column box, 2 the condition box, 3 the value
      // field; with condition index 1 and value "nicht verfuegbar", only B-2 stays.
      Component[] fields = ((Container) ((JComboBox) find(dialog.getContentPane(), JComboBox.class)).getParent()).getComponents();
      ((JComboBox) fields[1]).setSelectedItem("State");
      ((JComboBox) fields[2]).setSelectedIndex(1);
      ((javax.swing.JTextField) fields[3]).setText("nicht verfuegbar");
      ((JButton) find(dialog.getContentPane(), JButton.class, Utilities.getString("OK"))).doClick();
      assertEquals("B-2", sorter.getValueAt(0, model.getColumnIndex("ArtikelnummerIntern")));
      assertEquals(1, sorter.getRowCount(), "A-1 and the new row without a state are filtered out");
      // Filtering is undoable: a single undo brings back all 3 rows.
      app.undoManager.undo();
      assertEquals(3, sorter.getRowCount());
    });
  }

  /**
   * Depth-first search for the first component of the given type; when a text is given, the match
   * is cast to JButton, so that form only suits buttons.
   */
  static Component find(Container container, Class type, String... text)
  {
    for (Component child : container.getComponents())
    {
      if (type.isInstance(child) && (text.length == 0 || text[0].equals(((JButton) child).getText())))
        return child;
      Component found = child instanceof Container ? find((Container) child, type, text) : null;
      if (found != null)
        return found;
    }
    return null;
  }

  /**
   * Matches the action's exact class, not subclasses; returns null when the menu has no such item.
   */
  static JMenuItem menuItem(int menu, Class action)
  {
    for (Component item : app.frame.getJMenuBar().getMenu(menu).getMenuComponents())
      if (item instanceof JMenuItem && ((JMenuItem) item).getAction().getClass() == action)
        return (JMenuItem) item;
    return null;
  }

  /** A renamed texture is found by its new name only. */
  @Test
  void renamedTextureIsKeyedByItsNewName() throws Exception
  {
    TextureDatabase db = TextureDatabase.getInstance();
    Texture beech = db.getTexture("beech");
    // updateTexture re-keys the shared database under the new id; the test renames it back to
    // beech so other tests still find it.
    beech.setId("buche_natur");
    db.updateTexture(beech);
    assertTrue(db.getTexture("buche_natur") == beech);
    assertEquals(null, db.getTexture("beech"));
    beech.setId("beech");
    db.updateTexture(beech);
    assertTrue(db.getTexture("beech") == beech);
  }

  /** Edit > Paste is enabled right after Edit > Copy; the base app's File menu has no catalog actions (they need AssortmentManager). */
  @Test
  void pasteIsEnabledAfterCopy() throws Exception
  {
    onEdt(() -> {
      // An empty string on the clipboard first disables Paste, so the enabled state afterwards
      // comes from the Copy click.
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(""), null);
      app.updateMenuState();
      JMenuItem paste = menuItem(1, PasteAction.class);
      assertTrue(!paste.isEnabled());
      app.focusedTable = table;
      table.changeSelection(0, model.getColumnIndex("Beschreibung"), false, false);
      menuItem(1, CopyAction.class).doClick();
      assertTrue(paste.isEnabled());
      // Every action class in the File menu must lack "Catalog" in its name.
      for (Component item : app.frame.getJMenuBar().getMenu(0).getMenuComponents())
        assertTrue(!(item instanceof JMenuItem) || !((JMenuItem) item).getAction().getClass().getName().contains("Catalog"));
    });
  }

  @Test
  void aboutShowsNameAndVersion() throws Exception
  {
    StringBuffer text = new StringBuffer();
    // The About dialog is modal, so the timer copies its text areas and disposes it; the text is
    // checked only after onEdt returns.
    Timer closer = new Timer(300, e -> {
      for (Window w : Window.getWindows())
        if (w instanceof TitledDialog && w.isShowing())
        {
          for (Component c : ((TitledDialog) w).contentPanel.getComponents())
            if (c instanceof JTextArea)
              text.append(((JTextArea) c).getText());
          w.dispose();
        }
    });
    closer.start();
    try
    {
      onEdt(() -> new AboutAction("AboutAction").actionPerformed(null));
    }
    finally
    {
      closer.stop();
    }
    assertTrue(text.toString().contains(": AssortmentManager\n"), text.toString());
    assertTrue(text.toString().contains(": 1.0\n"), text.toString());
  }
}

package com.belretra.assortment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.belretra.assortment.action.EditInteriorManagerAction;
import com.belretra.assortment.action.EditPriceScalesAction;
import com.belretra.assortment.dialog.InteriorManagerDialog;
import com.belretra.assortment.dialog.PriceScaleDialog;

import esign.CatalogManager;
import esign.Identifier;
import esign.InteriorManager;
import esign.PriceScale;
import esign.Product2;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * AssortmentManager started in app/ with config/AssortmentManager.*: loading and saving the catalog, price scale undo.
 */
class AssortmentManagerTest
{
  static AssortmentManager app;

  @BeforeAll
  static void start()
  {
    assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
    app = new AssortmentManager(new String[0]);
  }

  static String content(File file) throws Exception
  {
    CatalogManager catalog = new CatalogManager();
    catalog.loadFile(AssortmentManager.createStream(catalog), file.getPath());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    catalog.saveStream(AssortmentManager.createStream(catalog), out);
    return out.toString("UTF-8");
  }

  @Test
  void loadsTheShippedCatalogAndSavesItBackUnchanged() throws Exception
  {
    assertTrue(app.getTables()[0].getAssortmentModel().getRowCount() > 0);
    File file = new File("catalog.xml.gz");
    byte[] shipped = Files.readAllBytes(file.toPath());
    try
    {
      String before = content(file);
      SwingUtilities.invokeAndWait(() -> assertEquals(0, app.convertAndSave(new Hashtable()).size()));
      assertEquals(before, content(file));
    }
    finally
    {
      Files.write(file.toPath(), shipped);
    }
  }

  @Test
  void theInteriorManagerSavesAnItemDroppedIntoIt() throws Exception
  {
    File file = new File("interiorcatalog.xml.gz");
    assumeFalse(file.exists(), "keeps an existing interior catalog");
    Timer editor = new Timer(300, e -> {
      for (Window w : Window.getWindows())
        if (w instanceof InteriorManagerDialog && w.isShowing())
        {
          InteriorManagerDialog dialog = (InteriorManagerDialog)w;
          dialog.paste(new Product2[] { dialog.items.getItem(new Identifier("LD-1")) });
          dialog.okPressed();
          ((Timer)e.getSource()).stop();
        }
    });
    editor.start();
    try
    {
      SwingUtilities.invokeAndWait(() -> new EditInteriorManagerAction("EditInteriorManagerAction").actionPerformed(null));
      InteriorManager saved = new InteriorManager();
      saved.load();
      assertTrue(saved.catalog.getProductTree().hasItem(new Identifier("LD-1")));
    }
    finally
    {
      file.delete();
    }
  }

  @Test
  void aPriceScaleEditIsUndone() throws Exception
  {
    PriceScale scale = app.priceScaleModel.findByKey("default");
    Timer editor = new Timer(300, e -> {
      for (Window w : Window.getWindows())
        if (w instanceof PriceScaleDialog && w.isShowing())
        {
          PriceScaleDialog dialog = (PriceScaleDialog)w;
          dialog.factorModel.addRow(new Object[] { new BigDecimal("10"), new BigDecimal("95") });
          dialog.okPressed();
          ((Timer)e.getSource()).stop();
        }
    });
    editor.start();
    SwingUtilities.invokeAndWait(() -> new EditPriceScalesAction("EditPriceScalesAction").actionPerformed(null));
    assertEquals(new BigDecimal("95"), scale.getFactor(new BigDecimal("12")));
    SwingUtilities.invokeAndWait(() -> app.undoManager.undo());
    assertEquals(0, scale.factors.size());
  }
}

package com.belretra.assortment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.belretra.assortment.action.EditInteriorManagerAction;
import com.belretra.assortment.action.EditPriceScalesAction;
import com.belretra.assortment.dialog.InteriorManagerDialog;
import com.belretra.assortment.dialog.PriceScaleDialog;
import com.belretra.assortment.dialog.SynchronizeServerDialog;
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
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Hashtable;

import javax.swing.JButton;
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
    assumeTrue(Files.isExecutable(Path.of("/usr/bin/chezdav")), "needs chezdav (Debian package chezdav)");
    Path root = Files.createTempDirectory("webdav");
    int port;
    try (ServerSocket socket = new ServerSocket(0))
    {
      port = socket.getLocalPort();
    }
    Process server = new ProcessBuilder("/usr/bin/chezdav", "--local", "--no-mdns", "-p", "" + port, "-P", root.toString())
      .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    String url = ApplicationConfig.getProperty("WebDAV.LastVisitedMRU");
    try
    {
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
      ApplicationConfig.setProperty("WebDAV.LastVisitedMRU", "http://localhost:" + port + "/");
      SwingUtilities.invokeAndWait(() -> {
        SynchronizeServerDialog dialog = new SynchronizeServerDialog(app.frame);
        findButton(dialog.getContentPane(), "StartUpdateAction").doClick();
        dialog.close();
      });
      Path catalog = root.resolve("catalog");
      assertArrayEquals(Files.readAllBytes(Path.of("catalog.xml.gz")), Files.readAllBytes(catalog.resolve("catalog.xml.gz")));
      assertArrayEquals(Files.readAllBytes(Path.of("x3d/Start.wrl")), Files.readAllBytes(catalog.resolve("x3d/Start.wrl")));
      assertTrue(Files.readString(catalog.resolve("ps-config.xml")).contains("EUR"));
      assertTrue(Files.exists(catalog.resolve("catalog.xml.gz_updated")));
      assertFalse(new File("catalog.xml.gz_updated").exists());
    }
    finally
    {
      server.destroy();
      ApplicationConfig.setProperty("WebDAV.LastVisitedMRU", url);
      new File("ps_web-config.xml").delete();
      Files.walk(root).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
    }
  }
}

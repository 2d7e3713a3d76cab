/*
 * Builds an EDA zip archive from the running application's assortment in three monitored steps: a
 * properties manifest, then the assortment XML written by the object that createFile returns,
 * then, only when complete is set, the texture database XML and the preview and full-size image
 * files of every texture. The manifest Properties object is also handed to that file object before
 * it writes. The messages and failures collections are cleared at the start of each write, so they
 * reflect only the latest run. Subclasses can override createFile to change how the assortment is
 * serialised.
 */
package com.belretra.assortment.eda;

import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.Texture;
import com.belretra.assortment.TextureDatabase;
import com.belretra.assortment.model.Assortment;
import com.belretra.assortment.xml.DistributedAssortmentFile;

import esign.ProgressMonitor;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.logging.Logger;
import java.util.zip.ZipOutputStream;

/**
 * Writes the assortment of the application as EDA file: a zip archive with the manifest
 * <code>properties</code> (currency, sender application, brand), <code>assortment.xml</code>
 * and, for a complete export, <code>textures.xml</code> with the preview and full size images
 * (in the folders <code>preview/</code> and <code>fullsize/</code>).
 * @see EdaImporter
 */
public abstract class AbstractEdaExportWriter implements EdaConstants
{
  private static Logger log = Logger.getLogger("com.belretra.assortment.eda.AbstractEdaExportWriter");

  /** Messages for the user; the export failed if there are any. */
  public Collection messages = new Vector();
  /** Files that could not be written into the archive. */
  public List failures = new Vector();

  public DistributedAssortmentFile createFile(Assortment assortment)
  {
    return new DistributedAssortmentFile(assortment);
  }

  /**
   * Entry point that supplies a new CancelableProgressListener as the progress monitor.
   */
  public void export(boolean unfiltered, boolean complete, OutputStream out) throws IOException
  {
    write(unfiltered, complete, out, new esign.CancelableProgressListener());
  }

  /**
   * Reads the assortment through the DefaultAssortmentApp.instance singleton, so that must be set
   * before calling. The monitor total is 3, advanced once after the manifest, once after the
   * assortment entry and once at the end. The zip is finished but not closed, so the caller still
   * owns out and must close it.
   */
  public void write(boolean unfiltered, boolean complete, OutputStream out, ProgressMonitor monitor) throws IOException
  {
    DefaultAssortmentApp app = DefaultAssortmentApp.instance;
    Assortment assortment = app.assortment;
    messages.clear();
    failures.clear();
    monitor.start("", 3);
    ZipOutputStream zip = new ZipOutputStream(out);

    // Currency and brand are written only when set; the sender is the runtime class name of the
    // application, so a subclassed app records its own class.
    Properties manifest = new Properties();
    if (assortment.currency != null)
      manifest.setProperty("currency", assortment.currency);
    manifest.setProperty("sender_application", app.getClass().getName());
    if (assortment.brand != null)
      manifest.setProperty("manufacturer_brand", assortment.brand);
    zip.putNextEntry(new ZipEntry(EdaImporter.MANIFEST_ENTRY));
    // Properties.store writes into the open entry; closeEntry then ends only that entry and leaves
    // the archive stream open.
    manifest.store(zip, null);
    zip.closeEntry();
    monitor.advance(1);

    DistributedAssortmentFile file = createFile(assortment);
    file.properties = manifest;
    // These flags are set on the shared assortment's export filter and stay set after write
    // returns.
    assortment.exportFilter.features = complete;
    assortment.exportFilter.textures = complete;
    zip.putNextEntry(new ZipEntry(EdaImporter.ASSORTMENT_ENTRY));
    file.write(zip);
    zip.closeEntry();
    monitor.advance(1);

    if (complete)
    {
      TextureDatabase db = TextureDatabase.getInstance();
      zip.putNextEntry(new ZipEntry(EdaImporter.TEXTURES_ENTRY));
      // The writer wraps the zip stream, so it is only flushed: closing it would close the whole
      // archive before the images are added.
      Writer writer = new OutputStreamWriter(zip, "UTF-8");
      db.writeTo(db.createXStream(), writer);
      writer.flush();
      zip.closeEntry();
      // Holds folder-qualified names across all textures, so an image shared by several textures
      // is stored once, while a preview and a full-size image with the same name are both stored.
      Set written = new HashSet();
      for (int i = 0; i < db.textures.size(); i++)
      {
        Texture texture = (Texture) db.textures.get(i);
        addFile(zip, db.previewDirectory, "preview/", texture.previewFileName, written);
        for (int f = 0; f < texture.fileNames.size(); f++)
          addFile(zip, db.fullSizeDirectory, "fullsize/", texture.fileNames.get(f).toString(), written);
      }
    }
    zip.finish();
    monitor.advance(1);
    monitor.done();
  }

  /**
   * Skips null or empty names and any folder+name already written; a missing file only logs a
   * warning and is left out instead of failing the export. Backslashes become slashes in the entry
   * name only, e.g. "sub\oak.jpg" under "fullsize/" is stored as "fullsize/sub/oak.jpg".
   */
  private void addFile(ZipOutputStream zip, String directory, String folder, String name, Set written) throws IOException
  {
    if (name == null || name.length() == 0 || !written.add(folder + name))
      return;
    File file = new File(directory, name);
    if (!file.isFile())
    {
      log.warning("texture file missing: " + file);
      return;
    }
    zip.putNextEntry(new ZipEntry(folder + name.replace('\\', '/')));
    zip.write(Files.readAllBytes(file.toPath()));
    zip.closeEntry();
  }
}

package com.belretra.assortment;

import esign.MessageLog;
import esign.ProgressMonitor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/**
 * Copies external image files into the texture directories: images into the full size
 * directory, previews into the preview directory, each below its relative target folder.
 * The entries are pairs {source file, target folder}; after the import the second element
 * holds the file relative to the texture directory, or null if it could not be copied.
 */
public class TextureImporter
{
  private ArrayList images;
  private ArrayList previews;

  public TextureImporter(ArrayList images, ArrayList previews)
  {
    this.images = images;
    this.previews = previews;
  }

  /**
   * Each entry is one monitor step. Images are copied first, then previews. After a cancel, every
   * remaining entry gets a null target.
   */
  public void importTo(ProgressMonitor monitor, MessageLog log)
  {
    TextureDatabase db = TextureDatabase.getInstance();
    monitor.start(Utilities.getString("TextureImporter.task"), images.size() + previews.size());
    copy(images, db.fullSizeDirectory, monitor, log);
    copy(previews, db.previewDirectory, monitor, log);
    monitor.done();
  }

  private static void copy(ArrayList entries, String directory, ProgressMonitor monitor, MessageLog log)
  {
    for (int i = 0; i < entries.size(); i++)
    {
      File[] entry = (File[]) entries.get(i);
      // Once the monitor is canceled, the remaining entries are marked as not copied and the
      // monitor is no longer advanced.
      if (monitor.isCanceled())
      {
        entry[1] = null;
        continue;
      }
      // The relative result is the target folder plus the source name, e.g. folder "wood" and
      // "oak.jpg" give "wood/oak.jpg".
      File target = new File(entry[1], entry[0].getName());
      try
      {
        File file = new File(directory, target.getPath());
        // Files.copy creates no directories, so the parents of the copy are made first.
        file.getParentFile().mkdirs();
        // A file already at the same relative path is overwritten.
        Files.copy(entry[0].toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        entry[1] = target;
      }
      catch (IOException e)
      {
        log.addError(entry[0] + ": " + e.getMessage());
        entry[1] = null;
      }
      monitor.advance(1);
    }
  }
}

/*
 * Background task that rebuilds each gallery shape's parquet model, then either writes a RenderMan
 * scene for an external render target or renders the image in-process, caches it as JPEG and shows
 * it. Progress uses a 100-unit monitor: 5 at the start, up to 63 shared among active items, 30 for
 * the renderer, and 1 each after rendering and caching. Results reach Swing through
 * EventQueue.invokeLater, so UI updates run on the event dispatch thread.
 */
package com.belretra.parkettstudio.ui;

import com.belretra.util.ImageUtilities;
import com.belretra.util.Utilities;

import esign.DiagramShape;
import esign.ElementOrderConverter;
import esign.ParquetModel;
import esign.PolygonRegion;
import esign.ProgressMonitor;
import esign.ProgressTracker;
import esign.RenderProject;
import esign.RendermanWriter;
import esign.TextureData;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public final class GalleryClosure4
  extends Gallery.MonitoredTask
{
  public final File modelFile;
  public final Gallery.RenderTarget target;
  public final File cacheFile;
  public final Gallery gallery;
  
  /**
   * gallery.super(monitor) builds the inner MonitoredTask superclass with the given gallery as its
   * enclosing instance.
   */
  public GalleryClosure4(Gallery gallery, ProgressMonitor monitor, File modelFile, Gallery.RenderTarget target, File cacheFile)
  {
    gallery.super(monitor);
    this.gallery = gallery;
    this.modelFile = modelFile;
    this.target = target;
    this.cacheFile = cacheFile;
  }
  
  @Override
  public final void run()
  {
    this.monitor.start("", 100);
    this.monitor.worked(5);
    // This is integer division: 63 units over 4 items gives 15 each, leaving 3 units unreported,
    // and an itemCount of zero would throw ArithmeticException.
    int workPerItem = 63 / this.gallery.itemCount;
    for (int i = 0; i < this.gallery.items.size(); i++)
    {
      Gallery.ShapeItem item = (Gallery.ShapeItem)this.gallery.items.get(i);
      ParquetModel model = item.model;
      // Inactive items have their models cleared; active ones are rebuilt, each with its own share
      // of the progress.
      if (item.isActive())
      {
        model.progressMonitor = new ProgressTracker(this.monitor, workPerItem);
        if (item.shape != null)
        {
          // merge the regions of inactive child and grandchild shapes into this item's region
          PolygonRegion region = item.shape.transform;
          // Only two levels are merged, and only inactive descendants are absorbed, so an inactive
          // grandchild under an active child stays outside this region.
          for (Iterator children = item.shape.children.iterator(); children.hasNext();)
          {
            Gallery.ShapeItem child;
            if (((child = 
              (Gallery.ShapeItem)this.gallery.itemsByShape.get((DiagramShape)children.next())) != null) && 
              (!child.isActive()))
            {
              region = PolygonRegion.combine(region, child.shape.transform, 0);
              for (Iterator grandchildren = child.shape.children.iterator(); grandchildren.hasNext();)
              {
                Gallery.ShapeItem grandchild;
                if (((grandchild = 
                  (Gallery.ShapeItem)this.gallery.itemsByShape.get(
                  (DiagramShape)grandchildren.next())) != null) && 
                  (!grandchild.isActive())) {
                  region = PolygonRegion.combine(region, grandchild.shape.transform, 0);
                }
              }
            }
          }
          item.model.area = region;
        }
        model.rebuild();
      }
      else
      {
        model.clear();
      }
    }
    if ((this.modelFile != null) && (this.modelFile.exists()))
    {
      // The element order file is loaded only after the loop, once every active model has been
      // rebuilt.
      new ElementOrderConverter(this.gallery.getXStream()).load(this.modelFile);
    }
    ProgressTracker tracker = new ProgressTracker(this.monitor, 30);
    // The renderer reports its progress into the remaining 30 units through this tracker.
    this.gallery.renderer.progressTracker = tracker;
    if (this.target != null)
    {
      final RenderProject renderProject = this.target.getProject();
      File projectFolder = renderProject.folder;
      RendermanWriter writer = new RendermanWriter();
      writer.loadMaterials(new File(projectFolder, "material.csv"));
      writer.loadLights(new File(projectFolder, "lights.xml"), this.gallery.document.getIdentifier().value);
      File ribFolder;
      // The scene goes into a subfolder named after the document identifier; mkdir creates only
      // that last level, so projectFolder must already exist.
      if (!(ribFolder = new File(projectFolder, this.gallery.document.getIdentifier().value)).exists()) {
        ribFolder.mkdir();
      }
      String renderName = this.gallery.getRenderName();
      writer.outputFile = new File(ribFolder, renderName + ".rib");
      // The image file name has no folder, so it stays relative to where the renderer runs; the
      // texture and shader paths are likewise made relative to the RIB folder.
      writer.imageFile = new File(renderName + ".tiff");
      writer.applyImage(this.gallery.renderer.renderer);
      writer.textureDir = new File(Utilities.getRelativePathWithParents(ribFolder, renderProject.getFileName()));
      writer.shaderDir = new File(Utilities.getRelativePathWithParents(ribFolder, renderProject.folder));
      writer.lightPasses = this.target.getLightPasses();
      // PixelSamples and ShadingRate values found among the project commands override the writer's
      // own settings.
      if (renderProject.commands != null)
      {
        List commands = new ArrayList(renderProject.commands);
        String pixelSamples;
        if ((pixelSamples = renderProject.findCommandValue(commands, 
          "PixelSamples")) != null) {
          writer.pixelSamples = pixelSamples;
        }
        String shadingRate;
        if ((shadingRate = renderProject.findCommandValue(commands, 
          "ShadingRate")) != null) {
          writer.shadingRate = shadingRate;
        }
        // only pass the options on if at least one line is not empty
        for (int i = 0; i < commands.size(); i++) {
          if (((String)commands.get(i)).length() > 0)
          {
            writer.extraLines = commands;
            break;
          }
        }
      }
      Gallery.log.info("Creating Renderman file " + writer.outputFile);
      ArrayList textures = new ArrayList(this.gallery.items
        .size());
      for (int i = 0; i < this.gallery.items.size(); i++)
      {
        ParquetModel model = ((Gallery.ShapeItem)this.gallery.items.get(i)).model;
        TextureData textureData;
        // Only models that return texture data add an entry, so the array can be shorter than the
        // item list.
        if ((textureData = model.getTextures()) != null) {
          textures.add(new TextureData(textureData.points, 
            textureData.textureNames, textureData.barTextureIndex, 
            model.area.toArrays(), model
            .getPatternRegions()));
        }
      }
      writer.write((TextureData[])textures
        .toArray(new TextureData[textures.size()]));
      // The RIB path is stored relative to the project folder; on the event thread the project
      // loads it and hands the result to the target.
      final File renderFile = new File(Utilities.getRelativePathWithParents(projectFolder, writer.outputFile));
      EventQueue.invokeLater(new Runnable()
      {
        public final RenderProject project = renderProject;
        public final File resultFile = renderFile;
        
        @Override
        public final void run()
        {
          GalleryClosure4.this.target.setResult(this.project.load(this.resultFile));
        }
      });
      // The render-target path returns here, so no in-process render or cache write happens.
      this.monitor.done();
      return;
    }
    final BufferedImage renderedImage = this.gallery.renderer.render();
    this.monitor.worked(1);
    // The condition reduces to "not cancelled, or an image exists". A cancelled run without an
    // image shows nothing, while an uncancelled run without an image shows what renderFallback
    // returns.
    if ((!this.monitor.isCanceled()) || ((this.monitor.isCanceled()) && (renderedImage != null))) {
      EventQueue.invokeLater(new Runnable()
      {
        public final BufferedImage image = renderedImage;
        
        @Override
        public final void run()
        {
          if (this.image != null) {
            GalleryClosure4.this.gallery.showImage(this.image);
          } else {
            GalleryClosure4.this.gallery.showImage(
              GalleryClosure4.this.gallery.renderer.renderFallback());
          }
        }
      });
    }
    // Only an actually rendered image is cached, at JPEG quality 1.0; write and close errors are
    // logged and do not stop the task.
    if ((renderedImage != null) && (this.cacheFile != null))
    {
      this.cacheFile.getParentFile().mkdirs();
      OutputStream out = null;
      try
      {
        out = new BufferedOutputStream(new FileOutputStream(
          this.cacheFile));
        ImageUtilities.writeTo(
          renderedImage, "jpeg", out, 1.0F);
      }
      catch (Exception e)
      {
        Gallery.log
          .log(Level.SEVERE, "Can't write cache entry " + this.cacheFile, e);
      }
      finally
      {
        if (out != null) {
          try
          {
            out.close();
          }
          catch (IOException e)
          {
            Gallery.log.log(Level.SEVERE, "Error while closing file", e);
          }
        }
      }
    }
    this.monitor.worked(1);
    this.monitor.done();
  }
}

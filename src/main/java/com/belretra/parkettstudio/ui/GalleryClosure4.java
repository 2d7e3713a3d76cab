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
  
  public GalleryClosure4(Gallery paramGallery, ProgressMonitor paramProgressMonitor, File paramFile1, Gallery.RenderTarget paramRenderTarget, File paramFile2)
  {
    paramGallery.super(paramProgressMonitor);
    this.gallery = paramGallery;
    this.modelFile = paramFile1;
    this.target = paramRenderTarget;
    this.cacheFile = paramFile2;
  }
  
  @Override
  public final void run()
  {
    this.monitor.start("", 100);
    this.monitor.worked(5);
    int i;
    int j = (i = 63) / this.gallery.itemCount;
    for (i = 0; i < this.gallery.items.size(); i++)
    {
      Gallery.ShapeItem localShapeItem;
      ParquetModel localParquetModel1 = (localShapeItem = (Gallery.ShapeItem)this.gallery.items.get(i)).model;
      if (localShapeItem.isActive())
      {
        localParquetModel1.progressMonitor = new ProgressTracker(this.monitor, j);
        if (localShapeItem.shape != null)
        {
          // merge the regions of inactive child and grandchild shapes into this item's region
          PolygonRegion localPolygonRegion = ((DiagramShape)localShapeItem.shape).transform;
          for (Iterator localIterator1 = ((List)localShapeItem.shape.children).iterator(); localIterator1.hasNext();)
          {
            Gallery.ShapeItem localShapeItem1;
            if (((localShapeItem1 = 
              (Gallery.ShapeItem)this.gallery.itemsByShape.get((DiagramShape)localIterator1.next())) != null) && 
              (!localShapeItem1.isActive()))
            {
              localPolygonRegion = PolygonRegion.combine(localPolygonRegion, ((DiagramShape)localShapeItem1.shape).transform, 0);
              for (Iterator localIterator2 = ((List)localShapeItem1.shape.children).iterator(); localIterator2.hasNext();)
              {
                Gallery.ShapeItem localShapeItem2;
                if (((localShapeItem2 = 
                  (Gallery.ShapeItem)this.gallery.itemsByShape.get(
                  (DiagramShape)localIterator2.next())) != null) && 
                  (!localShapeItem2.isActive())) {
                  localPolygonRegion = PolygonRegion.combine(localPolygonRegion, ((DiagramShape)localShapeItem2.shape).transform, 0);
                }
              }
            }
          }
          localShapeItem.model.area = localPolygonRegion;
        }
        localParquetModel1.rebuild();
      }
      else
      {
        localParquetModel1.clear();
      }
    }
    if ((this.modelFile != null) && (this.modelFile.exists()))
    {
      ElementOrderConverter localElementOrderConverter;
      (localElementOrderConverter = new ElementOrderConverter(this.gallery.getXStream())).load(this.modelFile);
    }
    ProgressTracker localProgressTracker = new ProgressTracker(this.monitor, 30);
    this.gallery.renderer.progressTracker = localProgressTracker;
    if (this.target != null)
    {
      final RenderProject localRenderProject;
      File localFile3 = (localRenderProject = this.target.getProject()).folder;
      RendermanWriter localRendermanWriter;
      (localRendermanWriter = new RendermanWriter()).loadMaterials(new File(localFile3, "material.csv"));
      localRendermanWriter.loadLights(new File(localFile3, "lights.xml"), this.gallery.document.getIdentifier().value);
      File localFile1;
      if (!(localFile1 = new File(localFile3, this.gallery.document.getIdentifier().value)).exists()) {
        localFile1.mkdir();
      }
      String localRenderName = this.gallery.getRenderName();
      localRendermanWriter.outputFile = new File(localFile1, localRenderName + ".rib");
      localRendermanWriter.imageFile = new File(localRenderName + ".tiff");
      localRendermanWriter.applyImage(this.gallery.renderer.renderer);
      localRendermanWriter.textureDir = new File(Utilities.getRelativePathWithParents(localFile1, localRenderProject.getFileName()));
      localRendermanWriter.shaderDir = new File(Utilities.getRelativePathWithParents(localFile1, localRenderProject.folder));
      localRendermanWriter.lightPasses = this.target.getLightPasses();
      if (localRenderProject.commands != null)
      {
        List localList = new ArrayList(localRenderProject.commands);
        String str1;
        if ((str1 = localRenderProject.findCommandValue(localList, 
          "PixelSamples")) != null) {
          localRendermanWriter.pixelSamples = str1;
        }
        String str2;
        if ((str2 = localRenderProject.findCommandValue(localList, 
          "ShadingRate")) != null) {
          localRendermanWriter.shadingRate = str2;
        }
        // only pass the options on if at least one line is not empty
        for (int m = 0; m < localList.size(); m++) {
          if (((String)localList.get(m)).length() > 0)
          {
            localRendermanWriter.extraLines = localList;
            break;
          }
        }
      }
      Gallery.log.info("Creating Renderman file " + localRendermanWriter.outputFile);
      ArrayList localArrayList = new ArrayList(this.gallery.items
        .size());
      for (int n = 0; n < this.gallery.items.size(); n++)
      {
        ParquetModel localParquetModel;
        TextureData localTextureData;
        if ((localTextureData = (localParquetModel = ((Gallery.ShapeItem)this.gallery.items.get(n)).model).getTextures()) != null) {
          localArrayList.add(new TextureData(localTextureData.points, 
            localTextureData.textureNames, localTextureData.barTextureIndex, 
            localParquetModel.area.toArrays(), localParquetModel
            .getPatternRegions()));
        }
      }
      localRendermanWriter.write((TextureData[])localArrayList
        .toArray(new TextureData[localArrayList.size()]));
      final File renderFile = new File(Utilities.getRelativePathWithParents(localFile3, localRendermanWriter.outputFile));
      EventQueue.invokeLater(new Runnable()
      {
        public final RenderProject project = localRenderProject;
        public final File resultFile = renderFile;
        
        @Override
        public final void run()
        {
          GalleryClosure4.this.target.setResult(this.project.load(this.resultFile));
        }
      });
      this.monitor.done();
      return;
    }
    final BufferedImage localBufferedImage = this.gallery.renderer.render();
    this.monitor.worked(1);
    if ((!this.monitor.isCanceled()) || ((this.monitor.isCanceled()) && (localBufferedImage != null))) {
      EventQueue.invokeLater(new Runnable()
      {
        public final BufferedImage image = localBufferedImage;
        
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
    if ((localBufferedImage != null) && (this.cacheFile != null))
    {
      this.cacheFile.getParentFile().mkdirs();
      OutputStream localOutputStream = null;
      try
      {
        localOutputStream = new BufferedOutputStream(new FileOutputStream(
          this.cacheFile));
        ImageUtilities.writeTo(
          localBufferedImage, "jpeg", localOutputStream, 1.0F);
      }
      catch (Exception localException)
      {
        Gallery.log
          .log(Level.SEVERE, "Can't write cache entry " + this.cacheFile, localException);
      }
      finally
      {
        if (localOutputStream != null) {
          try
          {
            localOutputStream.close();
          }
          catch (IOException localIOException5)
          {
            Gallery.log.log(Level.SEVERE, "Error while closing file", localIOException5);
          }
        }
      }
    }
    this.monitor.worked(1);
    this.monitor.done();
  }
}

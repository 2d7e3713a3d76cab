package com.belretra.parkettstudio.ui;

import com.belretra.assortment.dialog.EditInteriorItemDialog;
import com.belretra.generic_client.AbstractB3DClient;
import com.belretra.generic_client.B3DClient;
import com.belretra.generic_client.actions.BaseAction;
import com.belretra.parkettstudio.ParkettstudioClient;
import com.belretra.util.AppFolders;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.ImageUtilities;
import com.belretra.util.Log;

import esign.ImagePreviewPanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class BrowseImageAction
  extends BaseAction
{
  public BrowseImageAction()
  {
    super("Gallery.BrowseImageAction");
  }
  
  @Override
  public final void execute()
  {
    ParkettstudioClient localParkettstudioClient = (ParkettstudioClient)B3DClient.instance;
    AbstractB3DClient localAbstractB3DClient = localParkettstudioClient;
    Gallery localGallery;
    if ((localGallery = localParkettstudioClient.gallery) == null) {
      return;
    }
    if (localGallery.imagePanel.image == null) {
      return;
    }
    Object localObject2 = null;
    Object localObject3;
    if ((localObject3 = ApplicationConfig.getProperty("LastVisitedMRU.Gallery")) != null)
    {
      localObject2 = new File((String)localObject3).exists() ? localObject3 : null;
    }
    if ((localObject2 == null) && (!AppFolders.isInitialized())) {
      localObject2 = ApplicationConfig.instance.getCodeBase().getFile();
    }
    JFileChooser localJFileChooser1;
    (localJFileChooser1 = new JFileChooser((String)localObject2)).setFileSelectionMode(0);
    Object localObject1;
    localJFileChooser1.addChoosableFileFilter(EditInteriorItemDialog.getImageFilter());
    localJFileChooser1.setAccessory(new ImagePreviewPanel(localJFileChooser1));
    if (localJFileChooser1.showOpenDialog(localAbstractB3DClient.frame) == 0)
    {
      if (((localObject2 = localJFileChooser1.getSelectedFile()) != null) && 
        (((File)localObject2).exists()) && (((File)localObject2).canRead()))
      {
        ApplicationConfig.setProperty("LastVisitedMRU.Gallery", ((File)localObject2).getParent());
        localObject3 = null;
        try
        {
          localObject3 = ImageIO.read((File)localObject2);
        }
        catch (IIOException localIIOException1)
        {
          try
          {
            localObject3 = ImageUtilities.read((File)localObject2);
          }
          catch (Exception localException1)
          {
            Log.log("Can't read " + localObject2 + ": " + localIIOException1);
          }
        }
        catch (IOException localIOException1)
        {
          Log.log("Can't read " + localObject2 + ": " + localIOException1);
        }
        JTabbedPane localJTabbedPane2 = localGallery.tabbedPane;
        if (localObject3 != null)
        {
          // scale the chosen image to the size of the rendered image
          AffineTransform localAffineTransform = AffineTransform.getScaleInstance(
            (double)localGallery.imagePanel.image.getWidth() / ((BufferedImage)localObject3).getWidth(), 
            (double)localGallery.imagePanel.image.getHeight() / ((BufferedImage)localObject3).getHeight());
          localObject1 = new AffineTransformOp(
            localAffineTransform, 2);
          localObject3 = ((AffineTransformOp)localObject1).filter(
            (BufferedImage)localObject3, null);
          if (localGallery.imageView == null)
          {
            localGallery.imageView = new Gallery.ImagePanel()
            {
              @Override
              public final Dimension getPreferredSize()
              {
                if (this.image != null) {
                  return new Dimension(this.image.getWidth(), 
                    this.image.getHeight());
                }
                return super.getPreferredSize();
              }
              
              @Override
              public final void paintComponent(Graphics paramAnonymousGraphics)
              {
                if (isOpaque())
                {
                  paramAnonymousGraphics.setColor(getBackground());
                  paramAnonymousGraphics.fillRect(0, 0, 
                    getWidth(), getHeight());
                }
                if (this.image != null) {
                  paramAnonymousGraphics.drawImage(
                    this.image, 0, 0, this.image.getWidth(), 
                    this.image.getHeight(), null);
                }
              }
            };
            localGallery.imageView
              .addMouseListener(localGallery.getMouseListener());
            JScrollPane localJScrollPane;
            (localJScrollPane = new JScrollPane(localGallery.imageView))
              .setBorder(BorderFactory.createEmptyBorder());
            localJTabbedPane2.addTab(
              Gallery.getString("Gallery.originalImage"), 
              localJScrollPane);
          }
        }
        if (localGallery.imageView != null)
        {
          localGallery.imageView.image = ((BufferedImage)localObject3);
          localGallery.imageView.repaint();
          localGallery.imageView.getParent().invalidate();
          localGallery.imageView.getParent().validate();
          localJTabbedPane2.setSelectedComponent(
            localGallery.imageView.getParent().getParent());
        }
      }
      return;
    }
  }
}

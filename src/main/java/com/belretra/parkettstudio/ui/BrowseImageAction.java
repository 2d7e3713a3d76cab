/*
 * Lets the user pick an image file from disk and shows it in an extra tab, scaled to the size of
 * the gallery's rendered image. The chooser starts in the folder remembered under a config key.
 * Reading falls back from ImageIO to ImageUtilities. The viewing panel and its tab are created on
 * the first successful load and reused on later loads.
 */
package com.belretra.parkettstudio.ui;

import com.belretra.assortment.dialog.EditInteriorItemDialog;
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
    ParkettstudioClient client = (ParkettstudioClient)B3DClient.instance;
    Gallery gallery;
    if ((gallery = client.gallery) == null) {
      return;
    }
    // With no rendered image there is no target size to scale to, so the action does nothing.
    if (gallery.imagePanel.image == null) {
      return;
    }
    String folder = null;
    String lastFolder;
    if ((lastFolder = ApplicationConfig.getProperty("LastVisitedMRU.Gallery")) != null)
    {
      // A remembered folder that no longer exists is dropped, so the chooser never opens on a
      // missing path.
      folder = new File(lastFolder).exists() ? lastFolder : null;
    }
    // When no folder is known and AppFolders is not initialized, the chooser starts at the code
    // base's file path; otherwise a null folder gives JFileChooser its default directory.
    if ((folder == null) && (!AppFolders.isInitialized())) {
      folder = ApplicationConfig.instance.getCodeBase().getFile();
    }
    JFileChooser chooser = new JFileChooser(folder);
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    AffineTransformOp scaleOp;
    chooser.addChoosableFileFilter(EditInteriorItemDialog.getImageFilter());
    chooser.setAccessory(new ImagePreviewPanel(chooser));
    if (chooser.showOpenDialog(client.frame) == JFileChooser.APPROVE_OPTION)
    {
      File file;
      if (((file = chooser.getSelectedFile()) != null) && 
        (file.exists()) && (file.canRead()))
      {
        ApplicationConfig.setProperty("LastVisitedMRU.Gallery", file.getParent());
        BufferedImage image = null;
        try
        {
          image = ImageIO.read(file);
        }
        catch (IIOException e)
        {
          // IIOException, the ImageIO subclass of IOException, is caught first so a decoding
          // failure gets a second attempt through ImageUtilities; other I/O errors are only
          // logged.
          try
          {
            image = ImageUtilities.read(file);
          }
          catch (Exception ex)
          {
            Log.log("Can't read " + file + ": " + e);
          }
        }
        catch (IOException e)
        {
          Log.log("Can't read " + file + ": " + e);
        }
        JTabbedPane tabbedPane = gallery.tabbedPane;
        if (image != null)
        {
          // scale the chosen image to the size of the rendered image
          AffineTransform scale = AffineTransform.getScaleInstance(
            (double)gallery.imagePanel.image.getWidth() / image.getWidth(), 
            (double)gallery.imagePanel.image.getHeight() / image.getHeight());
          scaleOp = new AffineTransformOp(
            scale, AffineTransformOp.TYPE_BILINEAR);
          image = scaleOp.filter(
            image, null);
          // The panel and its scroll-pane tab are built once; later loads only swap the image
          // below.
          if (gallery.imageView == null)
          {
            gallery.imageView = new Gallery.ImagePanel()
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
              public final void paintComponent(Graphics g)
              {
                if (isOpaque())
                {
                  g.setColor(getBackground());
                  g.fillRect(0, 0, 
                    getWidth(), getHeight());
                }
                if (this.image != null) {
                  g.drawImage(
                    this.image, 0, 0, this.image.getWidth(), 
                    this.image.getHeight(), null);
                }
              }
            };
            gallery.imageView
              .addMouseListener(gallery.getMouseListener());
            JScrollPane scrollPane = new JScrollPane(gallery.imageView);
            scrollPane.setBorder(BorderFactory.createEmptyBorder());
            tabbedPane.addTab(
              Gallery.getString("Gallery.originalImage"), 
              scrollPane);
          }
        }
        // If reading failed but the panel already exists, its image becomes null and the tab shows
        // only the background.
        if (gallery.imageView != null)
        {
          gallery.imageView.image = image;
          gallery.imageView.repaint();
          gallery.imageView.getParent().invalidate();
          gallery.imageView.getParent().validate();
          // The panel's parent is the scroll pane's viewport and its grandparent is the scroll
          // pane, which is the component added as the tab.
          tabbedPane.setSelectedComponent(
            gallery.imageView.getParent().getParent());
        }
      }
      return;
    }
  }
}

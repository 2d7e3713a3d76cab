/*
 * File chooser accessory that listens for selected-file changes and reads the chosen file as an
 * image. It scales the image to fit 150 pixels without ever enlarging it, and paints it centred.
 * Anything that cannot be read leaves the panel blank.
 */
package esign;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * Accessory of a file chooser that shows the selected image file, scaled to fit.
 */
public final class ImagePreviewPanel extends JComponent implements PropertyChangeListener
{
    public ImagePreviewPanel(JFileChooser chooser)
    {
        setPreferredSize(new Dimension(160, 160));
        chooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, this);
    }

    public void propertyChange(PropertyChangeEvent e)
    {
        // Cleared first, so a folder, a null selection or a failed read shows nothing instead of
        // the previous image.
        image = null;
        File file = (File)e.getNewValue();

        if (file != null && file.isFile())
        {
            try
            {
                BufferedImage read = ImageIO.read(file);
                if (read != null)
                {
                    // Example: 600x300 gives scale min(1, 0.25, 0.5) = 0.25, so the preview is
                    // 150x75; a 100x80 image keeps scale 1.
                    double scale = Math.min(1.0, Math.min(150.0 / read.getWidth(), 150.0 / read.getHeight()));
                    // Math.max keeps each side at least 1 pixel for very thin images.
                    image = read.getScaledInstance(Math.max(1, (int)(read.getWidth() * scale)),
                                                   Math.max(1, (int)(read.getHeight() * scale)), Image.SCALE_FAST);
                }
            }
            catch (IOException x)
            {
                image = null;
            }
        }
        repaint();
    }

    protected void paintComponent(Graphics g)
    {
        if (image != null)
          g.drawImage(image, (getWidth() - image.getWidth(null)) / 2, (getHeight() - image.getHeight(null)) / 2, this);
    }

    private Image image;
}

/*
 * A borderless window the size of the splash image that paints the image and then up to two
 * strings on top of it. Each setter stores its value and repaints, and paint() draws the status
 * text and the version text with the window's font and foreground colour.
 */
package esign;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JWindow;

/**
 * A window that shows the splash image, a status text and the version text.
 */
public class SplashScreen extends JWindow
{
    public SplashScreen(Image image, String title, Image icon)
    {
        // ImageIcon waits until the image is loaded, so the width and height used for the window
        // size are known.
        this.image = new ImageIcon(image).getImage();
        setName(title);
        if (icon != null)
          setIconImage(icon);
        setSize(this.image.getWidth(null), this.image.getHeight(null));
        setLocationRelativeTo(null);
        textX = 10;
        // The default status text position is 10 px from the left, with its baseline 10 px above
        // the bottom edge.
        textY = getHeight() - 10;
    }

    public void setText(String text)
    {
        this.text = text;
        repaint();
    }

    public void setPosition(int x, int y)
    {
        textX = x;
        textY = y;
        repaint();
    }

    /**
     * Same as setPosition.
     */
    public void setTextPosition(int x, int y)
    {
        setPosition(x, y);
    }

    public void setVersionText(String text, int x, int y)
    {
        versionText = text;
        versionX = x;
        versionY = y;
        repaint();
    }

    public void paint(Graphics g)
    {
        g.drawImage(image, 0, 0, this);
        g.setFont(getFont());
        g.setColor(getForeground());
        if (text != null)
          g.drawString(text, textX, textY);
        if (versionText != null)
          g.drawString(versionText, versionX, versionY);
    }

    private final Image image;
    private String text, versionText;
    private int textX, textY, versionX, versionY;
}

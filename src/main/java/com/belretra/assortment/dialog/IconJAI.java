package com.belretra.assortment.dialog;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;

import javax.swing.Icon;

/**
 * An icon showing a rendered image (after the JAI sample class of that name);
 * originX/originY is where it was painted last.
 */
public class IconJAI implements Icon
{
  public RenderedImage im;
  public int originX;
  public int originY;

  public IconJAI(RenderedImage im)
  {
    this.im = im;
  }

  public int getIconWidth()
  {
    return im.getWidth();
  }

  public int getIconHeight()
  {
    return im.getHeight();
  }

  public void paintIcon(Component c, Graphics g, int x, int y)
  {
    originX = x;
    originY = y;
    ((Graphics2D) g).drawRenderedImage(im, AffineTransform.getTranslateInstance(x, y));
  }
}

/*
 * Provides double-buffered painting for a component. beginPaint clips the requested rectangle to
 * the component's size, creates an RGB image of just that area and returns graphics that draw into
 * it shifted by the clip origin. endPaint copies the image onto the screen graphics at the clip
 * position and disposes both. The image, both graphics objects and the clip live in fields between
 * the two calls, so each beginPaint must be followed by endPaint.
 */
package esign;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * <code>RenderTarget</code> that paints to an offscreen-buffer before writing it's content to the
 * screen.
 */
public final class OffscreenPainter implements RenderTarget
{
 private Component    component;
 private Image        image;
 private Graphics2D   offscreenGraphics;
 private Graphics2D   screenGraphics;
 private IntRect clip;

 public OffscreenPainter( Component c )
 {
  this.component = c;
 }

 @Override
 public final Graphics2 beginPaint( IntRect clip )
 {
  if( component == null )
  {
   return null;
  }
  Graphics2 graphics;
  Dimension size = component.getSize();
  this.clip = new IntRect( 0, 0, size.width, size.height );
  this.clip.intersect( clip );
  if( this.clip.isEmpty() )
  {
   return null;
  }
  this.image = new BufferedImage( this.clip.width, this.clip.height, BufferedImage.TYPE_INT_RGB );
  screenGraphics = (Graphics2D) component.getGraphics();
  if( image != null )
  {
   offscreenGraphics = (Graphics2D) image.getGraphics();
   offscreenGraphics.setBackground( screenGraphics.getBackground() );
   offscreenGraphics.setFont( screenGraphics.getFont() );
   offscreenGraphics.setStroke( screenGraphics.getStroke() );
   graphics = new ClipTranslatingGraphics( offscreenGraphics );
   // Shifting by the negated clip origin maps the clip's top-left corner to image pixel (0,0).
   Position translation = this.clip.getLocation().getNegated();
   graphics.translate( translation );
  }
  else
  {
   graphics = new ClipTranslatingGraphics( screenGraphics );
  }
  graphics.setClip( this.clip );
  return graphics;
 }

 @Override
 public final void endPaint()
 {
  if( clip.isEmpty() )
  {
   return;
  }
  if( image != null )
  {
   offscreenGraphics.dispose();
   // The source is the whole image and the destination is the clip area of the same size, so the
   // copy is one to one without scaling.
   screenGraphics.drawImage( image, clip.x, clip.y, clip.x + clip.width, clip.y + clip.height, 0, 0, clip.width, clip.height, null );
   // The buffer fields are cleared so the next beginPaint starts with a fresh image.
   image = null;
   offscreenGraphics = null;
  }
  screenGraphics.dispose();
  screenGraphics = null;
 }

}

/*
 * Named, typed entry that carries an image URL and can be given an Image.
 */
package esign;

import java.awt.Image;

public interface ImageLink extends TypedNamed
{
   public String getUrl();
   public void setUrl(String s);
   public void setImage(Image image);
}

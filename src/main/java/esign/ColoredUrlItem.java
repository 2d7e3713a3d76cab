package esign;

import java.awt.Color;

/**
 * an item that holds a color and a URL
 */
public interface ColoredUrlItem extends Bindable
{
  /**
   * fetch the color tag that is stored in this item
   * 
   * @return the color of this item
   */
  public Color getColor();


  /**
   * fetch the URL that is stored in this item
   * 
   * @return the URL of this item
   */
  public String getUrl();


  /**
   * change the color for this item
   * 
   * @param color
   *          the new color
   */
  public void setColor(Color color);
}

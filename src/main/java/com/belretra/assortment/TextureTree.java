package com.belretra.assortment;

import com.belretra.assortment.model.KeyValueModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The textures that have the same set of property keys (the columns a texture column depends on).
 * {@link #match(Texture)} selects the textures whose property values equal those of a given texture.
 */
public class TextureTree
{
  /** The node whose user object is the name of the tree. */
  public DefaultMutableTreeNode node = new DefaultMutableTreeNode();
  /** The property keys of the textures of this tree. */
  public ArrayList propertyNames = new ArrayList();
  /** The textures found by the last {@link #match(Texture)}. */
  public List children = new ArrayList();

  private List textures = new ArrayList();

  public TextureTree()
  {
  }

  public TextureTree(String name, List properties)
  {
    node.setUserObject(name);
    propertyNames.addAll(properties);
  }

  /** Takes the keys of the properties as the property names. */
  public void setProperties(HashMap properties)
  {
    propertyNames = new ArrayList(properties.keySet());
    if (node.getUserObject() == null)
      node.setUserObject(propertyNames.toString());
  }

  /** Whether the properties have exactly the keys of this tree. */
  public boolean matches(HashMap properties)
  {
    return properties.size() == propertyNames.size() && propertyNames.containsAll(properties.keySet());
  }

  /** Adds a texture; false if one with its id is there already. */
  public boolean add(Texture texture)
  {
    for (Iterator i = textures.iterator(); i.hasNext(); )
      if (((Texture) i.next()).id.equals(texture.id))
        return false;
    return textures.add(texture);
  }

  public boolean remove(Texture texture)
  {
    children.remove(texture);
    return textures.remove(texture);
  }

  /** Sets {@link #children} to the textures whose properties equal the non-null properties of the texture. */
  public void match(Texture texture)
  {
    children = new ArrayList();
    for (Iterator i = textures.iterator(); i.hasNext(); )
    {
      Texture candidate = (Texture) i.next();
      boolean same = true;
      for (int p = 0; p < propertyNames.size() && same; p++)
      {
        String key = (String) propertyNames.get(p);
        Object wanted = texture.getProperty(key);
        same = wanted == null || wanted.equals(toPropertyValue(key, candidate.getProperty(key)));
      }
      if (same)
        children.add(candidate);
    }
  }

  /**
   * The property value of a cell value: the value of a key/value item,
   * a number without trailing zeros, else the text.
   */
  public static String toPropertyValue(String key, Object value)
  {
    if (value instanceof KeyValueModel)
      value = ((KeyValueModel) value).getValue();
    if (value == null)
      return null;
    if (value instanceof Number)
    {
      BigDecimal number = new BigDecimal(value.toString());
      return number.signum() == 0 ? "0" : number.stripTrailingZeros().toPlainString();
    }
    return value.toString();
  }
}

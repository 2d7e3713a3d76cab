/*
 * XStream converter that writes ItemData as attributes plus an optional description child, and
 * reads them back. Null or empty values are left out. The categories attribute is not stored in
 * the item: on write it is looked up, and on read it is stored, in a "taxToCategories" map taken
 * from the context and keyed by item key.
 */
package esign;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.math.BigDecimal;
import java.util.Map;

public final class TaxRateConverter implements Converter {
  
  public final boolean canConvert(Class type) {
    return type.equals(ItemData.class);
  }
  
  public final void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
    ItemData item;
    String categories;
    Map categoryMap;
    item = (ItemData)source;
    this.addAttributeIfPresent(writer, "key", item.key);
    this.addAttributeIfPresent(writer, "country", item.unit);
    this.addAttributeIfPresent(writer, "region", item.region);
    this.addAttributeIfPresent(writer, "name", item.name);
    this.addAttributeIfPresent(writer, "rate", item.amount);
    // False is encoded as a missing attribute. On read, absence keeps the initial visible value of
    // a new ItemData.
    if(item.visible) {
      writer.addAttribute("default", Boolean.toString(item.visible));
    }
    // Written only when the context holds the map and the map has an entry for this key.
    if((categoryMap = (Map)context.get("taxToCategories")) != null && (categories = (String)categoryMap.get(item.key)) != null) {
      writer.addAttribute("categories", categories);
    }
    this.writeChildIfPresent(writer, "description", item.description);
  }

  
  /**
   * Empty strings become null so that addAttributeIfPresent and writeChildIfPresent skip them.
   * Other objects use their toString; for example, a BigDecimal of 0.19 gives "0.19".
   */
  private static String toString(Object value) {
    String text = null;
    if(value instanceof String) {
      if((text = (String)value) != null && text.length() == 0) {
        text = null;
      }
    } else if(value != null) {
      text = value.toString();
    }
    return text;
  }

  
  private void addAttributeIfPresent(HierarchicalStreamWriter writer, String name, Object value) {
    String text;
    if((text = toString(value)) != null) {
      writer.addAttribute(name, text);
    }
  }

  
  private void writeChildIfPresent(HierarchicalStreamWriter writer, String name, Object value) {
    String text;
    if((text = toString(value)) != null) {
      writer.startNode(name);
      writer.setValue(text);
      writer.endNode();
    }
  }

  
  public final Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
    ItemData item;
    Map categoryMap;
    String value;
    // Each field starts from a new ItemData's value, and an attribute replaces it only when
    // present.
    String key = (item = new ItemData()).key;
    if((value = reader.getAttribute("key")) != null) {
      key = value;
    }
    item.key = key;
    String country = item.unit;
    if((value = reader.getAttribute("country")) != null) {
      country = value;
    }
    item.unit = country;
    String region = item.region;
    if((value = reader.getAttribute("region")) != null) {
      region = value;
    }
    item.region = region;
    String name = item.name;
    if((value = reader.getAttribute("name")) != null) {
      name = value;
    }
    item.name = name;
    BigDecimal rate = item.amount;
    if((value = reader.getAttribute("rate")) != null) {
      // The BigDecimal constructor throws NumberFormatException when the rate text is not a valid
      // number.
      rate = new BigDecimal(value);
    }
    item.amount = rate;
    boolean isDefault = item.visible;
    if((value = reader.getAttribute("default")) != null) {
      // Boolean.parseBoolean gives true only for "true" in any letter case. Any other text gives
      // false.
      isDefault = Boolean.parseBoolean(value);
    }
    item.visible = isDefault;
    // Without a map in the context, the categories attribute is dropped. item.key must already be
    // set, since it is the map key.
    if((value = reader.getAttribute("categories")) != null && (categoryMap = (Map)context.get("taxToCategories")) != null) {
      categoryMap.put(item.key, value);
    }

    while(reader.hasMoreChildren()) {
      reader.moveDown();
      String nodeName;
      // Any child is visited, but only a "description" node changes the field. When there are
      // several, the last one wins.
      String description = (nodeName = reader.getNodeName()).equals("description") ? reader.getValue() : item.description;
      item.description = description;
      reader.moveUp();
    }
    return item;
  }
}

package esign;

import java.util.LinkedHashMap;

/**
 * The data that the categories and the products of the catalog share: key,
 * name, labels, descriptions and properties. {@link BaseEntryConverter}
 * writes it.
 */
public abstract class BaseEntry implements NamedItem
{
   public Identifier    key;
   public String        name;
   public String[]      labels       = new String[2];
   public String[]      descriptions = new String[2];
   public LinkedHashMap properties   = new LinkedHashMap();

   public BaseEntry()
   {
      this("");
   }

   public BaseEntry(String key)
   {
      this.key = new Identifier(key);
   }

   public final Identifier getIdentifier() { return key; }
   public final String getName() { return name; }
   public final void setName(String name) { this.name = name; }

   /**
    * @return the label of the given variant, or the name if it has none.
    */
   public final String getLabel(int index)
   {
      return labels[index] != null ? labels[index] : name;
   }

   public final void setLabel(int index,String label) { labels[index] = label; }
   public final String getDescription(int index) { return descriptions[index]; }
   public final void setDescription(int index,String description) { descriptions[index] = description; }
   public final Object getProperty(String key) { return properties.get(key); }

   /**
    * Sets a property; a <code>null</code> value removes it.
    */
   public final void setProperty(String key,Object value)
   {
      if (value == null)
         properties.remove(key);
      else
         properties.put(key,value);
   }
}

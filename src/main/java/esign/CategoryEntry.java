/*
 * A catalog product: BaseEntry plus format, type, tax code, availability and price, and a visible
 * flag that starts as '1'. The unit is read from the generic properties, not from a field.
 */
package esign;

import java.math.BigDecimal;

/**
 * A product of the catalog.
 */
public final class CategoryEntry extends BaseEntry implements Product2
{
   public String     format;
   public String     type;
   public String     taxCode;
   public String     availability;
   public BigDecimal currentPrice;
   public char       visible = '1';

   public CategoryEntry()
   {
   }

   public CategoryEntry(String key)
   {
      super(key);
   }

   public final String getUnit() { return (String) getProperty("unit"); }
   public final BigDecimal getPrice() { return currentPrice; }
}

package esign;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

/**
 * A price scale: price factors (in percent) that apply from a minimum
 * quantity on.
 */
public class PriceScale
{
   public String  key;
   public String  name;

   /**
    * Minimum quantity (<code>BigDecimal</code>) to factor in percent (<code>BigDecimal</code>).
    */
   public TreeMap factors = new TreeMap();

   /**
    * @return the factor of the greatest minimum quantity not above <code>quantity</code>,
    * or <code>null</code> if there is none.
    */
   public final BigDecimal getFactor(BigDecimal quantity)
   {
      // Keys compare by compareTo, so 10 and 10.00 count as one quantity; with factors 1→100 and
      // 10→90, quantity 5 gives 100 and 0.5 gives null.
      Map.Entry e = factors.floorEntry(quantity);
      return e == null ? null : (BigDecimal) e.getValue();
   }

   public final void copyTo(PriceScale ps)
   {
      ps.key = key;
      ps.name = name;
      // The map is new, so later puts or removes on either scale leave the other alone.
      ps.factors = new TreeMap(factors);
   }

   public final boolean sameAs(PriceScale ps)
   {
      return ps != null
         && (key == null ? ps.key == null : key.equals(ps.key))
         && (name == null ? ps.name == null : name.equals(ps.name))
         && factors.equals(ps.factors);
   }

   /**
    * Merges the factors of this scale into <code>ps</code>, replacing those of equal quantities.
    */
   public final void mergeInto(PriceScale ps)
   {
      ps.factors.putAll(factors);
   }

   public String toString()
   {
      return name != null ? name : key;
   }
}

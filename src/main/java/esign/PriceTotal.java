package esign;

import java.math.BigDecimal;

/**
 * A price row. The price that total is made from.
 * 
 */
public class PriceTotal extends CostItem {
  
  /** The subtotal. */
  public BigDecimal subtotal = new BigDecimal(0);
  
  /** The tax. */
  public BigDecimal tax = new BigDecimal(0);
  
  /** The quantity. */
  public int quantity2;
  
  public final BigDecimal getTotal2() {
    return this.subtotal.add(this.tax);
  }
}

/*
 * Holds one priced line item in public fields. getTotal derives unit price times quantity, and
 * copyTo overwrites every field of another item with this one's values.
 */
package esign;

import java.math.BigDecimal;

public class CostItem {
  public int id;
  public String description;
  public String name;
  public BigDecimal unitPrice;
  public String unit;
  public BigDecimal quantity;
  public String category;
  public BigDecimal listPrice;
  public BigDecimal netPrice;
  public String note;
  public int position;
  public boolean enabled;

  public CostItem() {
    // The no-argument item has id -1. The full constructor leaves position at 0 and enabled false.
    this.id = -1;
  }
  public CostItem(int the_id, String name_desc, String rowName, BigDecimal unitPrice, String unit, BigDecimal quantity, String category, BigDecimal listP, BigDecimal netPrice, String itemNote) {
    this.id = the_id;
    this.description = name_desc;
    this.name = rowName;
    this.unitPrice = unitPrice;
    this.unit = unit;
    this.quantity = quantity;
    this.category = category;
    this.listPrice = listP;
    this.netPrice = netPrice;
    this.note = itemNote;
  }

  public final BigDecimal getTotal() {
    // Gives zero when either value is missing. For example, unitPrice 2.50 times quantity 4 gives
    // 10.00, keeping the scale of 2.
    if (this.quantity != null && this.unitPrice != null) return this.unitPrice.multiply(this.quantity);
    else return new BigDecimal(0);
  }

  public final void copyTo(CostItem f) {
    // Copies all twelve fields, including position and enabled, which the full constructor does
    // not set.
    f.id = this.id;
    f.description = this.description;
    f.name = this.name;
    f.unitPrice = this.unitPrice;
    f.unit = this.unit;
    f.quantity = this.quantity;
    f.category = this.category;
    f.listPrice = this.listPrice;
    f.note = this.note;
    f.netPrice = this.netPrice;
    f.position = this.position;
    f.enabled = this.enabled;
  }
}

/*
 * Maps unit names to BigDecimal factors held in parallel keys and values arrays, searched
 * linearly. getRatio divides one factor by another and convertValue scales a value by that ratio.
 */
package esign;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class UnitTable {
  public String[] keys;
  public BigDecimal[] values;

  public final String[] getKeys() {
    return this.keys;
  }
  public final boolean containsKey(String key) {
    return this.getValue(key) != null ? true : false;
  }
  public String translate(String item) {
    return item;
  }
  public final BigDecimal convertValue(BigDecimal value, String src, String dest) {
    // Arguments are swapped, so the ratio is factor(src)/factor(dest): src 1000, dest 1, value 2
    // gives 2000.
    return value.multiply(this.getRatio(dest, src));
  }
  public final BigDecimal getValue(String key) {
    BigDecimal value = null;
    if (this.keys != null) {
      int i = 0;
      // First matching key wins; null when absent or keys is null.
      while (i < this.keys.length && value == null) {
        if (this.keys[i].equals(key)) {
          value = this.values[i];
        }
        i++;
      }
    }
    return value;
  }
  public final BigDecimal getRatio(String src, String dest) {
    BigDecimal src1 = this.getValue(src);
    BigDecimal dest1 = this.getValue(dest);
    int scale = dest1.scale();
    double numberAsDouble = src1.doubleValue();
    if (numberAsDouble > 1.0) scale += (int)Math.ceil(Math.log(numberAsDouble) / Math.log(10.0));
    // Unknown keys give null factors and throw; a zero src factor throws ArithmeticException.
    BigDecimal ratio = dest1.divide(src1, new MathContext(MathContext.DECIMAL128.getPrecision(), RoundingMode.HALF_UP));
    // A result like 1E+3 becomes 1000.
    if (ratio.scale() < 0) ratio = ratio.setScale(0);
    return ratio;
  }
}

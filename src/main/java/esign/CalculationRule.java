package esign;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * a single rule of a calculation group; it applies to the products and pattern keys that one of
 * its matchers accepts. Kind 0 keeps the amount, kind 2 adds its value in percent to the amount
 * (cutting waste), kind 4 inserts an extra price line of its value in units (a surcharge).
 */
public final class CalculationRule
{
  private int       kind;
  private BigDecimal value;
  /** the title of the price line inserted by a kind 4 rule */
  public String     title;
  /** option 0: round the amount to whole packages; option 1: the price line is enabled */
  private boolean[] options = { true, true };
  private ArrayList matchers = new ArrayList();

  public CalculationRule(int kind, double value)
  {
    this.kind = kind;
    this.value = BigDecimal.valueOf(value);
  }

  public final void setOption(int index, boolean on)
  {
    options[index] = on;
  }

  public final void addMatcher(PropertyMatcher matcher)
  {
    matchers.add(matcher);
  }

  private boolean matches(String groupId, Product2 product)
  {
    for (Iterator i = matchers.iterator(); i.hasNext();)
      if (((PropertyMatcher)i.next()).matches(groupId, product))
        return true;
    return false;
  }

  /** true, if this rule sets the quantity type and enabled state of the product's price line */
  public final boolean appliesTo(String groupId, Product2 product)
  {
    return kind != 4 && matches(groupId, product);
  }

  /** true, if this rule inserts a price line of its own */
  public final boolean isItemRule(String groupId, Product2 product)
  {
    return kind == 4 && matches(groupId, product);
  }

  /** the quantity type: 2 rounds to packages, 1 to whole units */
  public final int getQuantity()
  {
    return options[0] ? 2 : 1;
  }

  public final boolean isEnabled()
  {
    return options[1];
  }

  public final String getTitle()
  {
    return title;
  }

  /** the amount after this rule, for the given pattern key and product */
  public final BigDecimal computeAmount(String groupId, Product2 product, BigDecimal amount)
  {
    if (!matches(groupId, product))
      return amount;
    if (kind == 2)
      return amount.multiply(value.add(PriceCalculator.HUNDRED)).divide(PriceCalculator.HUNDRED, 2, BigDecimal.ROUND_HALF_UP);
    if (kind == 4)
      return amount.add(value);
    return amount;
  }

  public final String toString()
  {
    return "|  - rule " + kind + " " + value + (title != null ? " \"" + title + "\"" : "") + "\n" + matchers;
  }
}

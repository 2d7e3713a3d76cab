package esign;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * describes a single or an accumulative group of prices and price modifications; Note, that the
 * rule order matters, so multiple rules of the same subject should be placed in the order they
 * shall be evaluated.
 */
public final class CalculationGroup
{
  /** the identifier of this group */
  public String     id;
  /** the currently known rules in this group */
  private ArrayList rules;
  /**
   * the extra price lines inserted by the rules of this group
   **/
  public ArrayList  results;

  // //////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * construct a calculation rule for the given group id
   * 
   * @param id
   *          the id for the group of products/materials that this rule set is valid for
   */
  public CalculationGroup(String id)
  {
    this.id = id;
    results = new ArrayList();
    rules = new ArrayList();

    // every group starts with a default rule
    CalculationRule defaultRule = new CalculationRule(0, 0.0);
    rules.add(defaultRule);
  }

  // //////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * add all rules in this group to the given price details for the given product
   * 
   * @param calculator
   *          the engine that holds all the global parameters and filters that may apply to the
   *          calculation
   * @param price
   *          the properties of the product so far (quantity and total); will be updated and new
   *          items will be inserted, if applicable
   * @param product
   *          the product that is currently considered
   * @param groupId
   *          the id of the group that is currently to be computed
   */
  public final void accumulate(PriceCalculator calculator, PriceTotal price, Product2 product, String groupId)
  {
    BigDecimal amount = price.unitPrice;
    CalculationRule rule;
    for( Iterator i = rules.iterator(); i.hasNext(); )
    {
      rule = (CalculationRule)i.next();
      
      // adjust the multiplier for the current product to the given property
      if (rule.appliesTo(groupId, product))
      {
        // take over the rule's quantity and enabled state
        price.position = rule.getQuantity();
        price.quantity2 = rule.getQuantity();
        price.enabled = rule.isEnabled();
        calculator.refreshQuantityType(price);
      }

      // does this rule insert a new price line?
      if (rule.isItemRule(groupId, product))
      {
        // insert a new group of price statistics under this title
        PriceTotal result = new PriceTotal();

        // reuse the price per unit from before, when possible
        price.copyTo(result);

        result.id = -1;
        result.name = rule.getTitle();

        // convert a price per piece to a price per square meter
        if ("stk".equals(result.unit))
        {
          result.unit = "qm";
          int length = Integer.valueOf((String)product.getProperty("length"));
          int width = Integer.valueOf((String)product.getProperty("width"));
          result.quantity = result.quantity.multiply(new BigDecimal(length * width)).divide(PriceCalculator.MILLION, 2, BigDecimal.ROUND_HALF_UP);
        }

        // compute the values for multiplying the number of units with the current price
        result.unitPrice = rule.computeAmount(groupId, product, BigDecimal.ZERO);
        result.listPrice = result.getTotal();
        results.add(result);
        continue;
      }

      amount = rule.computeAmount(groupId, product, amount);
    }
    price.unitPrice = amount;
    price.listPrice = price.getTotal();
  }

  // //////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * add a single rule to the calculation set; the order is important, so this rule goes to the end
   * of the list
   * 
   * @param rule
   *          the new rule to add
   */
  public final void addRule(CalculationRule rule)
  {
    rules.add(rule);
  }

  /**
   * empty the result list
   */
  public final void clearResults()
  {
    results.clear();
  }

  /**
   * Turn this object into a readable character string.
   * 
   * @return the text that lists the id and the rules of this group
   */
  public final String toString()
  {
    StringBuffer buffer = new StringBuffer(this.getClass().getSimpleName());

    buffer.append(" ");
    buffer.append(this.id);
    buffer.append(":\n");
    for (Iterator i = rules.iterator(); i.hasNext();)
    {
      buffer.append(i.next());
      buffer.append("\n");
    }

    return buffer.toString();
  }
}

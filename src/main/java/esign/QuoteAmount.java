/*
 * Holds a unit price, quantity and tax rate, each starting at ZERO; getTotal returns quantity
 * times taxRate and does not use unitPrice.
 */
package esign;

import java.math.BigDecimal;
import java.util.ArrayList;

public final class QuoteAmount extends Quantity {

	public QuoteAmount() {
		new ArrayList();
		unitPrice = ZERO;
		quantity = ZERO;
		taxRate = ZERO;
	}

	public final BigDecimal getTotal() {
		BigDecimal subtot = quantity.multiply(taxRate);
		return subtot;
	}

	public BigDecimal unitPrice;
	public BigDecimal quantity;
	public BigDecimal taxRate;

}

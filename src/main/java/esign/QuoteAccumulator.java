package esign;

import java.math.BigDecimal;

/** Sums the totals of quote amounts. */
public final class QuoteAccumulator {
	public BigDecimal total = BigDecimal.ZERO;

	public final void add(QuoteAmount amount) {
		total = total.add(amount.getTotal());
	}
}

package esign;

import java.math.BigDecimal;

/** Base of the amounts of a quote. */
public abstract class Quantity {
	public static final BigDecimal ZERO = BigDecimal.ZERO;
}

package esign;

import java.math.BigDecimal;

/**
 * Interface to be implemented by products within the category tree.
 * Provides access to the product's unit and price.
 */
public interface Product2 extends Catalog
{

	/**
	 * Provide the product's unit of measurement.
	 * 
	 * @return the product's unit name.
	 */
	public String getUnit();

		
	/**
	 * Provide the product's price.
	 * 
	 * @return the product's price.
	 */
	public BigDecimal getPrice();
			
}

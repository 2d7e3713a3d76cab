package esign;

import com.belretra.util.MessageResources;

import java.math.BigDecimal;

/**
 * A PriceCalculator sets prices to CostItems. It handles items with units
 * of different kinds: pieces, packages, running metres and square metres.
 */
public class PriceCalculator
{

	/**
	 * The product source, used to look up products by their code.
	 */
	public CatalogManager productSource;

	/**
	 * The price list, bound to the price resources on construction.
	 */
	public PriceModuleManager priceList;

	/**
	 * This can be PRIVAT, or COMMERCE, or EXCLUSIVE. It determines which
	 * price property of a product is read.
	 */
	public int priceMode = 0;
	
	/**
	 * Mark-up rate in percent applied to the prices of products without
	 * packing unit.
	 */
	public BigDecimal markupRate = BigDecimal.ZERO;
	
	public static final BigDecimal HUNDRED = new BigDecimal(100.0);
	public static final BigDecimal THOUSAND = new BigDecimal(1000);
	public static final BigDecimal MILLION = new BigDecimal(1000000);

	/**
	 * Construct a PriceCalculator for products taken from <var>productSource</var>.
	 *
	 * @param source the product source
	 * @param rb the resource bundle containing price stuff
	 */
	public PriceCalculator(CatalogManager source, MessageResources rb) {
		productSource = source;
		priceList = new PriceModuleManager();
		new ResourceBinder().bindResources(priceList, rb);
	}
	
	
	/**
	 * Set the price mode to the given value. 
	 * 
	 * @param newValue either PRIVAT, COMMERCE or EXCLUSIVE.
	 */
	public final void setPriceMode(int newValue) {
		if (newValue == PRIVAT
		  ||newValue == COMMERCE
		  ||newValue == EXCLUSIVE) {
			priceMode = newValue;
		} else {
			throw new IllegalArgumentException("unknown materialPrice setting");
		}
	}

	/**
	 * Return a price item for <var>product</var>. For square metre products
	 * the prices are scaled by the product's area.
	 * 
	 * @param product
	 * @param netPrice
	 * @param taxPrice
	 * 
	 * @return the new PriceTotal
	 */
	public final PriceTotal createItem(
		Product2 product, BigDecimal netPrice, BigDecimal taxPrice
	) {
		PriceTotal p = new PriceTotal();
		p.name = getItemName(product);
		p.description = product.getIdentifier().value;
		p.unit = (String) product.getProperty("unit");
		p.enabled = true;
		if ("qm".equals(getUnit(product)))
		{
			p.quantity2 = 2;
			// Length and width are multiplied for square metre products, so dividing by a million
			// scales the price back: net 20 with length 1000 and width 500 gives 20 * 500000 /
			// 1000000 = 10.00. Mode 4 is half-up rounding.
			p.subtotal = netPrice.multiply(getArea(product)).divide(MILLION, 2, 4);
			p.tax = taxPrice.multiply(getArea(product)).divide(MILLION, 2, 4);
		} else {
			p.quantity2 = 1;
			p.subtotal = netPrice;
			p.tax = taxPrice;
		}
		// The position must be set before refreshQuantityType, because computeAmount picks its
		// rounding from it.
		p.position = p.quantity2;
		refreshQuantityType(p);
		// Quantity is looked up only after the amount has been recomputed, and listPrice follows
		// last so it sees both.
		p.quantity = getBasePrice(product, p.unitPrice);
		p.listPrice = p.getTotal();
		return p;
	}

	/**
	 * Return a price item for <var>p</var> with the given prices rounded
	 * to two decimals.
	 * 
	 * @param p
	 * @param netPrice
	 * @param taxPrice
	 * @param editable
	 * 
	 * @return the new PriceTotal
	 */
	public final PriceTotal createItemWithPricing(
		Product2 p, BigDecimal netPrice, BigDecimal taxPrice, boolean editable
	) {
		PriceTotal q = new PriceTotal();
		q.name = getItemName(p);
		q.description = p.getIdentifier().value;
		q.unit = (String) p.getProperty("unit");
		q.enabled = false;
		// Editable items keep their amount unrounded (type 0); the others are rounded to packages
		// (type 2).
		q.quantity2 = editable ? 0 : 2;
		q.subtotal = netPrice.setScale(2,BigDecimal.ROUND_HALF_UP);
		q.tax = taxPrice.setScale(2,BigDecimal.ROUND_HALF_UP);
		q.position = q.quantity2;
		refreshQuantityType(q);
		q.quantity = getBasePrice(p, q.unitPrice);
		q.listPrice = q.getTotal();
		return q;
	}

	/**
	 * Return a cost item representing product <var>p</var> with the given
	 * amount.
	 * 
	 * @param p
	 * @param amount
	 * 
	 * @return the new CostItem
	 */
	public final CostItem createLine(Product2 p, BigDecimal amount) {
		CostItem it = new CostItem();
		it.name = getItemName(p);
		it.description = p.getIdentifier().value;
		it.unit = (String) p.getProperty("unit");

		if (hasNoPackingUnit(p))
		{
			// items without a packingUnit property.
			it.enabled = false;
			it.position = 0;
		} else if (isLengthBased(p) || isStandardSize(p)) {
			// length based or standard size items.
			it.enabled = false;
			it.position = 2;
		} else {
			// all other items with a packing unit.
			it.enabled = true;
			it.position = 1;
		}
		// Position is set above first, since setAmount rounds according to it.
		setAmount(it, amount);
		it.quantity = getBasePrice(p, it.unitPrice);
		it.listPrice = it.getTotal();
		return it;
	}

	/**
	 * Return true if the product <var>product</var> does not have a packing size.
	 * @param product
	 * 
	 * @return true, if the product does not have a packing size property.
	 */
	private static boolean hasNoPackingUnit(Product2 product)
	{
		return product.getProperty("packingUnit") == null;
	}

	/**
	 * Return true if <var>item</var> has a length and is length aligned.
	 * 
	 * @param item
	 * 
	 * @return true if the item's price is defined by length
	 */
	public static boolean isLengthBased(Product2 item)
	{
		if (item.getProperty("length") != null)
			return ItemFlags.isLengthAligned(new AlignableItem(item, null, null));
		return false;
	}

	/**
	 * Return the total of <var>p</var>.
	 * @param p
	 * 
	 * @return the total price 
	 */
	private static BigDecimal totalOf(PriceTotal p) {
		return p.getTotal2();
	}

	/**
	 * Combine <var>src</var> into <var>dst</var> if compatible.
	 * Items with different notes are not merged.
	 * 
	 * @param dst destination item. modified in-place.
	 * @param src source item. not modified.
	 * 
	 * @return true, if merge succeeded.
	 */
	public final boolean tryMerge(CostItem dst, CostItem src)
	{
		// dst.note must not be null. Checks run in order: same description merges fully, same unit
		// and equal unit price appends names, anything else becomes a stock item.
		if(!dst.note.equals(src.note)) return false;
		if(dst.description != null && dst.description.equals(src.description))
			return mergeItems(dst, src);
		// compareTo ignores scale, so unit prices 2.0 and 2.00 count as equal.
		if(dst.unit.equals(src.unit) && dst.unitPrice.compareTo(src.unitPrice) == 0)
			return mergeAndAppendNames(dst, src);
		return mergeAsStock(dst, src);
	}

	/**
	 * Merge <var>src</var> into <var>dst</var>. Called by {@link #tryMerge}.
	 * 
	 * @param dst
	 * @param src
	 * 
	 * @return true item merging succeeded.
	 */
	private boolean mergeItems(
		CostItem dst,
		CostItem src
	) {
		if (dst instanceof PriceTotal
		 && src instanceof PriceTotal) {
			PriceTotal p1 = (PriceTotal) dst;
			PriceTotal p2 = (PriceTotal) src;

			// Both flags are taken before setQuantityType changes the positions below.
			// computeAmount may also set enabled to false when no product with a packing unit is
			// found.
			boolean p1_is_nonempty = p1.unitPrice.compareTo(computeAmount(p1, totalOf(p1)))!=0;
			boolean p2_is_nonempty = p2.unitPrice.compareTo(computeAmount(p2, totalOf(p2)))!=0;
			
			// unless both items are rounded to packages, switch both to quantity type 1.
			if (2 != p1.position
			  ||2 != p2.position) {
				setQuantityType(p1, 1);
				setQuantityType(p2, 1);
			}
			p1.subtotal = p1.subtotal.add(p2.subtotal);
			p1.tax = p1.tax.add(p2.tax);

			if (p1_is_nonempty || p2_is_nonempty) {
				p1.unitPrice = p1.unitPrice.add(p2.unitPrice);
			} else {
				p1.unitPrice = totalOf(p1);
			}
			
			if (p1.quantity.compareTo(p2.quantity) != 0)
				p1.quantity = p1.listPrice
					.add(p2.listPrice).divide(p1.unitPrice, 2, 4);
		} else {
			// if the items aren't both PriceTotal instances, just treat them
			// as plain cost items and combine them into unitPrice.
			BigDecimal x = dst.unitPrice;
			BigDecimal y = src.unitPrice;
			
			// When only one side has a unit price, that one is kept.
			if (x != null) {
				if (y != null) dst.unitPrice = x.add(y);
			} else if (y != null) {
				dst.unitPrice = y;
			}
			if (dst.quantity.compareTo(src.quantity) != 0)
				dst.quantity = dst.listPrice
					.add(src.listPrice).divide(dst.unitPrice, 2, 4);
		}
		return true;
	}
	/**
	 * Combine <var>src</var> into <var>dst</var>, appending the names
	 * and adding the quantities.
	 * 
	 * @param dst
	 * @param src
	 * 
	 * @return true item merging succeeded.
	 */
	private static boolean mergeAndAppendNames(CostItem dst, CostItem src)
	{
		if(!dst.name.equals(src.name)) dst.name += ", " + src.name;
		dst.description = null;
		dst.enabled = false;
		dst.position = 0;
		dst.quantity = dst.quantity.add(src.quantity);
		dst.listPrice = dst.getTotal();
		return true;
	}
	/**
	 * Combine <var>src</var> into <var>dst</var> as a single "stk" item
	 * priced with the sum of both list prices.
	 * 
	 * @param dst
	 * @param src
	 * 
	 * @return true
	 */
	private static boolean mergeAsStock(CostItem dst, CostItem src)
	{
		if(!dst.name.equals(src.name)) dst.name += ", " + src.name;
		dst.description = null;
		dst.position = 0;
		dst.enabled = false;
		dst.unit = "stk";
		// The summed list prices become the quantity, at a unit price of 1.
		dst.quantity = dst.listPrice.add(src.listPrice);
		dst.unitPrice = new BigDecimal(1);
		dst.listPrice = dst.getTotal();
		return true;
	}

	/**
	 * Recompute the amount of PriceTotal <var>p</var> from its total.
	 * 
	 * @param p item to be modified in-place.
	 */
	public final void refreshQuantityType(PriceTotal p) {
		setAmount(p, totalOf(p));
	}
	
	/**
	 * Set the quantity type. For type 2 the amount is rounded
	 * to the packing unit size.
	 * 
	 * @param item
	 * @param type
	 */
	public final void setQuantityType(CostItem item, int type)
	{
		item.position = type;
		if(2 == type) setAmount(item, item.unitPrice);
	}

	/**
	 * Set the given amount for the item.
	 * Possibly rounds the supplied amount to a multiple of
	 * the packing unit size.
	 * 	
	 * @param it
	 * @param amount the new quantity value
	 */
	public final void setAmount(CostItem it, BigDecimal amount)
	{
		it.unitPrice = computeAmount(it, amount);
		it.listPrice = it.getTotal();
	}

	/**
	 * Compute the rounded amount for the item according to its
	 * quantity type.
	 * 
	 * @param item
	 * @param amount
	 * 
	 * @return the rounded amount
	 */
	private BigDecimal computeAmount(CostItem item, BigDecimal amount)
	{
		Product2 prod = findProduct(item.description);

		if (prod == null || hasNoPackingUnit(prod))
		{
			item.enabled = false;
			// Items without a known product or without a packing unit are kept at two decimals,
			// not rounded to units, and are disabled.
			return amount.setScale(2, 4);
		}
		switch(item.position) {
		// Unknown quantity types fall through to type 0 and keep the amount unchanged.
		default:
		case 0:
			return amount;

		case 1: // round to full units.
			return roundToUnit(prod, amount);

		case 2: // round the total amount to packages.
			return roundToPackage(prod, amount);
		}
	}

	/**
	 * Round the amount up to multiples of the
	 * item's packing size.
	 * 
	 * @param item
	 * @param amount
	 * 
	 * @return the rounded amount
	 */
	private BigDecimal roundToPackage(Product2 item, BigDecimal amount)
	{
		BigDecimal ps = getPackingSize(item);
		// devide the amount by the packing size and round up.
		BigDecimal result;
		// Scale 0 with mode 0 rounds up to whole packages: amount 7 with packing size 3 gives 3
		// packages, returned as 9.00. A packing size of zero throws.
		result = amount.divide(ps, 0, 0);
		return result.multiply(ps).setScale(2, 4);
	}

	/**
	 * Round the amount to full item- or metre-units.
	 * @param item
	 * @param amount
	 * 
	 * @return the rounded amount
	 */
	private BigDecimal roundToUnit(Product2 item, BigDecimal amount)
	{
		BigDecimal qty = null;
		if("qm".equals(getUnit(item)))
		{
			// number of area units, rounded half up
			qty = amount.multiply(MILLION);
			// Half-up to whole areas: amount 1.2 with area 500000 gives 2.4, so 2 areas, returned
			// as 1.00.
			qty = qty.divide(getArea(item), 0, 4);
			qty = qty.multiply(getArea(item)).divide(MILLION, 2, 4);
		} else if("lfm".equals(getUnit(item))){
			// number of length units, rounded up
			qty = amount.multiply(THOUSAND);
			// For running metres the area is the length, and the count rounds up: amount 2.5 with
			// length 1000 gives 3, returned as 3.00.
			qty = qty.divide(getArea(item), 0, 0);
			qty = qty.multiply(getArea(item)).divide(THOUSAND, 2, 4);
		} else { 
			// other amounts are rounded up to whole pieces.
			return amount.setScale(0, 0); 
		}
		return qty;
	}

	/**
	 * Attempt to find the product for <var>item</var> and
	 * update the item's price if it differs.
	 * 
	 * @param item the item to be updated
	 * 
	 * @return true iff the item's price was changed.
	 */
	public final boolean refreshPrice(CostItem item)
	{
		boolean result = false;
		// The item's description serves as the product code.
		Product2 product = findProduct(item.description);
		BigDecimal x;
		if(product != null &&
		  !(x = getBasePrice(product, item.unitPrice)).equals(item.quantity))
		{
			item.quantity = x;
			result = true;
		}
		return result;
	}

	/**
	 * Return the <em>price</em> for <var>product</var>
	 * for the current <em>price mode</em>.
	 * 
	 * @param product the product
	 * @param unitPrice 
	 * 
	 * @return the price, zero if none is known
	 */
	public final BigDecimal getBasePrice(Product2 product, BigDecimal unitPrice)
	{
		// Products without a packing unit take their own price plus the mark-up, not a price-mode
		// property.
		if (hasNoPackingUnit(product)) return getMarkedUpPrice(product,unitPrice);
		String key = null;
		switch(priceMode) {
		case PRIVAT:
			key = "privateP";
			break;
		case COMMERCE:
			key = "commerceP";
			break;
		case EXCLUSIVE:
			key = "goodsP";
			break;
		default:
			break;
		}
		Object price = null;		
		BigDecimal result = null;
		if((price = product.getProperty(key)) != null)
		{
			// Values of any other type give zero. A Double keeps its exact binary value, so 0.1
			// gives a long decimal expansion.
			if(price instanceof String)
				result = new BigDecimal((String) price);
			else if(price instanceof BigDecimal)
				result = (BigDecimal) price;
			else if(price instanceof Double)
				result = new BigDecimal(((Double) price).doubleValue());
		}
		return result != null ? result : BigDecimal.ZERO;
	}

	/**
	 * Return the product price with the mark-up rate applied.
	 * 
	 * @param product
	 * @param unitPrice
	 * 
	 * @return the product's price, or zero, plus the mark-up.
	 */
	public BigDecimal getMarkedUpPrice(Product2 product, BigDecimal unitPrice) {
		BigDecimal result = product.getPrice();
		result = result != null ? result : BigDecimal.ZERO;		
		if (markupRate.signum() != 0) {
			// The mark-up is rounded half-up to two decimals before it is added: price 40 at rate
			// 15 gives 6.00, so 46.00.
			result = result.add(result.multiply(markupRate).divide(HUNDRED, 2, 4));
		}
		return result;
	}
	
	public final String getItemName(Product2 product) {
		// Items without a packing unit are labelled from label 0, all others from the name.
		return hasNoPackingUnit(product)
			? product.getLabel(0)
			: product.getName();
	}
	
	public static String getUnit(Product2 product) {
		return (String) product.getProperty("unit");
	}

	/**
	 * Return the packing unit size of <var>product</var>.
	 * 
	 * @param product the product
	 * @return packing size
	 */
	public static BigDecimal getPackingSize(Product2 product)
	{
		return new BigDecimal((String) product.getProperty("packingUnit"));
	}

	public final BigDecimal getArea(Product2 item)	{
		if("qm".equals(getUnit(item)))
			return new BigDecimal((String)item.getProperty("length"))
			  .multiply(new BigDecimal((String)item.getProperty("width")));
		else if("lfm".equals(getUnit(item)))
			return new BigDecimal((String)item.getProperty("length"));
		// Units other than qm and lfm have zero area.
		return new BigDecimal(0);		
	}

	/**
	 * Return the product identified by <var>productCode</var>
	 * from the product source tree. 
	 * 
	 * @param productCode
	 * 
	 * @return the corresponding product, or null if the code is null
	 */
	private Product2 findProduct(String productCode)
	{
		if(productCode == null) return null;
		return (Product2) productSource.
		  getProductTree().getItem(new Identifier(productCode));
	}

	/**
	 * A primary identification of standard-size items.
	 * 
	 * @param item
	 * 
	 * @return true iff <var>item</var> has standard length and width values.
	 */
	public static boolean isStandardSize(Product2 item)
	{
		try
		{
			// A missing or non-integer length or width leads to false rather than an exception.
			int xsize = Integer.parseInt((String) item.getProperty("length"));
			int ysize = Integer.parseInt((String) item.getProperty("width"));
			if(929 == xsize && 929 == ysize) return true;
		}
		catch(NumberFormatException e) { }
		return false;
	}

	public static final int PRIVAT = 0;
	public static final int COMMERCE = 1;
	public static final int EXCLUSIVE = 2;

}

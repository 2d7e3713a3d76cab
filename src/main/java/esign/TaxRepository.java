package esign;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The tax rates (ItemData by key), the tax categories (AttributeSet2 by key) and the categories
 * each tax rate belongs to (as TaxRateConverter writes them: comma separated category keys by tax key).
 */
public final class TaxRepository {
	public LinkedHashMap taxes = new LinkedHashMap();
	public LinkedHashMap categories = new LinkedHashMap();
	public HashMap taxToCategories = new HashMap();

	public final ItemData findTax(String key) {
		return (ItemData) taxes.get(key);
	}

	public final AttributeSet2 findCategory(String key) {
		return (AttributeSet2) categories.get(key);
	}

	public final String[] getCategoryKeys(String taxKey) {
		String keys = (String) taxToCategories.get(taxKey);
		return keys == null || keys.length() == 0 ? new String[0] : keys.split(",");
	}

	public final void addTaxToCategory(String categoryKey, String taxKey) {
		removeTaxFromCategory(categoryKey, taxKey);
		String keys = (String) taxToCategories.get(taxKey);
		taxToCategories.put(taxKey, keys == null || keys.length() == 0 ? categoryKey : keys + "," + categoryKey);
	}

	public final void removeTaxFromCategory(String categoryKey, String taxKey) {
		String[] keys = getCategoryKeys(taxKey);
		StringBuffer rest = new StringBuffer();
		for (int i = 0; i < keys.length; i++)
			if (!keys[i].equals(categoryKey))
				rest.append(rest.length() > 0 ? "," : "").append(keys[i]);
		taxToCategories.put(taxKey, rest.toString());
	}
}

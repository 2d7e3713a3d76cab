package esign;

import java.util.ArrayList;
import java.util.List;

/** A named section of a quote; holds the quote lines (CostItems) in order. */
public class QuoteSection {
	public int id = -1;
	public String name;
	/** the object the section was built from, e.g. a floor region */
	public Object userObject;
	public List items = new ArrayList();

	public QuoteSection() {
	}

	public QuoteSection(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public final void addItem(CostItem item) {
		items.add(item);
	}
}

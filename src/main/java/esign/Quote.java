/*
 * Holds one quote: its linked customer, partner and sales representative, totals, file URLs, two
 * text sections and an ordered list of QuoteSection objects that totalByType sums over.
 */
package esign;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Quote {
	public Quote() {
	}

	/**
	 * Several parameters land in differently named fields: newbuyer in buildingProject, newheader
	 * in customer, newseller in salesRepresentative, newcode and newdescription in the two file
	 * URLs, and newcurrency and newreference in the text sections.
	 */
	public Quote(String newid, BusinessPartner newbuyer, 
		Customer newheader, SalesRepresentative newseller, 
		java.util.Date newdate, String newcode, 
		String newdescription, BigDecimal newsubtotal, BigDecimal newtotal, 
		String newcurrency, String newreference) {
		this.id = newid;
		this.buildingProject = newbuyer;
		this.customer = newheader;
		this.salesRepresentative = newseller;
		this.creationDate = newdate;
		this.subtotal = newsubtotal;
		this.grandTotal = newtotal;

		this.xmlFileUrl = newcode;
		this.pdfFileUrl = newdescription;
		this.firstTextSection = newcurrency;
		this.lastTextSection = newreference;
	}

	/**
	 * Throws NullPointerException if customer is unset, as it is after the no-argument
	 * constructor; the two id methods below behave the same way.
	 */
	public final int customerId() {
		return customer.id;
	}

	public final int partnerId() {
		return buildingProject.id;
	}

	public final int salesRepresentativeId() {
		return salesRepresentative.id;
	}

	public final void addSection(QuoteSection section) {
		sections.add(section);
	}

	public final void insertSection(int pos, QuoteSection section) {
		sections.add(pos, section);
	}

	public final void removeSection(QuoteSection section) {
		sections.remove(section);
	}

	// bit 1 adds the list prices, bit 8 adds the net prices
	public final BigDecimal totalByType(int type) throws IllegalArgumentException {
		BigDecimal total = new BigDecimal(0);
		// Only bits 1 and 8 are read: 1, 3, 5 and 7 sum list prices, 8 sums net prices, 9 sums
		// both, and 2, 4 and 6 yield zero; e.g. type 9 on one item listed at 100 with net 80
		// returns 180.
		if (type < 1 || type > 9) {
			throw new IllegalArgumentException("total type is invalid");
		} else {
			for (Iterator iterator = sections.iterator(); iterator.hasNext();) {
				QuoteSection section = (QuoteSection) iterator.next();
				for (Iterator iterator1 = section.items.iterator(); iterator1.hasNext();) {
					CostItem costitem = (CostItem) iterator1.next();
					if ((type & 1) != 0 && costitem.listPrice != null)
						total = total.add(costitem.listPrice);
					if ((type & 8) != 0 && costitem.netPrice != null)
						total = total.add(costitem.netPrice);
				}
			}
			return total;
		}
	}

	public Customer customer;
	public BusinessPartner buildingProject;
	public SalesRepresentative salesRepresentative;

	public java.util.Date creationDate;
	public List sections = new ArrayList();
	public BigDecimal subtotal;
	public BigDecimal grandTotal;
	public String xmlFileUrl;
	public String pdfFileUrl;
	public String firstTextSection;
	public String lastTextSection;
	public String id = null;
}

package esign;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Quote {
	public Quote() {
	}

	public Quote(String newid, BusinessPartner newbuyer, 
		Customer newheader, SalesRepresentative newseller, 
		java.util.Date newdate, String newcode, 
		String newdescription, BigDecimal newsubtotal, BigDecimal newtotal, 
		String newcurrency, String newreference) {
		this.id = newid;
		this.buyer = newbuyer;
		this.header = newheader;
		this.seller = newseller;
		this.date = newdate;
		this.subtotal = newsubtotal;
		this.total = newtotal;

		this.code = newcode;
		this.description = newdescription;
		this.currency = newcurrency;
		this.reference = newreference;
	}

	public final int getHeaderId() {
		return header.id;
	}

	public final int getBuyerId() {
		return buyer.id;
	}

	public final int getSellerId() {
		return seller.id;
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

	public Customer header;
	public BusinessPartner buyer;
	public SalesRepresentative seller;

	public java.util.Date date;
	public List sections = new ArrayList();
	public BigDecimal subtotal;
	public BigDecimal total;
	public String code;
	public String description;
	public String currency;
	public String reference;
	public String id = null;
}

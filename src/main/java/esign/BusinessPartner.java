/*
 * Holds the data of one business partner, a building project that a quote is made for, in public
 * fields. The constructor sets every field once, in order, and does not check or change any of the
 * values.
 */
package esign;

/** A building project (business partner) a quote is made for. */
public class BusinessPartner {
	public int id;
	public String externalId;
	public String name;
	public String street;
	public String postalCode;
	public String city;
	public String state;
	public String country;
	public String memo;

	public BusinessPartner(int id, String externalId, String name, String street, String postalCode,
			String city, String state, String country, String memo) {
		this.id = id;
		this.externalId = externalId;
		this.name = name;
		this.street = street;
		this.postalCode = postalCode;
		this.city = city;
		this.state = state;
		this.country = country;
		this.memo = memo;
	}
}

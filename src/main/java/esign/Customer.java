/*
 * Plain data holder for a customer's contact record; every field is public and mutable.
 */
package esign;

public class Customer {
	public int id;
	public String firstName;
	public String title;
	public String lastName;
	public String middleName;
	public String street;
	public String city;
	public String postalCode;
	public String state;
	public String country;
	public String phone;
	public String mobile;
	public String email;
	public String website;
	public String notes;
	public String fax;

	/**
	 * Leaves every field at its default: id 0 and all strings null.
	 */
	public Customer() {
	}

	/**
	 * Copies each argument into the field of the same name with no checks; the parameter order
	 * places title between firstName and lastName, so positional callers must match it.
	 */
	public Customer(int id, String firstName, String title, String lastName,
			String middleName, String street, String city, String postalCode,
			String state, String country, String phone, String mobile,
			String email, String website, String notes, String fax) {
		this.id = id;
		this.firstName = firstName;
		this.title = title;
		this.lastName = lastName;
		this.middleName = middleName;
		this.street = street;
		this.city = city;
		this.postalCode = postalCode;
		this.state = state;
		this.country = country;
		this.phone = phone;
		this.mobile = mobile;
		this.email = email;
		this.website = website;
		this.notes = notes;
		this.fax = fax;
	}
}

/*
 * Plain holder of a sales representative's number, title, names and memo; the constructor sets
 * each public, mutable field once.
 */
package esign;

/** A sales representative who makes quotes. */
public class SalesRepresentative {
	public int id;
	public String title;
	public String firstName;
	public String lastName;
	public String memo;

	public SalesRepresentative(int id, String title, String firstName, String lastName, String memo) {
		this.id = id;
		this.title = title;
		this.firstName = firstName;
		this.lastName = lastName;
		this.memo = memo;
	}
}

/*
 * Declares an item that supplies a description and a message key as strings.
 */
package esign;

public interface Described {

	public java.lang.String getDescription ();
	public java.lang.String getMessageKey ();
}

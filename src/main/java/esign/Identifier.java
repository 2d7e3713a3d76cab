/*
 * Wraps a non-null string as an identity whose equality, hash and ordering all follow that string,
 * so it works as a map key and sorts by string order.
 */
package esign;

public final class Identifier implements Comparable, Cloneable {
	public String value;
	
	public static final Identifier ROOT = new Identifier("ROOT");
	
	public Identifier() {
		this("");
	}
	
	public Identifier(String value) {
		if (value == null) throw new IllegalArgumentException("identifier must not be null");
		this.value = value;
	}
	
	public final boolean equals(Object arg1) {
		if (this == arg1) return true;
		if (arg1 instanceof Identifier)
			return value.equals(((Identifier)arg1).value);
		return false;
	}
	
	/**
	 * Because of the cast, comparing with anything but an Identifier throws ClassCastException.
	 */
	public final int compareTo(Object idt) {
		return value.compareTo(((Identifier)idt).value);
	}
	
	public final int hashCode() {
		return this.value.hashCode();
	}
	
	/**
	 * Object.clone makes a shallow copy that shares the same string.
	 */
	public final Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException cne) {
			throw new InternalError();
		}
	}
	
	public final String toString() {
		return value;
	}
}

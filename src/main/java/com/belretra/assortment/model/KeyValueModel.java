package com.belretra.assortment.model;

/**
 * Represents a KeyValue pair, where the key is an identification.
 * <p/>
 * Equality depends on equality of both id and value.
 */
public class KeyValueModel implements Cloneable {
	public String id;
	/**
	 * Value object. Can be everything. Is not interpreted, only compared to other values.
	 */
	private Object value;

	public KeyValueModel() {
		this(null, "");
	}

	public KeyValueModel(Object value) {
		this(null, value);
	}

	public KeyValueModel(String id, Object value) {
		super();
		this.setId(id);
		this.setValue(value);
	}

	public Object getValue() {
		return value;
	}

	/**
	 * Sets the identifier of the object.
	 * <p/>
	 * At most 32 characters out of A-Z, a-z, 0-9, dash and underscore are allowed.
	 */
	public void setId(String id) {
		if (id != null) {
			if (id.length() > 32) {
				throw new IllegalArgumentException("Identifier '" + id +
												   "' is too long (max. " +
												   32 + "characters).");
			}
			// limit to 0..9, a..Z, dash, underscore are checked as ranges
			for (int i = 0; i < id.length(); i++) {
				char c;
				if (!((c = id.charAt(i)) >= '0' && c <= '9' || c == '_' ||
					  c >= 'A' && c <= 'Z' || c == '-' ||
					  c >= 'a' && c <= 'z')) {
					throw new IllegalArgumentException("Invalid character in id ('" +
													   id +
													   "'). Use only A-Z, a-z, 0-9, -, _ " +
													   "but not '" + c + "'.");
				}
			}
		}
		this.id = id;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public Object clone() {
		return new KeyValueModel(id, value);
	}

	@Override
	public String toString() {
		if (value != null)return value.toString();

		// else
		return super.toString();
	}

	@Override
	public boolean equals(Object other) {
		if (other == null)return false;

		if (this == other)return true;

		if (other.getClass() == KeyValueModel.class) {
			KeyValueModel otherCast = ((KeyValueModel) other);
			if (!(id == otherCast.id || (id != null && id.equals((otherCast.id)))))
				return false;

			if (!(value == otherCast.value || (value != null && value.equals((otherCast.value)))))
				return false;

			return true;
		}

		return false;
	}
}

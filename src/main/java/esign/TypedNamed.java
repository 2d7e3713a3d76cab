package esign;

public interface TypedNamed {

	/**
	 * @return the name
	 */
	public String getName();

	/**
	 * @return the type
	 */
	public String getType();

	/**
	 * Returns whether another object is equal to this object.
	 */
	@Override
	public boolean equals(Object other);
}

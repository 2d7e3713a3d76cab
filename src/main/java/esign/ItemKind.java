package esign;

/**
 * The kind of model object a palette creation tool makes.
 */
public final class ItemKind
{
	public final Class type;

	public ItemKind(Class type)
	{
		this.type = type;
	}
}

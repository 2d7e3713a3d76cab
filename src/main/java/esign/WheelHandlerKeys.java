package esign;

/**
 * The view property keys of the {@link WheelHandler}s, one per modifier state.
 */
public final class WheelHandlerKeys
{
	public static String getKey(int modifiers)
	{
		return "WheelHandler." + modifiers;
	}

	private WheelHandlerKeys()
	{
	}
}

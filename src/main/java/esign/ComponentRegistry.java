package esign;

/**
 * The texts of the editor framework (labels and tooltips of its actions).
 */
public final class ComponentRegistry
{
	public static String defaultLabel = "Selection";
	public static String deleteLabel = "Delete";
	public static String deleteText = "Delete";
	public static String deleteToolTip = "Delete the selection";
	public static String REDO_TEXT = "Redo {0}";
	public static String REDO_TOOLTIP = "Redo {0}";
	public static String ZOOM_OUT_TEXT = "Zoom Out";
	public static String ZOOM_OUT_TOOLTIP = "Zoom Out";

	/** Registers a class whose static texts are to be initialised; the texts above are built in. */
	public static void register(Class c)
	{
	}

	private ComponentRegistry()
	{
	}
}

/*
 * Palette Tool built from ConfigHolder.configValue, an empty string and the shared separatorLabel
 * object.
 */
package esign;

public final class PaletteSeparator extends Tool {

	public PaletteSeparator() {
		this("");
	}

	private PaletteSeparator(String keystroke) {
		super(ConfigHolder.configValue
			, ""
			, separatorLabel 
		);
	}

	public static final Object separatorLabel = "$Palette Separator";

}

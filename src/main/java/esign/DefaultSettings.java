/*
 * Builds BaseSettings with a null group key and filter, then adds MarqueeSelectionTool as a
 * setting type.
 */
package esign;

public final class DefaultSettings extends BaseSettings {

	public DefaultSettings() {
		this(null);
	}

	private DefaultSettings(String mainGroupKey) {
		this(mainGroupKey, null);
	}

	private DefaultSettings(String mainGroupKey, String groupFilter) {
		super(mainGroupKey, groupFilter);
		addSettingType(MarqueeSelectionTool.class);
	}

}

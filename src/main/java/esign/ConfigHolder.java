/*
 * Registers itself with ComponentRegistry on class load and holds one shared static string.
 */
package esign;

public class ConfigHolder {

	static {
		ComponentRegistry.register(ConfigHolder.class);
	}

	public static String configValue;

}

package esign;

import java.awt.Color;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Decodes SVG colors and style attributes.
 */
public final class ColorUtil {

	/** Decodes "none" (null), "#rrggbb", "#rgb" or a java.awt.Color constant name such as "black". */
	public static Color decodeColor(String value) {
		value = value.trim();
		if (value.equals("none"))
			return null;
		if (value.startsWith("#") && value.length() == 4)
			value = new String(new char[] { '#', value.charAt(1), value.charAt(1), value.charAt(2), value.charAt(2), value.charAt(3), value.charAt(3) });
		if (value.startsWith("#"))
			return new Color(Integer.parseInt(value.substring(1), 16));
		try {
			return (Color) Color.class.getField(value.toLowerCase()).get(null);
		} catch (Exception e) {
			return Color.black;
		}
	}

	/** Splits "name: value; name: value" into a table. */
	public static Hashtable parseStyle(String style) {
		Hashtable result = new Hashtable();
		StringTokenizer st = new StringTokenizer(style, ";");
		while (st.hasMoreTokens()) {
			String entry = st.nextToken();
			int colon = entry.indexOf(':');
			if (colon > 0)
				result.put(entry.substring(0, colon).trim(), entry.substring(colon + 1).trim());
		}
		return result;
	}
}

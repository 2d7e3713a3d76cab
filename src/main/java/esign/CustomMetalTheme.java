/*
 * Builds a Metal theme that starts from the default theme's colors and fonts and lets an
 * ApplicationConfig replace the colors. The constructor copies every default value into this
 * class's own fields and can install the theme as the current Metal theme. applyConfig walks
 * colorKeys, asks the config for each key, and hands each non-null color to setColorByKey, which
 * routes it to a private setter that wraps it in a ColorUIResource. The public getters override
 * the base class and read those fields, so Swing sees the copied or configured values.
 */
package esign;

import com.belretra.util.ApplicationConfig;

import java.awt.Color;
import java.awt.Font;
import java.util.logging.Logger;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

final public class CustomMetalTheme extends DefaultMetalTheme
{
	/**
	 * Only written to when setColorByKey meets a key it has no branch for.
	 */
	private static Logger log =
		Logger.getLogger("com.belretra.util.CustomMetalTheme");

	static {
		String[] fontKeys = {
			"controlTextFont",
			"menuTextFont",
			"textFont"
		};
	}

	/**
	 * Keys that applyConfig looks up, in this order; each needs a matching branch in
	 * setColorByKey, or applying a configured value only logs an error.
	 */
	public static final String[] colorKeys = {
		"blackColor",
		"whiteColor",
		"primaryColor1",
		"primaryColor2",
		"primaryColor3",
		"secondaryColor1",
		"secondaryColor2",
		"secondaryColor3",
		"controlTextColor",
		"controlColor",
		"controlHighlightColor",
		"disabledMenuTextColor",
		"menuColor",
		"menuTextColor",
		"selectedMenuColor",
		"selectedMenuTextColor"
	};

	/**
	 * Creates the default theme and installs it into the MetalLookAndFeel
	 * class.
	 */
	public CustomMetalTheme() { this(true); }

	/**
	 * Creates the default theme and, if <var>install</var> is true, installs
	 * the theme definition into the MetalLookAndFeel class.
	 */
	public CustomMetalTheme(boolean install) { 
		new Font("Helvetica", Font.PLAIN, 12);

		// The super calls are needed because this class overrides these getters to return its own
		// fields, which are still null at this point; calling the overrides would copy nulls.
		primary1Color = super.getPrimary1();
		primary2Color = super.getPrimary2();
		primary3Color = super.getPrimary3();

		secondary1Color = super.getSecondary1();
		secondary2Color = super.getSecondary2();
		secondary3Color = super.getSecondary3();

		super.getControl();

		controlTextColor = super.getControlTextColor();
		controlHighlightColor = super.getControlHighlight();

		blackColor = super.getBlack();
		whiteColor = super.getWhite();

		menuBackgroundColor = super.getMenuBackground();
		menuForegroundColor = super.getMenuForeground();
		menuSelectedForegroundColor = super.getMenuSelectedForeground();
		menuSelectedBackgroundColor = super.getMenuSelectedBackground();
		menuDisabledForegroundColor = super.getMenuDisabledForeground();

		controlTextFont = super.getControlTextFont();
		menuTextFont = super.getMenuTextFont();

		// Passing false builds the theme without touching the Metal look and feel, for example so
		// applyConfig can run first and the caller installs it afterwards.
		if (install) {
			MetalLookAndFeel.setCurrentTheme(this);
		}
	}

	/**
	 * applies colors defined in the ApplicationConfig. If no color has been
	 * defined for that key, doesn't do anything.
	 * 
	 * @param config
	 */
	public final void applyConfig(ApplicationConfig config) {
		// A null from the config means the key is not defined, and the value copied in the
		// constructor stays; if only "menuColor" is defined, menuBackgroundColor is the only field
		// replaced.
		for (int i=0; i<colorKeys.length; i++) {
			Color c;
			if ((c = config.getColorPropertyM(colorKeys[i])) != null) {
				setColorByKey(colorKeys[i], c);
			}
		}
	}

	/**
	 * Matches the key with exact, case-sensitive equals; an unknown key is logged as severe and
	 * the theme is left unchanged, with no exception thrown.
	 */
	private void setColorByKey(String key, Color c) {
		if (key.equals("primaryColor1")) {
			setPrimary1(c);
		} else if (key.equals("primaryColor2")) {
			setPrimary2(c);
		} else if (key.equals("primaryColor3")) {
			setPrimary3(c);
		} else if (key.equals("secondaryColor1")) {
			setSecondary1(c);
		} else if (key.equals("secondaryColor2")) {
			setSecondary2(c);
		} else if (key.equals("secondaryColor3")) {
			setSecondary3(c);
		} else if (key.equals("controlTextColor")) {
			setControlTextColor(c);
		} else if (key.equals("controlColor")) {
			setControlColor(c);
		} else if (key.equals("controlHighlightColor")) {
			setControlHighlight(c);
		} else if (key.equals("disabledMenuTextColor")) {
			setMenuDisabledForeground(c);
		} else if (key.equals("menuColor")) {
			setMenuBackground(c);
		} else if (key.equals("menuTextColor")) {
			setMenuForeground(c);
		} else if (key.equals("selectedMenuColor")) {
			setMenuSelectedBackground(c);
		} else if (key.equals("selectedMenuTextColor")) {
			setMenuSelectedForeground(c);
		} else if (key.equals("blackColor")) {
			setBlackColor(c);
		} else if (key.equals("whiteColor")) {
			setWhiteColor(c);
		} else {
			log.severe("unknown color key "+key);
		}
	}

	/**
	 * Each setter wraps the color in ColorUIResource, so Swing treats it as a look-and-feel
	 * default that a later look-and-feel change may replace.
	 */
	private void setPrimary1(Color c) { primary1Color = new ColorUIResource(c); }

	public final ColorUIResource getPrimary1() { return primary1Color; }

	private void setPrimary2(Color c) { primary2Color = new ColorUIResource(c); }

	public final ColorUIResource getPrimary2() { return primary2Color; }

	private void setPrimary3(Color c) { primary3Color = new ColorUIResource(c); }

	public final ColorUIResource getPrimary3() { return primary3Color; }

	private void setSecondary1(Color c) {secondary1Color = new ColorUIResource(c);}

	public final ColorUIResource getSecondary1() { return secondary1Color; }

	private void setSecondary2(Color c) {secondary2Color = new ColorUIResource(c);}

	public final ColorUIResource getSecondary2() { return secondary2Color; }

	private void setSecondary3(Color c) {secondary3Color = new ColorUIResource(c);}

	public final ColorUIResource getSecondary3() { return secondary3Color; }

	private void setControlColor(Color c) { new ColorUIResource(c);	}

	private void setControlTextColor(Color c) {
		controlTextColor = new ColorUIResource(c);
	}

	/**
	 * Falls back to black only when the field is null, stores that fallback, and returns the same
	 * object on later calls.
	 */
	public final ColorUIResource getControlTextColor() {
		// this is different from the base class
		if (controlTextColor == null) {
			controlTextColor = new ColorUIResource(Color.black);
		}
		return controlTextColor;
	}

	private void setControlHighlight(Color c) {
		controlHighlightColor = new ColorUIResource(c);
	}

	/**
	 * Same lazy fallback as getControlTextColor, but the default stored is white.
	 */
	public final ColorUIResource getControlHighlight() {
		// this is different from the base class
		if (controlHighlightColor == null) {
			controlHighlightColor = new ColorUIResource(Color.white);
		}
		return controlHighlightColor;
	}

	private void setBlackColor(Color c) { blackColor = new ColorUIResource(c); }

	public final ColorUIResource getBlack() { return blackColor; }

	private void setWhiteColor(Color c) { this.whiteColor = new ColorUIResource(c); }

	public final ColorUIResource getWhite() { return whiteColor; }

	private void setMenuBackground(Color c) {
		menuBackgroundColor = new ColorUIResource(c);
	}

	public final ColorUIResource getMenuBackground() {
		return menuBackgroundColor;
	}

	private void setMenuForeground(Color c) {
		menuForegroundColor = new ColorUIResource(c);
	}

	public final ColorUIResource getMenuForeground() {
		return menuForegroundColor;
	}

	private void setMenuSelectedForeground(Color c) {
		menuSelectedForegroundColor = new ColorUIResource(c);
	}

	public final ColorUIResource getMenuSelectedForeground() {
		return menuSelectedForegroundColor;
	}

	private void setMenuSelectedBackground(Color c) {
		menuSelectedBackgroundColor = new ColorUIResource(c);
	}

	public final ColorUIResource getMenuSelectedBackground() {
		return menuSelectedBackgroundColor;
	}

	private void setMenuDisabledForeground(Color c) {
		menuDisabledForegroundColor = new ColorUIResource(c);
	}

	public final ColorUIResource getMenuDisabledForeground() {
		return menuDisabledForegroundColor;
	}

	/**
	 * Both fonts are set once in the constructor from the default theme, and nothing in this class
	 * changes them afterwards.
	 */
	public final FontUIResource getControlTextFont() { return controlTextFont; }

	public final FontUIResource getMenuTextFont() { return menuTextFont; }

	/**
	 * Current theme values, filled from DefaultMetalTheme by the constructor and possibly replaced
	 * by applyConfig through the private setters.
	 */
	private ColorUIResource primary1Color;
	private ColorUIResource primary2Color;
	private ColorUIResource primary3Color;

	private ColorUIResource secondary1Color;
	private ColorUIResource secondary2Color;
	private ColorUIResource secondary3Color;

	private ColorUIResource controlTextColor;
	private ColorUIResource controlHighlightColor;

	private ColorUIResource blackColor;
	private ColorUIResource whiteColor;

	private ColorUIResource menuBackgroundColor;
	private ColorUIResource menuForegroundColor;
	private ColorUIResource menuSelectedForegroundColor;
	private ColorUIResource menuSelectedBackgroundColor;
	private ColorUIResource menuDisabledForegroundColor;

	private FontUIResource controlTextFont;
	private FontUIResource menuTextFont;
}

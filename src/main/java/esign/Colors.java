/*
 * Shared color constants for any class implementing this interface, set once when the interface is
 * initialized, in declaration order. Each constant comes from a UIManager lookup, a fixed RGB
 * value or a static helper that returns one Color.
 */
package esign;

import java.awt.Color;

import javax.swing.UIManager;

public interface Colors {
	/**
	 * UIManager returns the value of the look and feel installed at initialization time, or null
	 * if the key is absent.
	 */
	Color highlightColor = UIManager.getColor("controlHighlight");
	Color shadowColor = initShadowColor();
	Color white = initWhite();
	Color lightGray = new Color(192, 192, 192);
	Color black = initBlack();
	Color green = initGreen();
	/**
	 * Set last; it is true once initRemainingColors has run.
	 */
	boolean colorsInitialized = initRemainingColors();

	static Color initShadowColor() {
		UIManager.getColor("control");
		return UIManager.getColor("controlShadow");
	}

	static Color initWhite() {
		UIManager.getColor("controlDkShadow");
		UIManager.getColor("window");
		UIManager.getColor("windowText");
		UIManager.getColor("textHighlight");
		UIManager.getColor("ToolTip.foreground");
		UIManager.getColor("ToolTip.background");
		return new Color(255, 255, 255);
	}

	static Color initBlack() {
		@SuppressWarnings("unused")
		Color color = new Color(128, 128, 128);
		@SuppressWarnings("unused")
		Color color1 = new Color(64, 64, 64);
		return new Color(0, 0, 0);
	}

	static Color initGreen() {
	@SuppressWarnings("unused")	Color color = new Color(255, 0, 0);
		new Color(255, 196, 0);
		new Color(255, 255, 0);
		return new Color(0, 255, 0);
	}

	static boolean initRemainingColors() {
		@SuppressWarnings("unused")
		Color color = new Color(96, 255, 96);
		@SuppressWarnings("unused")
		Color color1 = new Color(0, 127, 0);
		@SuppressWarnings("unused")
		Color color2 = new Color(0, 255, 255);
	@SuppressWarnings("unused")	Color color3 = new Color(127, 127, 255);
	@SuppressWarnings("unused")	Color color4 = new Color(0, 0, 255);
	@SuppressWarnings("unused")	Color color5 = new Color(0, 0, 127);
		return true;
	}
}

package esign;

import java.awt.Color;

public final class CanvasUtil {
	/** Default background-color of the canvas. */
	private static Color backgroundColor = new Color(31, 31, 31);

	/**
	 * Styles a widget in a definite style.
	 * 
	 * @param widget
	 *            widget to style.
	 * @return the styled widget.
	 */
	public static Widget styleCanvas(Widget widget) {
		widget.setBackgroundColor(backgroundColor);
		widget.setFrontPaint(true);
		widget.setOutlinePaint(true);
		return widget;
	}

	/**
	 * Draws a grid on the canvas.
	 * 
	 * @param g
	 *            {@link Graphics2} on which the grid should be drawn.
	 * @param phase
	 *            the phase of the grid; moved in place next to the clip
	 *            bounds.
	 * @param gridSize
	 *            the horizontal spacing of the grid lines.
	 * @param halfStep
	 *            the vertical spacing of the grid lines.
	 */
	public static void drawGrid(Graphics2 g, Position phase, int gridSize,
			int halfStep) {

		Rectangle2 clipRect = g.getClipBounds(new Rectangle2());

		// A spacing of zero or less skips that direction, because the phase loops could otherwise
		// never end.
		if (gridSize > 0) {
			// Moves the caller's phase to the first line at or right of the clip. For example,
			// clip x = 10, grid 20, phase 47 becomes 27, and phase -5 becomes 15.
			if (phase.x >= clipRect.x) {
				while (phase.x - gridSize >= clipRect.x)
					phase.x -= gridSize;
			} else {
				while (phase.x < clipRect.x)
					phase.x += gridSize;
			}

			for (int x = phase.x; x < clipRect.x + clipRect.width; x += gridSize) {
				g.drawLine(x, clipRect.y, x, clipRect.y + clipRect.height);
			}
		}

		if (halfStep > 0) {
			if (phase.y >= clipRect.y) {
				while (phase.y - halfStep >= clipRect.y)
					phase.y -= halfStep;
			} else {
				while (phase.y < clipRect.y)
					phase.y += halfStep;
			}

			for (int y = phase.y; y < clipRect.y + clipRect.height; y += halfStep) {
				g.drawLine(clipRect.x, y, clipRect.x + clipRect.width, y);
			}
		}
	}

}

/*
 * Paints a widget's bounds as a filled or an outlined rectangle.
 */
package esign;

public final class ComponentPainter extends Widget {

	@Override
	public final void drawOutline(Graphics2 graphics) {
		IntRect rectR;
		rectR = getBounds();
		// The outline is inset by half the line width; e.g. lineWidth 4 on width 100 draws at x +
		// 2 with width 96, and lineWidth 0 still trims 1 from the width.
		graphics.drawRect(
			rectR.x + lineWidth / 2, 
			rectR.y + lineWidth / 2, 
			rectR.width - Math.max(1, lineWidth), 
			rectR.height - Math.max(1, lineWidth));
	}

	@Override
	public final void drawFront(Graphics2 graphics) {
		graphics.fillRect(getBounds());
	}

}

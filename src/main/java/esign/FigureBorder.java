package esign;

/**
 * A one pixel line along the bounds of a figure, in the current foreground color.
 */
public class FigureBorder {

	public void paint(Figure figure, Graphics2 graphics) {
		IntRect b = figure.getBounds();
		graphics.drawRect(b.x, b.y, b.width - 1, b.height - 1);
	}
}

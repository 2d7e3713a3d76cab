package esign;

import java.awt.Color;

/**
 * A rectangle drawn as outline, the feedback of a new child's size.
 */
public class OutlineFigure extends Widget
{
	private Color foreground;

	public void setColor(Color color)
	{
		foreground = color;
	}

	public void drawFront(Graphics2 graphics)
	{
	}

	public void drawOutline(Graphics2 graphics)
	{
		IntRect b = getBounds();
		if (foreground != null)
			graphics.setForegroundColor(foreground);
		graphics.drawRect(b.x, b.y, b.width - 1, b.height - 1);
	}
}

/*
 * Paints a fixed-size swatch of one colour with a dark grey frame; the colour sits in a public
 * field and can be changed before the next paint.
 */
package esign;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A colour swatch with a dark frame.
 */
public final class ColorIcon implements Icon
{
    public ColorIcon(Color color, int width, int height)
    {
        this.color = color;
        this.width = width;
        this.height = height;
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        g.setColor(color);
        g.fillRect(x, y, width, height);
        g.setColor(Color.darkGray);
        // One is taken off each side because drawRect covers one pixel more than its arguments; a
        // 16-wide icon gets a frame from x to x + 15.
        g.drawRect(x, y, width - 1, height - 1);
    }

    public int getIconWidth()
    {
        return width;
    }

    public int getIconHeight()
    {
        return height;
    }

    public Color color;
    private final int width, height;
}

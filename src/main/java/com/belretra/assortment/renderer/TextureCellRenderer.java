/*
 * Renders Texture values as image icons in lists, such as combo-box popups, and in table cells. In
 * lists the image is wrapped in a shared MultiIcon that paints two small status squares, derived
 * from the texture's property count and priority. In tables the plain image is shown. One renderer
 * and one MultiIcon serve every cell, so each call resets colors, icon, font and border before
 * returning itself.
 */
package com.belretra.assortment.renderer;

import com.belretra.assortment.AssortmentConstants;
import com.belretra.assortment.Texture;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class TextureCellRenderer extends DefaultListCellRenderer implements TableCellRenderer, AssortmentConstants
{
	/** Texture image icon with two status indicators painted over it */
	public static class MultiIcon implements Icon
	{
		/**
		 * The wrapped image plus the two numbers that set the square colors. The size is cached
		 * from the image.
		 */
		public Icon icon;
		public int count;
		public int code;
		public int width;
		public int height;
		public int dotY;
		public final void setIcon(Icon icon)
		{
			this.icon = icon;
			width = icon.getIconWidth();
			height = icon.getIconHeight();
			// Places the 5-pixel squares near the vertical middle: a height of 32 gives dotY 14,
			// so the squares span rows 14 to 18.
			dotY = height / 2 - 2;
		}
		public final void setCounts(int count, int code)
		{
			this.count = count;
			this.code = code;
		}
		@Override
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			icon.paintIcon(c, g, x, y);
			// The first square compares the tens digit of code with count. With count 3, code 37
			// (tens 3) is green, 25 (tens 2) is yellow, and anything else is red.
			int tens = code / 10;
			if (tens == count)
				g.setColor(Color.green);
			else if (tens == count - 1)
				g.setColor(Color.yellow);
			else
				g.setColor(Color.red);
			g.fillRect(x, y + dotY, 5, 5);
			// The second square uses the units digit: 0 to 3 are red, 9 is green, and 4 to 8 are
			// yellow, so code 37 shows yellow.
			int units = code % 10;
			if (units < 4)
				g.setColor(Color.red);
			else if (units == 9)
				g.setColor(Color.green);
			else
				g.setColor(Color.yellow);
			// The second square sits 2 pixels to the right of the first one, starting at x + 7.
			g.fillRect(x + 5 + 2, y + dotY, 5, 5);
		}
		@Override
		public int getIconWidth() { return width; }
		@Override
		public int getIconHeight() { return height; }
	}

	/**
	 * Shared across calls, so its image and counts are overwritten for every list cell painted.
	 */
	public MultiIcon multiIcon = new MultiIcon();

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean focusedCell)
	{
		setComponentOrientation(list.getComponentOrientation());
		if (isSelected)
		{
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		}
		else
		{
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}
		if (index == 0)
			setText(null);
		if (value == null)
		{
			setText(null);
			this.setIcon(null);
		}
		else
		{
			BufferedImage image = null;
			Texture texture = (Texture) value;
			// Counts are set before the image check. A texture without an image gets no icon at
			// all.
			multiIcon.setCounts(texture.properties.size(), texture.priority);
			if ((image = texture.getImage()) != null)
			{
				multiIcon.setIcon(new ImageIcon(image));
				setIcon(multiIcon);
			}
			else
				this.setIcon(null);
		}
		setEnabled(list.isEnabled());
		setFont(list.getFont());
		// noFocusBorder comes from DefaultListCellRenderer and is also used on the table path.
		setBorder((focusedCell) ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);
		return this;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		setComponentOrientation(table.getComponentOrientation());
		if (isSelected)
		{
			setBackground(table.getSelectionBackground());
			setForeground(table.getSelectionForeground());
		}
		else
		{
			setBackground(table.getBackground());
			setForeground(table.getForeground());
		}

		if (value == null)
		{
			setText(null);
			this.setIcon(null);
		}
		else
		{
			BufferedImage image = null;
			Texture texture = (Texture) value;
			if (texture != null)
			{
				image = texture.getImage();
			}
			if (image != null)
				setIcon(new ImageIcon(image));
			else
				this.setIcon(null);
		}
		setEnabled(table.isEnabled());
		setFont(table.getFont());
		if (hasFocus)
		{
			setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			// Focused editable cells take the look-and-feel focus colors, which replace the
			// selection colors set above.
			if (table.isCellEditable(row, column))
			{
				super.setForeground(UIManager.getColor("Table.focusCellForeground"));
				super.setBackground(UIManager.getColor("Table.focusCellBackground"));
			}
		}
		else
			setBorder(noFocusBorder);

		return this;
	}
}

/*
 * Table header renderer that shows the header text, split at line breaks, as the rows of a
 * centered JList. A single component serves every header cell, so each call resets the font from
 * the table and replaces the list data with the lines of the value.
 */
package com.belretra.assortment.renderer;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class MultiLineHeaderRenderer extends JList implements TableCellRenderer
{
	public MultiLineHeaderRenderer()
	{
		setOpaque(true);
		setForeground(UIManager.getColor("TableHeader.foreground"));
		setBackground(UIManager.getColor("TableHeader.background"));
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		// The list's default renderer is a JLabel subclass, so the cast lets each line be
		// centered.
		ListCellRenderer renderer = getCellRenderer();
		((JLabel) renderer).setHorizontalAlignment(JLabel.CENTER);
		setCellRenderer(renderer);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
	{
		setFont(table.getFont());

		String str = (value == null) ? "" : value.toString();
		BufferedReader br = new BufferedReader(new StringReader(str));
		String line;
		Vector v = new Vector();
		try
		{
			// readLine splits at \n, \r or \r\n, so "Unit\nPrice" becomes two rows. An empty or
			// null value gives an empty list.
			while ((line = br.readLine()) != null)
				v.addElement(line);
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		setListData(v);

		return this;
	}
}

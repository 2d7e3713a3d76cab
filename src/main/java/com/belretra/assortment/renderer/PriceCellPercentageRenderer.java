/*
 * Default table cell renderer whose only change is right-aligned cell text.
 */
package com.belretra.assortment.renderer;

import javax.swing.table.DefaultTableCellRenderer;

public class PriceCellPercentageRenderer extends DefaultTableCellRenderer
{
	public PriceCellPercentageRenderer()
	{
		setHorizontalAlignment(RIGHT);
	}
}

/*
 * Table cell editor that edits through the given combo box.
 */
package com.belretra.assortment;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

public class PriceScaleColumnFactory$PriceScaleCellEditor extends DefaultCellEditor
        {
        public PriceScaleColumnFactory$PriceScaleCellEditor(final JComboBox combo)
                {
                super(combo);
                // Set after super(combo), so editing starts only on a double click.
                super.clickCountToStart = 2;
                }
        }

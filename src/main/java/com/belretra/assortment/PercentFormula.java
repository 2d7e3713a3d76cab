package com.belretra.assortment;

import com.belretra.assortment.model.AssortmentTableModel;
import com.belretra.util.ApplicationConfig;
import com.belretra.xml.Element;

import java.math.BigDecimal;

import javax.swing.event.TableModelEvent;

/**
 * Column formula that applies a percentage to another column.
 * <p><i>Note:</i> Ignores computation in ServiceTable unless
 * <code>Settings.ComputeParquet</code> is set in the configuration file.
 */
public class PercentFormula extends DefaultColumnFormula
    implements AssortmentManagerConstants {

    private String referenceColumn = null;
    private String targetColumn = null;
    private BigDecimal percent = null;

    /**
     * Configures the formula with the given element and target column.
     *
     * @param e the configuration element.
     * @param targetColumn The target column.
     */
    @Override
    public final void configure(Element e, String targetColumn) {
        referenceColumn = e.getAttribute("reference");
        // The value is a plain factor, not divided by 100: "0.15" turns 200.00 into 30.00, while
        // "15" would give 3000.00.
        percent = new BigDecimal(e.getAttribute("percent"));
        this.targetColumn = targetColumn;
    }

    /**
     * Called whenever the table has changed; recomputes the rows
     * whose reference column has changed.
     *
     * @param e the event describing the change.
     */
    @Override
    public void tableChanged(TableModelEvent e) {
        AssortmentTableModel model = table.getAssortmentModel();

        // ignore for service table unless parquet should be computed
        if ("ServiceTable".equals(table.getTableId())) {
            // Boolean.valueOf yields false for a missing or non-"true" property, so by default the
            // service table is skipped.
            if (!Boolean.valueOf(ApplicationConfig.getProperty(
                    "Settings.ComputeParquet")).booleanValue()) {
                return;
            }
        }

        if (e.getColumn() == TableModelEvent.ALL_COLUMNS) {
            for (int row = 0; row < model.getRowCount(); row++) {
                applyPercent(row);
            }
        } else {
            int refColumn = model.getColumnIndex(referenceColumn);

            if (e.getColumn() == refColumn) {
                int firstRow = e.getFirstRow();
                int lastRow = e.getLastRow();
                for (int row = firstRow; row <= lastRow; row++) {
                    applyPercent(row);
                }
            }
        }
    }

    /**
     * Applies the percentage in a single row.
     *
     * @param r The row.
     */
    private void applyPercent(int r) {
        AssortmentTableModel model = table.getAssortmentModel();

        BigDecimal refValue = (BigDecimal) model.getValueAt(
                                   r, model.getColumnIndex(referenceColumn));
        // Empty reference cells leave the target cell as it is.
        if (refValue == null) {
            return;
        }
        // Always rounded to two decimals half up, e.g. 19.99 * 0.5 = 9.995 becomes 10.00.
        BigDecimal newValue = refValue.multiply(percent).setScale(
                                  2, BigDecimal.ROUND_HALF_UP);
        model.setValueAt(newValue, r, model.getColumnIndex(targetColumn));
    }
}

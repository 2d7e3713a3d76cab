package com.belretra.assortment.csv;

import com.belretra.assortment.Texture;
import com.belretra.assortment.Utilities;
import com.belretra.assortment.component.AbstractAssortmentTable;
import com.belretra.assortment.model.AssortmentTableColumn;
import com.belretra.assortment.model.AssortmentTableModel;
import com.belretra.assortment.model.KeyValueModel;
import com.belretra.assortment.model.TableRow;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.Log;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the rows of one assortment table as CSV text, using the separator, decimal and
 * text-delimiter settings read once at construction.
 */
public class CsvExportWriter implements CsvConstants {

    /** This is the current column separator (maybe more than one character). */
    private String columnSeparator;

    /** This is the current decimal separator character. */
    private char decimalSeparator;

    /** This is the current value delimiter (around textual data). */
    private String textLimiter;

    /** This indicates whether to add a header line to the export. */
    private boolean withHeaders;


    /**
     * Creates a CSV-writer instance with current settings
     * (saved in ApplicationConfig).
     */
    public CsvExportWriter() {
        // configure csv formatting
        columnSeparator = ApplicationConfig.getProperty("CsvExport.ColumnSeparator");

        // A missing column separator becomes an empty string, so values are then written back to
        // back with nothing between them.
        if (columnSeparator == null) {
            columnSeparator = "";
        }

        // The locale's decimal separator is the default. Only the first character of a configured
        // value replaces it.
        decimalSeparator = Utilities.decimalSymbols.getDecimalSeparator();
        String ds = ApplicationConfig.getProperty("CsvExport.DecimalSeparator");
        if (ds != null && ds.length() > 0) {
            decimalSeparator = ds.charAt(0);
        }

        textLimiter = ApplicationConfig.getProperty("CsvExport.TextLimiter");

        if (textLimiter == null) {
            textLimiter = "";
        }

        // Boolean.valueOf gives false for null or any text other than "true", so without this
        // setting no header line is written.
        String bool = ApplicationConfig.getProperty("CsvExport.Header");
        withHeaders = Boolean.valueOf(bool).booleanValue();
    }

    /**
     * Writes an assortment table to the specified output stream
     * in CSV format and closes the stream.
     */
    public final void writeTable(AbstractAssortmentTable table,
                                 boolean allRows,
                                 boolean allColumns,
                                 OutputStream out)
            throws IOException {
        AssortmentTableModel model = table.getAssortmentModel();
        String line = "";

        if (withHeaders) {
            // print header
            boolean firstCol = true;
            for (int col = 0; col < model.getColumnCount(); col++) {
                AssortmentTableColumn column = model.getTableColumn(col);

                // This must use the same column test as the row loop below, so header names line
                // up with the values.
                if (!allColumns && !column.hasContent("priceData")) {
                    continue;
                }

                line += (firstCol ? "" : columnSeparator) + column.name;
                firstCol = false;
            }

            line += "\r\n";
            // getBytes() encodes with the platform default charset.
            out.write(line.getBytes());
        }

        for (int row = 0; row < model.getRowCount(); row++) {
            TableRow tr = model.getRow(row);

            // Filtered and deleted rows are never written, even when allRows is true.
            if (tr.isFiltered(model.filter) || tr.isDeleted()) {
                continue;
            }

            line = "";
            // A new row is written even if none of its cells is flagged as changed.
            boolean changed = tr.newRow;
            boolean firstValue = true;

            // columns
            for (int col = 0; col < model.getColumnCount(); col++) {
                if (!allColumns
                        && !model.getTableColumn(col).hasContent("priceData")) {
                    continue;
                }

                String value = "";
                Object v = model.getValueAt(row, col);

                if (v instanceof KeyValueModel) {
                    v = ((KeyValueModel) v).getValue();
                }

                if (v instanceof Texture) {
                    value = ((Texture) v).id;
                } else if (v instanceof Number) {
                    // format numbers with current decimal separator
                    value = v.toString().replace('.', decimalSeparator);
                } else if (v instanceof String) {
                    // Text values are wrapped in the text limiter. Numbers, textures and empty
                    // cells are not.
                    value = textLimiter + v + textLimiter;
                } else if (v == null) {
                    Log.log("Value is null (row=" + row + ", col=" + col + ")");
                } else {
                    Log.log(
                            "Unknwon value class " + v.getClass() + " " + v);
                }

                // A null or unknown value still adds its separator, so later columns stay in
                // place.
                line += (firstValue ? "" : columnSeparator) + value;
                firstValue = false;
                if (tr.isCellChanged(col)) {
                    changed = true;
                }
            }

            // write new or changed rows, or every row if requested
            if (changed || allRows) {
                // Each line ends with CRLF.
                out.write((line + "\r\n").getBytes());
            }
        }

        // close stream
        out.close();
    }

}

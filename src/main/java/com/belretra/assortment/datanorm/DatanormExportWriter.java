package com.belretra.assortment.datanorm;

import com.belretra.assortment.AssortmentConstants;
import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.Utilities;
import com.belretra.assortment.component.AbstractAssortmentTable;
import com.belretra.assortment.model.AssortmentTableModel;
import com.belretra.assortment.model.KeyValueModel;
import com.belretra.assortment.model.TableRow;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Writes content of a catalog to a Datanorm file.
 */
public class DatanormExportWriter implements DatanormConstants, AssortmentConstants {

    /**
     * Converting special chars (for example 'ü') into 8-bit-ASCII.
     */
    public static final int[][] CHAR_MAP = new int[][]{
        {32, 32}, {33, 33}, {34, 34}, {35, 35}, {36, 36}, {37, 37}, {38, 38}, {39, 39}, {40, 40}, {41, 41}, {42, 42}, {43, 43}, {44, 44}, {45, 45}, {46, 46}, {47, 47}, {58, 58}, {59, 59}, {60, 60}, {61, 61}, {62, 62}, {63, 63}, {64, 64}, {94, 94}, {95, 95}, {63, 96},// punctuation
        {252, 129}, {228, 132}, {196, 142}, {246, 148}, {214, 153}, {220, 154}, {223, 225},//ü, ä, Ä, ö, Ö, Ü, ß
        {176, 248}, {178, 253}, {179, 254} //°, ², ³
    };

    /**
     * Contains the maximum length of each Datanorm field, indexed by field number.
     */
    public static final int[] FIELD_LENGTHS = new int[]{1, 1, 15, 40, 40, 4, 1, 6, 10, 4, 3, 10, 15, 13, 15, 13, 35, 35, 18, 15, 5, 15, 1, 15, 2, 1, 13, 17, 1};

    /**
     * Counts datanorm records, incremented for each line in {@link #writeLine}.
     */
    public int recordCount;

    /**
     * Will be filled with messages about problems during the export.
     */
    public Vector messages = new Vector();

    /**
     * Creates article records of all tables
     * and writes Datanorm records to the specified stream.
     *
     * @param updatesOnly boolean, only writes records
     *                    that changed (compared to the last export process)
     * @param out OutputStream
     * @see #writeNewItems
     */
    public final void writeAllNewItems(final boolean updatesOnly,
            final OutputStream out) {
        messages.clear();

        // header
        writeHeader(out, "A", Utilities.getString("DatanormExportWriter.NewItems"));

        // articles
        AbstractAssortmentTable[] tables = DefaultAssortmentApp.instance.getTables();

        for (int i = 0; i < tables.length; i++) {
            writeArticles(tables[i], updatesOnly, out);
        }

        // footer
        writeFooter(out);
    }

    /**
     * Creates article records for all articles of one table
     * and writes the result to the specified stream.
     *
     * @param table AbstractAssortmentTable
     * @param updatesOnly boolean
     * @param out OutputStream
     * @see #writeAllNewItems
     */
    public final void writeNewItems(final AbstractAssortmentTable table,
            final boolean updatesOnly,
            final OutputStream out) {
        messages.clear();

        // header
        writeHeader(out, "A", Utilities.getString("DatanormExportWriter.NewItems"));

        // articles
        writeArticles(table, updatesOnly, out);

        // footer
        writeFooter(out);
    }

    /**
     * Creates price records of all
     * assortment tables and writes them to a datanorm export stream.
     *
     * @param updatesOnly boolean, only writes records
     *                    that changed (compared to the last export process)
     * @param out         "the stream"
     * @see #writePriceChanges
     */
    public final void writeAllPriceChanges(final boolean updatesOnly,
            final OutputStream out) {
        messages.clear();

        // header
        writeHeader(out, "P", Utilities.getString("DatanormExportWriter.PriceChanges"));

        // articles
        AbstractAssortmentTable[] tables = DefaultAssortmentApp.instance.getTables();

        for (int i = 0; i < tables.length; i++) {
            writePriceRecords(tables[i], updatesOnly, out);
        }

        // footer
        writeFooter(out);
    }

    /**
     * Creates price records for all articles of one table
     * and writes the result to the specified stream.
     *
     * @param table       AbstractAssortmentTable
     * @param updatesOnly only changed articles
     * @param out         "the stream"
     * @see #writeAllPriceChanges
     */
    public final void writePriceChanges(final AbstractAssortmentTable table,
            final boolean updatesOnly,
            final OutputStream out) {
        messages.clear();

        // header
        writeHeader(out, "P", Utilities.getString("DatanormExportWriter.PriceChanges"));

        // articles
        writePriceRecords(table, updatesOnly, out);

        // footer
        writeFooter(out);
    }

    /**
     * Writes header (datanorm record V).
     *
     * <pre>
    010: Record type (V)
    020: Datanorm version (050)
    030: Data type (A: articles; P: prices)
    040: Date
    050: Supplier code
    060: Description
    070: --
    080: ILN
    090: Manufacturer's name, line 1
    100: Manufacturer's name, line 2
    110: Manufacturer's name, line 3
    120: Manufacturer's street
    130: Country
    140: Postal code
    150: City
    </pre>
     *
     * @param out
     * @param type
     * @param name
     */
    public void writeHeader(final OutputStream out,
            final String type,
            final String name) {
        LogParameter lp = new LogParameter();
        lp.label = Utilities.getString("DatanormExportWriter.header");
        lp.rowIndex = 0;
        // Resetting here makes every export restart its line count with the header. So the header
        // must be written before any record.
        recordCount = 0;

        DefaultAssortmentApp app = DefaultAssortmentApp.instance;
        Calendar cal = new GregorianCalendar();
        String iln = ApplicationConfig.getProperty("Manufacturer.iln");

        // When there is no ILN, the first name line is used in its place, cut to the 13 characters
        // of the ILN field.
        if (iln == null || iln.length() == 0) {
            // get second best id: company name
            iln = ApplicationConfig.getProperty("Manufacturer.name1");

            if (iln != null && iln.length() > 13) {
                iln = iln.substring(0, 13);
            }
        }

        String headerText =
                "V;"
                + "050;"
                + type + ";"
                + padLeft(cal.get(Calendar.YEAR), 4, "0")
                + padLeft(cal.get(Calendar.MONTH) + 1, 2, "0")
                + padLeft(cal.get(Calendar.DAY_OF_MONTH), 2, "0")
                + ";"
                + truncate(app.assortment.supplierCode, 3, lp)
                + ";"
                + truncate(name, 40, null)
                + ";"
                + ";"
                + truncate(iln, 13, lp)
                + ";"
                + truncate(ApplicationConfig.getProperty("Manufacturer.name1"), 30, lp)
                + ";"
                + truncate(ApplicationConfig.getProperty("Manufacturer.name2"), 30, lp)
                + ";"
                + truncate(ApplicationConfig.getProperty("Manufacturer.name3"), 30, lp)
                + ";"
                + truncate(ApplicationConfig.getProperty("Manufacturer.street"), 30, lp)
                + ";"
                + truncate(ApplicationConfig.getProperty("Manufacturer.country"), 3, lp)
                + ";"
                + truncate(ApplicationConfig.getProperty("Manufacturer.postalCode"), 9, lp)
                + ";"
                + truncate(ApplicationConfig.getProperty("Manufacturer.city"), 30, lp)
                + ";";

        // Write errors are collected in messages instead of being thrown, so the export always
        // goes on to the next record.
        try {
            boolean noInvalidChar = writeLine(headerText, out);

            if (!noInvalidChar) {
                logInvalidCharacter(lp);
            }
        } catch (IOException ex) {
            Log.d(ex);
            logError(ex.getLocalizedMessage(), lp);
        }
    }

    /**
     * Writes a footer (record E).
     * <pre>
            Record type (E)
            Number of lines incl. header and footer line
    </pre>
     *
     * @param out OutputStream
     */
    public final void writeFooter(final OutputStream out) {
        try {
            // recordCount already includes the header and every data line; the +1 adds this
            // footer. For example, a header and 3 articles give recordCount 4, and the footer
            // writes "E;5;".
            writeLine("E;" + (recordCount + 1) + ";", out);
        } catch (IOException ioex) {
            LogParameter lp = new LogParameter();
            lp.label = Utilities.getString("DatanormExportWriter.footer");
            lp.rowIndex = recordCount + 1;
            logError(ioex.getLocalizedMessage(), lp);
        }
    }

    /**
     * Writes article records (A) and, when writing updates only,
     * deletion records (B) for deleted rows.
     * Fields 2 to 28 are taken from the table's Datanorm properties.
     *
     * @param table Table
     * @param updatesOnly boolean
     * @param out OutputStream
     */
    public final void writeArticles(final AbstractAssortmentTable table,
            final boolean updatesOnly,
            final OutputStream out) {
        LogParameter lp = new LogParameter();

        // table name
        lp.label = table.getName();

        DatanormPropertyModel[] data = table.datanormProperties;
        AssortmentTableModel atm = table.getAssortmentModel();
        int rows = atm.getRowCount();

        for (int i = 0; i < rows; i++) {
            // row data
            lp.rowIndex = i;

            TableRow tr = atm.getRow(i);

            if (tr.isFiltered(atm.filter)) {
                continue;
            }

            String line;

            // new record type/label
            if (tr.isDeleted()) {
                // In a full export deleted rows are left out. In update mode they become deletion
                // records that hold only the article number.
                if (!updatesOnly) {
                    // deleted rows are only written when writing updates
                    continue;
                }

                line = "B;"; // deletion

                line += "L;";

                // article number
                line
                        += formatText(
                                data[2], tr,
                                FIELD_LENGTHS[2],
                                lp) + ";";

                // empty field
                line += ";";
            } else {
                // A row already known from an earlier export is marked "A;A;". A new row, or any
                // row in a full export, is marked "A;N;".
                if (updatesOnly && !tr.newRow) {
                    line = "A;A;";
                } else {
                    line = "A;N;";
                }

                // further fields
                boolean updateThis = false;

                // Fields 2 to 28 come from datanormProperties and FIELD_LENGTHS, both indexed by
                // field number. Both arrays need at least 29 entries.
                for (int f = 2; f < 29; f++) {
                    String txt;

                    switch (f) {
                        case 5:
                            txt = formatUnit(data[f], tr, FIELD_LENGTHS[f], lp);
                            break;

                        case 8:
                            txt = formatPrice(data[f], tr, FIELD_LENGTHS[f], lp);
                            break;

                        default:
                            txt = formatText(data[f], tr, FIELD_LENGTHS[f], lp);
                    }

                    // In update mode a field whose column changed is never left empty; an empty
                    // value is written as one space.
                    if (updatesOnly && isFlagSet(data[f], tr)) {
                        updateThis = true;

                        if (txt.length() == 0) {
                            txt = " ";
                        }
                    }

                    line += txt + ";";
                }

                // In update mode a row is written only when at least one mapped column changed.
                // Being new is not enough on its own.
                if (updatesOnly && !updateThis) {
                    continue;
                }
            }

            try {
                boolean noInvalidChar = writeLine(line, out);

                if (!noInvalidChar) {
                    logInvalidCharacter(lp);
                }
            } catch (IOException ex) {
                logError(ex.getLocalizedMessage(), lp);
            }
        }
    }

    /**
     * Writes price information (record P).
     *
     * @param table Table
     * @param updatesOnly boolean
     * @param out OutputStream
     */
    public final void writePriceRecords(final AbstractAssortmentTable table,
            final boolean updatesOnly,
            final OutputStream out) {
        LogParameter lp = new LogParameter();

        lp.label = table.getName();

        DatanormPropertyModel[] data = table.datanormProperties;
        AssortmentTableModel atm = table.getAssortmentModel();
        int rows = atm.getRowCount();

        for (int i = 0; i < rows; i++) {
            lp.rowIndex = i;

            TableRow tr = atm.getRow(i);

            // In update mode a price record is written only for existing rows whose price column
            // (field 8) changed and whose article number column (field 2) did not.
            if (tr.isFiltered(atm.filter)
                    || tr.isDeleted()
                    || (updatesOnly
                    && (tr.newRow
                    || isFlagSet(data[2], tr)
                    || !isFlagSet(data[8], tr)))) {
                continue;
            }

            String line = "P;";
            int f;

            f = 2;
            line += formatText(data[f], tr, FIELD_LENGTHS[f], lp) + ";";

            f = 6;
            line += formatText(data[f], tr, FIELD_LENGTHS[f], lp) + ";";

            f = 7;
            line += formatText(data[f], tr, FIELD_LENGTHS[f], lp) + ";";

            f = 8;
            line += formatPrice(data[f], tr, FIELD_LENGTHS[f], lp) + ";";

            try {
                boolean noInvalidChar = writeLine(line, out);

                if (!noInvalidChar) {
                    logInvalidCharacter(lp);
                }
            } catch (IOException ex) {
                logError(ex.getLocalizedMessage(), lp);
            }
        }
    }

    /**
     * Determines whether the the specified property refers to a column
     * which is flagged as changed in the specified table row.
     *
     * @param column   property referring to a column
     * @param tr       the row
     * @return boolean
     */
    public static boolean isFlagSet(DatanormPropertyModel column, TableRow tr) {
        // Returns false when the property has no column id or the column is not found in the row's
        // table.
        if (column.columnId != null && column.columnId.length() > 0) {
            int ci = tr.table.getColumnIndex(column.columnId);

            if (ci != -1) {
                return tr.isCellChanged(ci);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Writes one line through the stream, appends \r\n. Returns true if
     * no erroneous character.
     *
     * @param line        line to write
     * @param out         stream to write to
     * @return            true if no erroneous character occured
     */
    public final boolean writeLine(String line, OutputStream out) throws IOException {
        boolean noInvalidChar = true;

        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);

            // simple characters
            if ((c >= 'a' && c <= 'z')
                    || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9')) {
                // Letters and digits are written as their own byte.
                out.write((byte) c);

                continue;
            }

            // special characters (ä, ö, ü, ß, °, ²)
            boolean ok = false;

            // The lookup is linear and the first match wins.
            for (int j = 0; j < CHAR_MAP.length; j++) {
                if (c == CHAR_MAP[j][0]) {
                    out.write(CHAR_MAP[j][1]);
                    ok = true;

                    break;
                }
            }

            if (ok) {
                continue;
            }

            // An unmapped character is replaced, not dropped, so field positions within the line
            // stay the same.
            noInvalidChar = false;
            out.write('?');
        }

        // newline
        out.write('\r');
        out.write('\n');

        // update counter
        recordCount++;

        if (noInvalidChar) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gives the price from the specified row and column.
     */
    public final String formatPrice(DatanormPropertyModel column,
            TableRow tr,
            int length,
            LogParameter lp) {
        String retVal;

        if (column.columnId != null && column.columnId.length() > 0) {
            int ci = tr.table.getColumnIndex(column.columnId);

            lp.columnName = tr.table.getColumnName(ci);

            // numeric format without decimal point, 8 digits reserved,
            // 2 decimals
            BigDecimal bd = (BigDecimal) tr.getValue(ci);

            if (bd.scale() != 2) {
                bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
            }

            String val = bd.toString();
            // With scale 2, toString never uses exponent notation, so the point is always present.
            int index = val.lastIndexOf(".");
            String integer = val.substring(0, index);

            // An integer part longer than 8 digits is logged, but it is still written in full.
            if (integer.length() > 8) {
                logError(Utilities.getString("DatanormExportWriter.priceTooLarge"), lp);
            }

            String decimals = val.substring(index + 1);

            while (decimals.length() < 2) {
                decimals += "0";
            }

            retVal = integer + decimals;
        } else if (column.text != null) {
            retVal = truncate(column.text, length, lp);
        } else {
            // When the field has neither a column nor fixed text, the price is "0".
            retVal = "0";
        }

        return retVal;
    }

    /**
     * Gives the Datanorm unit from the specified row and column.
     */
    public final String formatUnit(DatanormPropertyModel column,
            TableRow tr,
            int length,
            LogParameter lp) {
        String retVal;

        if (column.columnId != null && column.columnId.length() > 0) {
            int ci = tr.table.getColumnIndex(column.columnId);

            lp.columnName = tr.table.getColumnName(ci);

            // resolve key
            String key = ((KeyValueModel) tr.getValue(ci)).id;

            try {
                return Utilities.getString("Abrechnungseinheit." + key + ".datanorm");
            } catch (RuntimeException e) {
                logError(Utilities.getString("DatanormExportWriter.unknownUnit"), lp);

                if (key == null) {
                    return "";
                } else {
                    return truncate(key, length, lp);
                }
            }
        } else if (column.text != null) {
            retVal = truncate(column.text, length, lp);
        } else {
            retVal = "";
        }

        return retVal;
    }

    /**
     * Gives the formatted entry from the specified row and column.
     */
    public final String formatText(DatanormPropertyModel column,
            TableRow tr,
            int length,
            LogParameter lp) {
        String retVal;

        if (column.columnId != null && column.columnId.length() > 0) {
            int ci = tr.table.getColumnIndex(column.columnId);

            lp.columnName = tr.table.getColumnName(ci);

            Object obj = tr.getValue(ci);

            // Column values and fixed texts are both cut to the field length, and a log entry is
            // added for each value that is cut.
            retVal = truncate(obj.toString(), length, lp);
        } else if (column.text != null) {
            retVal = truncate(column.text, length, lp);
        } else {
            retVal = "";
        }

        return retVal;
    }

    /**
     * Gives the specified value with a maximum length. If its length
     * is too long, its last characters are cropped.
     */
    public final String truncate(String text, int length, LogParameter lp) {
        String retVal;

        if (text == null) {
            retVal = "";
        } else if (text.length() > length) {
            if (lp != null) {
                logError(Utilities.getString("DatanormExportWriter.tooLong"), lp);
            }

            retVal = text.substring(0, length);
        } else {
            retVal = text;
        }

        return retVal;
    }

    /**
     * Returns the specified value padded with the specified string
     * (right-aligned).
     *
     * @param value int, the value to pad
     * @param length int, the length of the new string
     * @param prefix  the string by which to pad
     */
    public static String padLeft(int value, int length, String prefix) {
        String retVal;

        retVal = String.valueOf(value);

        // Values already at least length long are left unchanged. For example, padLeft(12345, 4,
        // "0") gives "12345".
        while (retVal.length() < length) {
            retVal = prefix + retVal;
        }

        return retVal;
    }

    /**
     * Writes a log message.
     */
    public final void logError(String msg, LogParameter lp) {
        // msg is a MessageFormat pattern, so {0} is replaced by the current column name and single
        // quotes act as escapes.
        String txt = MessageFormat.format(msg, lp.columnName);

        messages.addElement(
                (lp.label
                        + ", "
                        + Utilities.getString("DatanormExportWriter.row")
                        + " " + lp.rowIndex + ": " + txt));
    }

    /**
     * Adds a "invalid character" log message.
     * @param lp LogParameter
     */
    public final void logInvalidCharacter(LogParameter lp) {
        logError(Utilities.getString("DatanormExportWriter.replaceInvalidDatanormCharacter"), lp);
    }

    /**
     * Context information for log messages.
     */
    public static class LogParameter {

        /** Index of the current row. */
        public int rowIndex = 0;

        /** Label of the current part, e.g. the table name. */
        public String label = "";

        /** Name of the current column. */
        public String columnName = "";
    }

}

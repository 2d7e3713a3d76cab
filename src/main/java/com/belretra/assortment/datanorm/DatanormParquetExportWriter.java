package com.belretra.assortment.datanorm;

import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.Utilities;
import com.belretra.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Datanorm export writer whose header record ends after
 * an empty ILN field, without manufacturer data.
 */
public class DatanormParquetExportWriter extends DatanormExportWriter {

    /**
     * Writes header (datanorm record V).
     * <pre>
            010: Record type (V)
            020: Datanorm version (050)
            030: Data type (A: articles; P: prices)
            040: Date
            050: Supplier code
            060: Description
            070: --
            080: ILN (empty)
    </pre>
     *
     * @param out
     * @param type
     * @param name
     */
    @Override
    public final void writeHeader(final OutputStream out,
                                  final String type,
                                  final String name) {
        LogParameter lp = new LogParameter();
        lp.label = Utilities.getString("DatanormExportWriter.header");
        lp.rowIndex = 0;
        recordCount = 0;

        DefaultAssortmentApp app = DefaultAssortmentApp.instance;
        Calendar cal = new GregorianCalendar();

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
                // iln always empty
                + truncate("", 13, lp)
                + ";";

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

}

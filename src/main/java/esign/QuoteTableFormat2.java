/*
 * Supplies a three-column Glazed Lists table view of Quote objects: creation date, customer and
 * sales representative. Headers are localized strings looked up by key, and cells read the quote's
 * fields, with people shown as "last, first".
 */
package esign;

import ca.odell.glazedlists.gui.TableFormat;

import com.belretra.util.ApplicationConfig;

public final class QuoteTableFormat2
        implements TableFormat {

    /**
     * Must match the indices 0 to 2 handled by both getColumnName and getColumnValue.
     */
    public final int getColumnCount() {
        return 3;
    }


    public final String getColumnName(int iIndex) {

        if (iIndex == 0) {
            return ApplicationConfig.getLocalizedString("QuoteManagerDialog.table.quote.colname.creationdate");
        }

        if (iIndex == 1) {
            return ApplicationConfig.getLocalizedString("QuoteManagerDialog.table.quote.colname.nameofcustomer");
        }

        if (iIndex == 2) {
            return ApplicationConfig.getLocalizedString("QuoteManagerDialog.table.quote.colname.nameofsalesrepresentative");
        }

        // otherwise the column does not exist
        throw new IllegalArgumentException(
                "Column index out of bounds! ("
                        + iIndex + ">" + getColumnCount() + ")");
    }


    public final Object getColumnValue(
            Object baseObject, int iIndex) {

        // Any row object that is not a Quote fails here with ClassCastException.
        Quote quote = (Quote) baseObject;

        if (iIndex == 0) {
            return quote.creationDate;
        }

        if (iIndex == 1) {
            // A customer Smith, Ann yields "Smith, Ann".
            return quote.customer.lastName + ", " + quote.customer.firstName;
        }

        if (iIndex == 2) {
            return quote.salesRepresentative.lastName + ", " + quote.salesRepresentative.firstName;
        }

        // otherwise the column does not exist
        throw new IllegalArgumentException(
                "Column index out of bounds! ("
                        + iIndex + ">" + getColumnCount() + ")");
    }
}

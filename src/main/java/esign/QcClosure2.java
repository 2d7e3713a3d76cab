/*
 * Supplies the texts that a quote is matched on. These are its id, its creation date if any, the
 * names of its parties of types 1 to 3, and its grand total if any. The date uses the default
 * locale's date format, and the total uses the price format given at construction.
 */
package esign;

import ca.odell.glazedlists.TextFilterator;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.List;

/** The texts of a quote the search field of the quote manager looks in. */
public final class QcClosure2 implements TextFilterator {
    private final DecimalFormat priceFormat;

    public QcClosure2(final DecimalFormat priceFormat) {
        this.priceFormat = priceFormat;
    }

    public final void getFilterStrings(final List baseList, final Object element) {
        final Quote quote = (Quote) element;
        baseList.add(quote.id);
        if (quote.creationDate != null) {
            baseList.add(DateFormat.getDateInstance().format(quote.creationDate));
        }
        // Adds one name per party type 1, 2 and 3, even when categoryOf finds no party of that
        // type.
        for (int type = 1; type <= 3; ++type) {
            baseList.add(CategoryFilter.nameOf(CategoryFilter.categoryOf(quote, type)));
        }
        if (quote.grandTotal != null) {
            baseList.add(priceFormat.format(quote.grandTotal));
        }
    }
}

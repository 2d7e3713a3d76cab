/*
 * Chains three filter lists over a list of quotes, by customer, by sales representative and by
 * search text, and checks what each selection leaves. Both CategoryFilter combo models are bound
 * to the end of the chain, and each change of selection or text narrows or widens the shown list
 * right away.
 */
package esign;

import static org.junit.jupiter.api.Assertions.*;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.swing.TextComponentMatcherEditor;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** The quote manager's filters: by customer / sales representative combo box and by search text. */
class QuoteFilterTest
{
    static Quote quote(String id, Customer customer, SalesRepresentative rep, String total)
    {
        Quote quote = new Quote();
        quote.id = id;
        quote.customer = customer;
        quote.salesRepresentative = rep;
        quote.grandTotal = new BigDecimal(total);
        return quote;
    }

    @Test
    void quotesAreFilteredByPartyAndText()
    {
        Customer berger = new Customer(1, "Anna", null, "Berger", null, null, "Wien", null, null, null, null, null, null, null, null, null);
        Customer maier = new Customer(2, "Otto", null, "Maier", null, null, "Graz", null, null, null, null, null, null, null, null, null);
        SalesRepresentative huber = new SalesRepresentative(1, null, "Max", "Huber", null);
        SalesRepresentative wolf = new SalesRepresentative(2, null, "Eva", "Wolf", null);
        BasicEventList quotes = new BasicEventList();
        quotes.add(quote("2611-0001", berger, huber, "1200.50"));
        quotes.add(quote("2611-0002", maier, huber, "830.00"));
        quotes.add(quote("2612-0001", berger, wolf, "99.90"));

        CategoryFilter customerFilter = new CategoryFilter(3, "alle Kunden");
        CategoryFilter repFilter = new CategoryFilter(1, "alle Verkäufer");
        FilterList byCustomer = new FilterList(quotes, new CategoryMatcher(customerFilter, 3));
        FilterList byRep = new FilterList(byCustomer, new CategoryMatcher(repFilter, 1));
        JTextField search = new JTextField();
        // QcClosure2 turns each quote into strings using the given "0.00" format; of the ids and
        // totals here, only 830.00 contains "830".
        FilterList shown = new FilterList(byRep, new TextComponentMatcherEditor(search, new QcClosure2(new DecimalFormat("0.00"))));
        customerFilter.bindTo(shown);
        repFilter.bindTo(shown);
        // The first customer has two quotes but appears only once.
        assertEquals(3, customerFilter.getItemCount()); // all, Berger, Maier

        customerFilter.selectCategory(berger);
        assertEquals(2, shown.size());
        // The representative list is refreshed after the customer change; both representatives
        // have a quote of the first customer, so it still has three entries.
        repFilter.refresh();
        assertEquals(3, repFilter.getItemCount()); // all, Huber, Wolf
        repFilter.selectCategory(wolf);
        assertEquals(1, shown.size());
        assertEquals("2612-0001", ((Quote) shown.get(0)).id);

        // Index 0 is the "all" entry, and choosing it in both combos lifts their filters.
        repFilter.setSelectedIndex(0);
        customerFilter.setSelectedIndex(0);
        assertEquals(3, shown.size());
        search.setText("830");
        assertEquals(1, shown.size());
        assertSame(maier, ((Quote) shown.get(0)).customer);
    }
}

/*
 * Starts the client frame, stores one quote in a database in a temporary folder, runs the Show
 * Customers action on the Swing event thread and checks the quote manager dialog it opens. The
 * test thread polls the open windows until the dialog shows and then inspects its tabs and table.
 * In finally it closes any dialog found, shuts the database down and resets the data folder.
 */
package esign;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.belretra.parkettstudio.ParkettstudioClient;
import com.belretra.parkettstudio.actions.ShowCustomersAction;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Show Customers of the client (behind the licence check) opens the quote manager over the database with a stored quote. */
class QuoteManagerDialogTest
{
    /**
     * Depth-first search for the first component of the given type, going into a container's
     * children before its later siblings; returns null if there is none.
     */
    static Component find(Container parent, Class type)
    {
        for (Component c : parent.getComponents())
        {
            if (type.isInstance(c))
            {
                return c;
            }
            if (c instanceof Container && find((Container) c, type) != null)
            {
                return find((Container) c, type);
            }
        }
        return null;
    }

    @Test
    void showCustomersOpensTheQuoteManager(@TempDir File dir) throws Exception
    {
        assumeTrue(new File("sql/QuoteDB-Install.sql").exists(), "run in the working folder app/");
        ParkettstudioClient client = new ParkettstudioClient(new String[0]);
        client.createFrame();
        // the database in a folder of its own
        QuoteDatabaseTest.setDataFolder("test", dir.getPath());
        Customer customer = new Customer(-1, "Anna", "Frau", "Berger", null, "Hauptstr. 1", "Wien", "1010", null, "AT", null, null, null, null, null, null);
        assertTrue(client.getDatabaseManager().getQuoteStore().addCustomer(customer));
        Quote quote = new Quote();
        quote.customer = customer;
        client.getDatabaseManager().getCustomerStore().addRepresentative(new SalesRepresentative(-1, "Herr", "Max", "Huber", null));
        quote.salesRepresentative = (SalesRepresentative) client.getDatabaseManager().getCustomerStore().listRepresentatives().get(0);
        quote.addSection(new QuoteSection(-1, "Wohnzimmer"));
        quote.subtotal = quote.totalByType(1);
        assertTrue(client.getDatabaseManager().getQuoteRepository().saveQuote(quote));

        // The action runs later on the event thread, so the dialog appears asynchronously and is
        // looked for below.
        SwingUtilities.invokeLater(() -> new ShowCustomersAction().execute());
        QuoteManagerDialog dialog = null;
        // Up to 100 rounds of 100 ms, about 10 seconds, pass before the dialog counts as missing.
        for (int i = 0; i < 100 && dialog == null; i++)
        {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
            {
                if (w instanceof QuoteManagerDialog && w.isShowing())
                {
                    dialog = (QuoteManagerDialog) w;
                }
            }
        }
        try
        {
            assertNotNull(dialog);
            assertEquals("Quotes", dialog.getTitle());
            JTabbedPane tabs = (JTabbedPane) find(dialog.getContentPane(), JTabbedPane.class);
            assertEquals(4, tabs.getTabCount());
            JTable quotes = (JTable) find(dialog.getContentPane(), JTable.class);
            assertEquals(1, quotes.getRowCount());
            // Column 1 of the only row shows the customer's last name.
            assertTrue(String.valueOf(quotes.getValueAt(0, 1)).contains("Berger"));
        }
        finally
        {
            if (dialog != null)
            {
                // The lambda needs an effectively final copy, because dialog is reassigned above.
                QuoteManagerDialog d = dialog;
                // invokeAndWait makes the close finish on the event thread before the database is
                // shut down.
                SwingUtilities.invokeAndWait(() -> d.close());
            }
            HsqlDatabaseManager.shutdownDatabase();
            QuoteDatabaseTest.setDataFolder(null, null);
        }
    }
}

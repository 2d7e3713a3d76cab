/*
 * Starts the HSQL quote database in a temporary data folder, stores a customer, representative,
 * project and a two-section quote, shuts down, starts again and checks everything comes back. A
 * second test puts a file where the database folder belongs and expects the start to fail. The
 * data folder is redirected by setting AppFolders' private static fields through reflection, and
 * both are set back to null in finally.
 */
package esign;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.belretra.util.AppFolders;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The quote database: created on first start, a customer and a quote with sections stored and found after a restart. */
public class QuoteDatabaseTest
{
    /**
     * Writes the static fields relativePath and folderPath; the tests pass null, null in finally
     * to clear them.
     */
    public static void setDataFolder(String relative, String folder) throws Exception
    {
        Field r = AppFolders.class.getDeclaredField("relativePath"), f = AppFolders.class.getDeclaredField("folderPath");
        r.setAccessible(true);
        f.setAccessible(true);
        r.set(null, relative);
        f.set(null, folder);
    }

    /**
     * Builds an unsaved item (id -1) with unit qm, currency EUR, 19.00 and type A; the list price
     * is set to the item's own total.
     */
    static CostItem line(String key, String name, String quantity, String price)
    {
        CostItem item = new CostItem(-1, key, name, new BigDecimal(quantity), "qm", new BigDecimal(price), "EUR", null, new BigDecimal("19.00"), "A");
        item.listPrice = item.getTotal();
        return item;
    }

    @Test
    void customerAndQuoteAreFoundAfterRestart(@TempDir File dir) throws Exception
    {
        // the install script is a runtime file of the programs' working folder
        assumeTrue(new File("sql/QuoteDB-Install.sql").exists(), "run in the working folder app/");
        // Data go to the temporary folder, so the real database is not touched.
        setDataFolder("test", dir.getPath());
        try
        {
            HsqlDatabaseManager db = new HsqlDatabaseManager();
            // The properties file below shows the database files were created under dir/database.
            assertTrue(db.startDatabase(2));
            assertTrue(new File(dir, "database/quotedb.properties").exists());

            Customer customer = new Customer(-1, "Anna", "Frau", "Berger", null, "Hauptstr. 1", "Wien", "1010", null, "AT", null, null, null, null, null, null);
            assertTrue(db.getQuoteStore().addCustomer(customer));
            db.getCustomerStore().addRepresentative(new SalesRepresentative(-1, "Herr", "Max", "Huber", null));
            db.getProjectStore().insert(new BusinessPartner(-1, "P-7", "Villa am See", null, null, null, null, null, null));

            Quote quote = new Quote();
            quote.customer = customer;
            // get(0) is the representative stored above.
            quote.salesRepresentative = (SalesRepresentative) db.getCustomerStore().listRepresentatives().get(0);
            quote.buildingProject = (BusinessPartner) db.getProjectStore().findAll().get(0);
            QuoteSection living = new QuoteSection(-1, "Wohnzimmer");
            living.addItem(line("4711", "Eiche Landhausdiele", "24.50", "39.90"));
            living.addItem(line("0815", "Sockelleiste", "18.00", "4.50"));
            quote.addSection(living);
            QuoteSection hall = new QuoteSection(-1, "Flur");
            hall.addItem(line("4712", "Buche Stab", "6.00", "29.00"));
            quote.addSection(hall);
            // The subtotal checked after the restart.
            quote.subtotal = quote.totalByType(1);
            assertTrue(db.getQuoteRepository().saveQuote(quote));
            assertNotNull(quote.id);
            // Static shutdown; the second start must then read everything back from the files.
            HsqlDatabaseManager.shutdownDatabase();

            db = new HsqlDatabaseManager();
            assertTrue(db.startDatabase(2));
            List quotes = db.getQuoteRepository().listQuotes();
            assertEquals(1, quotes.size());
            Quote found = db.getQuoteRepository().loadQuote(((Quote) quotes.get(0)).id);
            assertEquals(quote.id, found.id);
            assertEquals("Berger", found.customer.lastName);
            assertEquals("Huber", found.salesRepresentative.lastName);
            assertEquals("Villa am See", found.buildingProject.name);
            assertEquals(2, found.sections.size());
            QuoteSection first = (QuoteSection) found.sections.get(0);
            assertEquals("Wohnzimmer", first.name);
            assertEquals(2, first.items.size());
            assertEquals("Sockelleiste", ((CostItem) first.items.get(1)).name);
            // 1232.55 is 24.50 × 39.90 + 18.00 × 4.50 + 6.00 × 29.00 = 977.55 + 81.00 + 174.00;
            // compareTo ignores the scale.
            assertEquals(0, new BigDecimal("1232.55").compareTo(found.subtotal));
            assertEquals(0, found.subtotal.compareTo(found.totalByType(1)));
            HsqlDatabaseManager.shutdownDatabase();
        }
        finally
        {
            setDataFolder(null, null);
        }
    }

    /** A database that can't be opened (a file stands where its folder belongs): the start fails, the quote list is empty. */
    @Test
    void aDatabaseThatCannotBeOpenedFailsToStart(@TempDir File dir) throws Exception
    {
        assumeTrue(new File("sql/QuoteDB-Install.sql").exists(), "run in the working folder app/");
        setDataFolder("test", dir.getPath());
        try
        {
            // A plain file named database keeps the folder from being created.
            assertTrue(new File(dir, "database").createNewFile());
            HsqlDatabaseManager db = new HsqlDatabaseManager();
            assertFalse(db.startDatabase(2));
            // The repository still answers after a failed start, with an empty list.
            assertEquals(0, db.getQuoteRepository().listQuotes().size());
        }
        finally
        {
            setDataFolder(null, null);
        }
    }
}

/*
 * Builds a small catalog in memory: a category under the root, a child category, and two items
 * that share one price scale. It saves the catalog as gzipped XML through XStream, loads it into a
 * new manager, and checks names, links, labels, prices, units and the scale. Saving and loading
 * each use a stream from createStream for their own manager.
 */
package esign;

import static org.junit.jupiter.api.Assertions.*;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.math.BigDecimal;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CatalogManagerTest
{
    /** The stream of the assortment manager: the catalog's, with price scales. */
    static XStream createStream(CatalogManager catalog)
    {
        // The stream starts from the manager's own setup and adds PriceScale by alias and
        // converter, so both save and load handle the scale the same way.
        XStream stream = catalog.createXStream();
        stream.alias("PriceScale", PriceScale.class);
        stream.registerConverter(new PriceScaleConverter(null, null, stream.getMapper()));
        return stream;
    }

    @Test
    void savedCatalogLoadsBackWithCategoriesItemsAndPriceScales(@TempDir File dir) throws Exception
    {
        CatalogManager catalog = new CatalogManager();
        CategoryTree tree = catalog.getCatalogTree();
        Category2 accessory = new Category2("Accessory");
        accessory.name = "Zubehör";
        // Categories attach under a parent key; Accessory goes under the root.
        tree.attach(tree.getRoot().getIdentifier(), accessory);
        Category2 skirting = new Category2("Skirting");
        skirting.setProperty("calcQuantity", "true");
        // Skirting is attached under Accessory and carries the calcQuantity property checked after
        // loading.
        tree.attach(accessory.key, skirting);

        PriceScale scale = new PriceScale();
        scale.key = "volume";
        scale.name = "Mengenstaffel";
        // Two steps: quantity 50 maps to factor 95 and 100 to 90.
        scale.factors.put(new BigDecimal("50"), new BigDecimal("95"));
        scale.factors.put(new BigDecimal("100"), new BigDecimal("90"));
        for (int i = 1; i <= 2; i++)
        {
            CategoryEntry item = new CategoryEntry("SL-" + i);
            item.name = "Sockelleiste " + i;
            item.setLabel(0, "<html>[ SL-" + i + " ]</html>");
            item.setDescription(1, "60 mm");
            // Appending i gives prices 4.91 and 4.92.
            item.currentPrice = new BigDecimal("4.9" + i);
            item.setProperty("unit", "lfm");
            // Both items hold this same PriceScale object.
            item.setProperty("priceScale", scale);
            catalog.getProductTree().addItem(item);
            // link files the item under the category by key; adding it to the product tree alone
            // does not.
            tree.link(skirting.key, item.key);
        }

        String path = new File(dir, "catalog.xml.gz").getPath();
        catalog.saveFile(createStream(catalog), path);
        CatalogManager loaded = new CatalogManager();
        loaded.loadFile(createStream(loaded), path);

        CategoryTree tree2 = loaded.getCatalogTree();
        assertEquals("Zubehör", tree2.getCategory(new Identifier("Accessory")).getName());
        assertArrayEquals(new Identifier[] { new Identifier("Skirting") },
            tree2.getChildKeyRange(new Identifier("Accessory"), 0, tree2.countChildren(new Identifier("Accessory")) - 1));
        assertEquals("true", tree2.getCategory(new Identifier("Skirting")).getProperty("calcQuantity"));
        assertArrayEquals(new Identifier[] { new Identifier("SL-1"), new Identifier("SL-2") },
            tree2.getChildKeys(new Identifier("Skirting")));

        assertEquals(2, loaded.getProductTree().getItemCount());
        CategoryEntry item = (CategoryEntry) loaded.getProductTree().getItem(new Identifier("SL-2"));
        assertEquals("Sockelleiste 2", item.getName());
        assertEquals("<html>[ SL-2 ]</html>", item.getLabel(0));
        assertEquals("60 mm", item.getDescription(1));
        assertEquals(new BigDecimal("4.92"), item.getPrice());
        // The unit is read back from the property set before saving.
        assertEquals("lfm", item.getUnit());

        PriceScale scale2 = (PriceScale) item.getProperty("priceScale");
        assertTrue(scale.sameAs(scale2));
        // The shared scale must come back as one object, not two copies.
        assertSame(scale2, loaded.getProductTree().getItem(new Identifier("SL-1")).getProperty("priceScale"));
        // A quantity of 99 lies between the 50 and 100 steps and gets 95, the factor of the 50
        // step.
        assertEquals(new BigDecimal("95"), scale2.getFactor(new BigDecimal("99")));
    }
}

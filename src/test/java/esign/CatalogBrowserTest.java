/*
 * Loads the catalog file, opens a CatalogBrowser on the Accessory category, and checks the
 * category tree and the item table as the selected category changes.
 */
package esign;

import static org.junit.jupiter.api.Assertions.*;

import com.belretra.util.ApplicationConfig;
import com.belretra.util.LocaleProperties;

import java.io.File;
import java.util.Locale;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.Test;

class CatalogBrowserTest
{
    @Test
    void showsAccessoryCategoriesAndTheItemsOfTheSelectedOne()
    {
        LocaleProperties strings = ApplicationConfig.instance.getLocalisation();
        // When this runs alone no localisation may be set yet, so a German one is installed; the
        // three keys put below then give the table its header text.
        if (strings == null)
        {
            strings = new LocaleProperties("none", Locale.GERMAN);
            ApplicationConfig.instance.setLocalisation(strings);
        }
        strings.put("AccessoryProductItemSelection.item", "Artikel");
        strings.put("AccessoryProductItemSelection.use", "verwenden");
        strings.put("AccessoryProductItemSelection.quantity", "Menge");
        // The file is looked for first in the working folder and then in app/, so the test runs
        // from either.
        File file = new File("catalog.xml.gz");
        if (!file.exists())
            file = new File("app/catalog.xml.gz");
        CatalogBrowser browser = new CatalogBrowser(CatalogBrowser.loadCatalog(file.getPath()));
        browser.setBaseCategory(new Identifier("Accessory"));
        // getUI builds the tree, tree model and table that are read below.
        browser.getUI();

        TreeModel tree = browser.treeModel;
        // Accessory has three child categories, and the first one is shown by its name.
        assertEquals(3, tree.getChildCount(tree.getRoot()));
        assertEquals("Abschlussprofile", tree.getChild(tree.getRoot(), 0).toString());

        // the first category is selected: its items are in the table, with a check box each
        assertEquals(new Identifier("AbschlussProfil"), browser.selectedCategory);
        // Column 0 holds the product and column 1 its check box, which is false until chosen.
        assertEquals(1, browser.table.getRowCount());
        assertEquals("AP-200", ((Product2) browser.table.getValueAt(0, 0)).getIdentifier().value);
        assertEquals(Boolean.FALSE, browser.table.getValueAt(0, 1));

        // another category: its items with their quantities
        JTree view = browser.tree;
        // Selecting a tree row changes selectedCategory and refills the table with that category's
        // items.
        view.setSelectionRow(2);
        assertEquals(new Identifier("SockelFussleisten"), browser.selectedCategory);
        assertEquals(2, browser.table.getRowCount());
        view.setSelectionRow(1);
        assertEquals("PM-300", ((Product2) browser.table.getValueAt(0, 0)).getIdentifier().value);
        // For this category, column 1 carries the quantity header put above.
        assertEquals("Menge", browser.table.getColumnModel().getColumn(1).getHeaderValue());
    }
}

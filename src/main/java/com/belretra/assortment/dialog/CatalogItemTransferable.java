/*
 * Carries either one Catalog or an array of Product2 through Swing data transfer as JVM-local
 * object references. The held content decides the single flavor advertised: list, product,
 * category or generic catalog item. getTransferData returns the list wrapper or the item for the
 * matching flavor.
 */
package com.belretra.assortment.dialog;

import esign.Catalog;
import esign.Category;
import esign.Product2;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

public class CatalogItemTransferable implements Transferable {

    public static class ProductItemList {
        public Product2[] items;
    }

    /**
     * Each MIME type uses the JVM-local object type with a class parameter naming the carried
     * class, so the data is handed over as a reference and never serialized.
     */
    static public final String catalogItemMime =
        DataFlavor.javaJVMLocalObjectMimeType + ";class=\""
            + Catalog.class.getName() + "\"";

    static public final String categoryMime =
        DataFlavor.javaJVMLocalObjectMimeType + ";class=\""
            + Category.class.getName() + "\"";

    static public final String productItemMime =
        DataFlavor.javaJVMLocalObjectMimeType + ";class=\""
            + Product2.class.getName() + "\"";

    static public final String productItemListMime =
        DataFlavor.javaJVMLocalObjectMimeType + ";class=\""
            + ProductItemList.class.getName() + "\"";

    static public final DataFlavor catalogItemFlavor =
        createFlavor(catalogItemMime, "CatalogItem");

    static public final DataFlavor categoryFlavor =
        createFlavor(categoryMime, "Category");

    static public final DataFlavor productItemFlavor =
        createFlavor(productItemMime, "ProductItem");

    static public final DataFlavor productItemListFlavor =
        createFlavor(productItemListMime, "ProductItemList");

    /**
     * The DataFlavor constructor declares ClassNotFoundException, and catching it here lets the
     * flavors be built in static field initializers.
     */
    private static DataFlavor createFlavor(String mime, String humanName) {
        try {
            return new DataFlavor(mime, humanName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each constructor sets one of item and items and nulls the other; a non-null items means list
     * mode.
     */
    private Catalog item;

    private ProductItemList items;

    public CatalogItemTransferable(Catalog item) {
        this.item = item;
        this.items = null;
    }

    public CatalogItemTransferable(Product2[] productItems) {
        this.item = null;
        this.items = new ProductItemList() {
            {
                this.items = productItems;
            }
        };
    }

    public Object getTransferData(DataFlavor flavor)
        throws UnsupportedFlavorException {
        if (productItemListFlavor.equals(flavor)) {
            return items;
        } else if (productItemFlavor.equals(flavor)
                   || categoryFlavor.equals(flavor)
                   || catalogItemFlavor.equals(flavor)) {
            return item;
        }
        throw new UnsupportedFlavorException(flavor);
    }

    /**
     * Order matters: list mode is checked first, then Product2 before Category, and anything else
     * falls back to the generic flavor; e.g. a Category item advertises only categoryFlavor.
     */
    public DataFlavor[] getTransferDataFlavors() {
        DataFlavor[] result;

        if (items != null) {
            result = new DataFlavor[] {productItemListFlavor};
        } else if (item instanceof Product2) {
            result = new DataFlavor[] {productItemFlavor};
        } else if (item instanceof Category) {
            result = new DataFlavor[] {categoryFlavor};
        } else {
            result = new DataFlavor[] {catalogItemFlavor};
        }

        return result;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        if (items != null) {
            return productItemListFlavor.equals(flavor);
        } else if (item instanceof Product2) {
            return productItemFlavor.equals(flavor);
        } else if (item instanceof Category) {
            return categoryFlavor.equals(flavor);
        } else {
            return catalogItemFlavor.equals(flavor);
        }
    }

}

/*
 * Wraps an array of items in an ItemHolder and offers it through one JVM-local DataFlavor whose
 * class parameter names ItemHolder, so a receiver in the same JVM gets the holder object itself
 * rather than a serialized copy. Only that flavor is listed or accepted, and any other request
 * throws UnsupportedFlavorException.
 */
package esign;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/*
 *    ItemListTransferable
 *      - transfers an array of items, wrapped in a holder object, as a
 *        JVM-local "QuoteItemList" flavor
 *->
 */

public final class ItemListTransferable implements Transferable
{
    /**
     * The class parameter names ItemHolder because getTransferData returns the holder, and the
     * flavor's representation class comes from this parameter.
     */
    public static final String localObjectRefMime =
        "application/x-java-jvm-local-objectref;class=\"" +
        ItemHolder.class.getName() + '"';

    public static final DataFlavor quoteItemListFlavor =
        createFlavor(localObjectRefMime, "QuoteItemList");

    /**
     * Returns null if the DataFlavor constructor throws, for example when the named class cannot
     * be loaded.
     */
    private static DataFlavor createFlavor(String mimeType, String humanName)
    {
        try
        {
            return new DataFlavor(mimeType, humanName);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public ItemListTransferable(final Object[] items)
    {
        // The caller's array is stored by reference, so later changes to it show through the
        // holder.
        holder = new ItemHolder(items);
    }

    // implementation of the Transferable interface

    public final Object getTransferData(DataFlavor flavor)
        throws UnsupportedFlavorException
    {
        if (quoteItemListFlavor.equals(flavor))
        {
            return holder;
        }
        else
        {
            throw new UnsupportedFlavorException(flavor);
        }
    }

    public final DataFlavor[] getTransferDataFlavors()
    {
        return new DataFlavor[] { quoteItemListFlavor };
    }

    public final boolean isDataFlavorSupported(DataFlavor flavor)
    {
        return quoteItemListFlavor.equals(flavor);
    }

    // Holder for the transferred items; its class names the flavor

    static final class ItemHolder
    {
        public Object[] items;

        ItemHolder(Object[] items)
        {
            this.items = items;
        }
    }

    private ItemHolder holder;
}

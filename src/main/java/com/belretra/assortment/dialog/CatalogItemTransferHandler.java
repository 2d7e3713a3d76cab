/*
 * Data transfer support that exports catalog items from a JTree or JTable and imports them into an
 * InteriorManagerDialog. createTransferable wraps the selection in a CatalogItemTransferable,
 * canImport accepts its four flavors, and importData hands the unwrapped item or product array to
 * dialog.paste. Only copying is offered.
 */
package com.belretra.assortment.dialog;

import esign.Catalog;
import esign.Product2;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

public class CatalogItemTransferHandler extends TransferHandler {

    public InteriorManagerDialog dialog;

    public CatalogItemTransferHandler(InteriorManagerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean importData(JComponent component, Transferable transferable) {
        DataFlavor[] flavors = transferable.getTransferDataFlavors();
        try {
            // Flavors are tried in the order the transferable lists them, and the first recognized
            // one is pasted; a product list pastes its array, while the three single-item flavors
            // each paste one Catalog.
            for (int i = 0; i < flavors.length; i++) {
                DataFlavor flavor = flavors[i];
                if (CatalogItemTransferable.productItemListFlavor
                        .equals(flavor)) {
                    CatalogItemTransferable.ProductItemList pil =
                        (CatalogItemTransferable.ProductItemList) transferable
                            .getTransferData(flavor);
                    dialog.paste(pil.items);
                    return true;
                } else if (CatalogItemTransferable.productItemFlavor
                        .equals(flavor)
                        || CatalogItemTransferable.categoryFlavor
                                .equals(flavor)
                        || CatalogItemTransferable.catalogItemFlavor
                                .equals(flavor)) {
                    Catalog item =
                        (Catalog) transferable.getTransferData(flavor);
                    dialog.paste(item);
                    return true;
                }
            }
            return false;
        } catch (UnsupportedFlavorException e) {
            System.out.println("importData: unsupported data flavor");
            return false;
        } catch (IOException e2) {
            System.out.println("importData: I/O exception");
            return false;
        }
    }

    /**
     * Shared with canImport; returns true as soon as any listed flavor is one of the four this
     * handler reads.
     */
    static public boolean isSupportedFlavor(DataFlavor[] flavors) {
        for (int i = 0; i < flavors.length; i++) {
            DataFlavor flavor = flavors[i];
            if (CatalogItemTransferable.productItemListFlavor.equals(flavor)
                    || CatalogItemTransferable.productItemFlavor.equals(flavor)
                    || CatalogItemTransferable.categoryFlavor.equals(flavor)
                    || CatalogItemTransferable.catalogItemFlavor.equals(flavor)) {
                return true;
            }
        }
        return false;
    }

    public boolean canImport(JComponent component, final DataFlavor[] transferFlavors) {
        return isSupportedFlavor(transferFlavors);
    }

    public Transferable createTransferable(JComponent component) {
        // A tree exports only the first selected path, whose last node must be a Catalog; with no
        // selection nothing is exported.
        if (component instanceof JTree) {
            JTree tree = (JTree) component;
            TreePath[] paths = tree.getSelectionPaths();
            if (paths == null || paths.length == 0) {
                return null;
            }
            return new CatalogItemTransferable((Catalog) paths[0]
                    .getLastPathComponent());
        } else if (component instanceof JTable) {
            JTable table = (JTable) component;
            int[] rows = table.getSelectedRows();
            if (rows == null || rows.length == 0) {
                return null;
            }
            // Each selected view row contributes its value in view column 0, which must be a
            // Product2; e.g. selecting rows 1 and 4 gives a two-element array.
            Product2[] items = new Product2[rows.length];
            for (int i = 0; i < rows.length; i++) {
                items[i] = (Product2) table.getValueAt(rows[i], 0);
            }
            return new CatalogItemTransferable(items);
        } else {
            return null;
        }
    }

    /**
     * COPY only, so the source component is never asked to MOVE and keeps its items.
     */
    public int getSourceActions(JComponent component) {
        return COPY;
    }

}

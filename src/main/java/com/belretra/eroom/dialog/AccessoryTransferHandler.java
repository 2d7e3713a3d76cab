/*
 * Handles drag and drop of catalog content into the accessory dialog, and dragging out of trees,
 * lists and tables. Drops are accepted only on a JTree offering one of four catalog flavors, and
 * importData passes the transferred items to the dialog's paste. Outgoing drags wrap the selection
 * in a CatalogItemTransferable: a part identifier from a tree, or the selected products from a
 * list or table. Drags are always offered as a copy.
 */
package com.belretra.eroom.dialog;

import com.belretra.assortment.dialog.CatalogItemTransferable;
import com.belretra.eroom.Part;

import esign.CatalogItem;
import esign.CategoryEntry;
import esign.Product2;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Transfer handler for moving catalog items into the accessory dialog.
 *
 */
public class AccessoryTransferHandler extends TransferHandler {
    private static Logger log = Logger.getLogger("com.belretra.eroom.dialog.AccessoryTransferHandler");
    // accessory dialog
    public AccessoryDialog dialog;
    
    public AccessoryTransferHandler(AccessoryDialog dialog) {
        this.dialog = dialog;
    }
    
    public boolean importData(JComponent comp, Transferable t) {
        boolean result = false;
        DataFlavor[] flavors = t.getTransferDataFlavors();
        try {
            // Flavors are tried in the transferable's own order, and the first catalog flavor
            // wins; for example, a transferable offering catalogItemFlavor before
            // productItemListFlavor is pasted as a single item.
            for (int i=0;i<flavors.length;i++) {
                DataFlavor flavor = flavors[i];
                if (CatalogItemTransferable.productItemListFlavor.equals(flavor)) {
                    // The list flavor pastes all of its items in one call.
                    CatalogItemTransferable.ProductItemList list = (CatalogItemTransferable.ProductItemList) t.getTransferData(flavor);
                    dialog.paste(list.items);
                    return true;
                } else if (CatalogItemTransferable.productItemFlavor.equals(flavor) ||
                        CatalogItemTransferable.categoryFlavor.equals(flavor) ||
                        CatalogItemTransferable.catalogItemFlavor.equals(flavor)) {
                    
                    // All three single-item flavors carry an object that is cast to CatalogItem.
                    CatalogItem item = (CatalogItem)t.getTransferData(flavor);
                    dialog.paste(item);
                    return true;
                }
                
            }
            
            // Reached only when no offered flavor matched, so the import is refused.
            return result;
        } catch (UnsupportedFlavorException ufe) {
            log.log(Level.SEVERE, "Cannot import", ufe);
            return false;
        } catch (IOException ieo) {
            log.log(Level.SEVERE, "Cannot import", ieo);
            return false;
        }
    }

    /**
     * Shared test for the four flavors that importData understands; an empty array gives false.
     */
    public static boolean containsCatalogFlavor(DataFlavor[] flavors) {
        for (int i=0; i<flavors.length; i++) {
            DataFlavor flavor = flavors[i];
            if (CatalogItemTransferable.productItemListFlavor.equals(flavor) ||
                    CatalogItemTransferable.productItemFlavor.equals(flavor) ||
                    CatalogItemTransferable.categoryFlavor.equals(flavor) ||
                    CatalogItemTransferable.catalogItemFlavor.equals(flavor)) {
                    return true;
                    
            }
        }
        return false;
    }
    
    public boolean canImport(JComponent comp, DataFlavor [] flavors) {
        // Only tree components accept drops, even when a list or table uses this handler.
        if (comp instanceof JTree && containsCatalogFlavor(flavors)) {
            return true;
        }
        return false;
    }
    
    public Transferable createTransferable(JComponent c) {
        if (c instanceof JTree) {
            // get selection
            JTree tree = (JTree)c;
            TreePath[] paths = tree.getSelectionPaths();
            if (paths == null || paths.length == 0) return null;
            
            // construct list
            Object root = (Object)paths[0].getLastPathComponent();
            if (root instanceof TreeNode) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)root;
                Object obj = node.getUserObject();
                // A node whose user object is not a Part yields null; a last path component that
                // is not a TreeNode falls through to the final null.
                if (obj instanceof Part) {
                    Part part = (Part)obj;
                    // The part is carried as a category entry built from its identifier.
                    CategoryEntry entry = new CategoryEntry(part.getIdentifier());
                    return new CatalogItemTransferable(entry);
                } else {
                    return null;
                }
            }    
            
        } else if (c instanceof JList) {
            // get selection
            JList list = (JList)c;
            Object[] selection = list.getSelectedValues();
            if (selection == null || selection.length == 0) return null;
            
            // construct list
            Product2[] items = new Product2[selection.length];
            for (int i=0; i<selection.length; i++) {
                // Each selected list value must be a Product2, or the cast throws
                // ClassCastException.
                items[i] = (Product2)selection[i];
            }
            return new CatalogItemTransferable(items);
        } else if (c instanceof JTable) {
            // get selection
            JTable table = (JTable)c;
            int[] selection = table.getSelectedRows();
            if (selection == null || selection.length == 0) return null;
            
            // construct list
            Product2[] items = new Product2[selection.length];
            for (int i=0; i<selection.length; i++) {
                // The product is read from column 0 of each selected row; getSelectedRows and
                // getValueAt both use view indices, so the two match.
                items[i] = (Product2)table.getValueAt(selection[i], 0);
            }
            return new CatalogItemTransferable(items);
        }
        
        // unknown source
        return null;
    }
    
    public int getSourceActions(JComponent c) {
        // Only copying is offered, so a completed drag never removes the item from its source.
        return COPY;
    }
}

/*
 * A modal dialog that assigns catalog products as accessories to the edges of a floor region. The
 * constructor takes a snapshot of each edge's accessory list. Drags and pastes from the product
 * list go through one shared transfer handler into paste, which adds the product identifiers to
 * the selected edges. The remove button deletes the selected parts. After each change the tree is
 * rebuilt from the region. OK keeps the changes; cancel writes the snapshot back. Both update the
 * region's representations and dispose the dialog, and isOK tells the caller which of the two
 * closed it.
 */
package com.belretra.eroom.dialog;

import com.belretra.assortment.TextureDatabase;
import com.belretra.eroom.FloorRegion;
import com.belretra.eroom.Part;
import com.belretra.eroom.command.AssignAccessoryCmd;
import com.belretra.util.ApplicationConfig;

import esign.CatalogItem;
import esign.CatalogManager;
import esign.Product2;
import esign.TextureListCellRenderer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Assigns accessories (skirting boards, ...) to the edges of a floor region: the products of the
 * accessory catalog are dragged (or pasted) onto an edge of the region's edge tree.
 * Cancel restores the accessories the region had before.
 */
public class AccessoryDialog extends JDialog implements ActionListener {
    public AssignAccessoryCmd command;
    public FloorRegion target;
    public JTree edgeTree;
    public JList productList;
    public JButton okButton;
    public JButton cancelButton;
    public JButton removeButton;
    public boolean ok = false;
    /**
     * One entry per edge, taken at construction, null where the edge had no list; cancel writes
     * these back.
     */
    public ArrayList[] savedAccessories;

    public AccessoryDialog(AssignAccessoryCmd command, Frame owner, CatalogManager catalog, FloorRegion target) {
        super(owner, ApplicationConfig.getLocalizedString("AccessoryDialog.title"), true);
        this.command = command;
        this.target = target;
        ArrayList[] accessories = target.getEdgeAccessories();
        savedAccessories = new ArrayList[accessories.length];
        for (int i = 0; i < accessories.length; ++i) {
            // Copying the list, not keeping the reference, keeps later changes to the region's
            // lists out of the snapshot.
            savedAccessories[i] = accessories[i] == null ? null : new ArrayList(accessories[i]);
        }
        // The tree and the list share one handler, so drags in either direction reach this dialog.
        AccessoryTransferHandler handler = new AccessoryTransferHandler(this);
        edgeTree = new JTree();
        edgeTree.setTransferHandler(handler);
        edgeTree.setDragEnabled(true);
        // A null catalog leaves the product list empty.
        productList = new JList(catalog == null ? new Object[0] : catalog.products.values().toArray());
        productList.setCellRenderer(new TextureListCellRenderer(TextureDatabase.getInstance(), false));
        productList.setTransferHandler(handler);
        productList.setDragEnabled(true);
        // refreshTree needs edgeTree, so it runs only after the tree exists.
        refreshTree();

        okButton = new JButton(ApplicationConfig.getLocalizedString("OK"));
        cancelButton = new JButton(ApplicationConfig.getLocalizedString("Cancel"));
        removeButton = new JButton(ApplicationConfig.getLocalizedString("AccessoryDialog.remove"));
        JPanel buttons = new JPanel();
        buttons.add(removeButton);
        buttons.add(okButton);
        buttons.add(cancelButton);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        removeButton.addActionListener(this);

        getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(edgeTree), new JScrollPane(productList)), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(600, 400);
        setLocationRelativeTo(owner);
    }

    /** Rebuilds the tree: one node per edge of the region, holding its parts. */
    public void refreshTree() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(target.getName());
        ArrayList[] accessories = target.getEdgeAccessories();
        for (int i = 0; i < accessories.length; ++i) {
            // Edge labels count from 1: edge index 0 is shown as the localized edge word followed
            // by 1.
            DefaultMutableTreeNode edgeNode = new DefaultMutableTreeNode(ApplicationConfig.getLocalizedString("AccessoryDialog.edge") + " " + (i + 1));
            ArrayList parts = target.getAccessories(i);
            for (int j = 0; j < parts.size(); ++j) {
                // The part is the node's user object, and JTree shows toString, so the label is
                // the part's identifier.
                edgeNode.add(new DefaultMutableTreeNode(parts.get(j)) {
                    public String toString() {
                        return ((Part)getUserObject()).getIdentifier();
                    }
                });
            }
            root.add(edgeNode);
        }
        // A new model loses the expansion state. The loop reads getRowCount on each pass, so rows
        // that appear as their parents expand are expanded too.
        edgeTree.setModel(new DefaultTreeModel(root));
        for (int i = 0; i < edgeTree.getRowCount(); ++i) {
            edgeTree.expandRow(i);
        }
    }

    /** The edges selected in the tree (an edge node or one of its parts). */
    private int[] getSelectedEdges() {
        TreePath[] paths = edgeTree.getSelectionPaths();
        if (paths == null) {
            return new int[0];
        }
        int[] edges = new int[paths.length];
        for (int i = 0; i < paths.length; ++i) {
            // Component 1 of a path is the edge node, whether the edge itself or one of its parts
            // is selected. Its index under the root is the edge index. A path holding only the
            // root gives -1.
            edges[i] = paths[i].getPathCount() > 1 ? edgeTree.getModel().getIndexOfChild(edgeTree.getModel().getRoot(), paths[i].getPathComponent(1)) : -1;
        }
        return edges;
    }

    /** Assigns the products to the selected edges. */
    public void paste(Product2[] items) {
        int[] edges = getSelectedEdges();
        for (int i = 0; i < edges.length; ++i) {
            for (int j = 0; j < items.length; ++j) {
                // Each product is added to each selected edge by its identifier text, so two
                // selected edges and three products make six additions.
                target.addAccessory(edges[i], items[j].getIdentifier().toString());
            }
        }
        refreshTree();
    }

    public void paste(CatalogItem item) {
        if (item instanceof Product2) {
            paste(new Product2[] { (Product2)item });
        }
    }

    public boolean isOK() {
        return ok;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == removeButton) {
            TreePath[] paths = edgeTree.getSelectionPaths();
            int[] edges = getSelectedEdges();
            // edges comes from the same selection paths, so edges[i] is the edge of paths[i]. Only
            // part nodes are removed; selected edge nodes are passed over.
            for (int i = 0; paths != null && i < paths.length; ++i) {
                Object node = ((DefaultMutableTreeNode)paths[i].getLastPathComponent()).getUserObject();
                if (node instanceof Part) {
                    target.removeAccessoryPart(edges[i], (Part)node);
                }
            }
            refreshTree();
            return;
        }
        // Any source other than the remove button and OK counts as cancel.
        ok = e.getSource() == okButton;
        if (!ok) {
            // Every edge gets its snapshot back, including null entries.
            for (int i = 0; i < savedAccessories.length; ++i) {
                target.setAccessories(i, savedAccessories[i]);
            }
        }
        // The representations are updated on both OK and cancel.
        target.updateRepresentations();
        dispose();
    }
}

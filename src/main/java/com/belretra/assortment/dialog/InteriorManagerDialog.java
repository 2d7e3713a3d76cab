package com.belretra.assortment.dialog;

import com.belretra.assortment.TextureDatabase;

import esign.BaseEntry;
import esign.Catalog;
import esign.CatalogManager;
import esign.Category;
import esign.Category2;
import esign.Identifier;
import esign.InteriorManager;
import esign.ItemModel;
import esign.OkCancelDialog;
import esign.Product2;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * The interior manager: the categories, recommended items and interiors of the interior
 * catalog as a tree, the items of the assortment as a table to drag into it.
 */
public class InteriorManagerDialog extends OkCancelDialog implements ActionListener
{
    public InteriorManager interiorManager;
    public TextureDatabase textures;
    public ItemModel items;
    public Identifier[] itemKeys;
    public InteriorManagerDialog$CatalogItemTree tree;
    public JButton newButton, editButton, deleteButton;
    /** The interior chosen by a double click (the client opens it). */
    public Product2 selectedInterior;

    public InteriorManagerDialog(Frame owner, InteriorManager interiorManager, TextureDatabase textures, ItemModel items,
            Object unused1, Object unused2)
    {
        super(owner, getString("InteriorManagerDialog.title"), true);
        this.interiorManager = interiorManager;
        this.textures = textures;
        this.items = items;
        interiorManager.ensureDefaultCategories();
    }

    /** The client's gallery: <code>catalog</code> is its product catalog. */
    public InteriorManagerDialog(Frame owner, InteriorManager interiorManager, Locale locale, Object catalog,
            Object busyIndicator, Object config)
    {
        this(owner, interiorManager, (TextureDatabase)null,
             catalog instanceof CatalogManager ? ((CatalogManager)catalog).getProductTree() : (ItemModel)catalog, null, null);
    }

    public JComponent createContent()
    {
        tree = new InteriorManagerDialog$CatalogItemTree(this, interiorManager);
        JPanel left = new JPanel(new BorderLayout());
        left.add(new JScrollPane(tree), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new GridLayout(1, 3, 5, 5));
        buttons.add(newButton = createButton("InteriorManagerDialog.new"));
        buttons.add(editButton = createButton("InteriorManagerDialog.edit"));
        buttons.add(deleteButton = createButton("InteriorManagerDialog.delete"));
        left.add(buttons, BorderLayout.SOUTH);
        if (items == null) return left;

        itemKeys = items.getItems(0, items.getItemCount() - 1);
        DefaultTableColumnModel columns = new DefaultTableColumnModel();
        TableColumn column = new TableColumn(0);
        column.setHeaderValue(getString("InteriorManagerDialog.items"));
        columns.addColumn(column);
        InteriorManagerDialogClosure2 table = new InteriorManagerDialogClosure2(this, new AbstractTableModel() {
            public int getRowCount() { return itemKeys.length; }
            public int getColumnCount() { return 1; }
            public Object getValueAt(int row, int col) { return items.getItem(itemKeys[row]); }
        }, columns);
        table.setDefaultRenderer(Object.class, new javax.swing.table.DefaultTableCellRenderer() {
            public void setValue(Object value) { super.setValue(value == null ? null : ((Catalog)value).getName()); }
        });
        table.setDragEnabled(true);
        table.setTransferHandler(tree.getTransferHandler());
        return new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, new JScrollPane(table));
    }

    private JButton createButton(String key)
    {
        JButton button = new JButton(getString(key + ".text"));
        button.addActionListener(this);
        return button;
    }

    /** @return the key of the selected category, or "recommended". */
    public final Identifier getTargetCategory()
    {
        Catalog item = tree.getSelectedItem();
        return item instanceof Category ? item.getIdentifier() : new Identifier("recommended");
    }

    /** Adds assortment items to the selected category. */
    public final void paste(Product2[] products)
    {
        interiorManager.addItems(products, getTargetCategory(), true);
        tree.reload();
    }

    /** Moves a category into the selected one, or adds a product. */
    public final void paste(Catalog item)
    {
        if (item instanceof Product2)
            paste(new Product2[] { (Product2)item });
        else if (interiorManager.moveCategory(item.getIdentifier(), getTargetCategory()))
            tree.reload();
    }

    public void actionPerformed(ActionEvent e)
    {
        Catalog item = tree.getSelectedItem();
        if (e.getSource() == newButton || e.getSource() == editButton && item instanceof Category2) {
            boolean add = e.getSource() == newButton;
            EditCategoryDialog dialog = new EditCategoryDialog(this, add ? null : (Category2)item, false, interiorManager);
            dialog.setVisible(true);
            if (dialog.confirmed && add)
                interiorManager.catalog.getCatalogTree().attach(getTargetCategory(), dialog.category);
        }
        else if (e.getSource() == editButton && item instanceof BaseEntry) {
            new EditInteriorItemDialog(this, (BaseEntry)item).open();
        }
        else if (e.getSource() == deleteButton && item instanceof Category) {
            interiorManager.removeCategory(item.getIdentifier());
        }
        else if (e.getSource() == deleteButton && item != null) {
            Object parent = tree.getSelectionPath().getParentPath().getLastPathComponent();
            interiorManager.catalog.getCatalogTree().unlink(((Catalog)parent).getIdentifier(), item.getIdentifier());
        }
        tree.reload();
    }

    /** @return the action of a double click on a product: it becomes the selected interior. */
    public static Action getDoubleClickAction(final InteriorManagerDialog dialog)
    {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                dialog.selectedInterior = (Product2)dialog.tree.getSelectedItem();
                dialog.okPressed();
            }
        };
    }
}

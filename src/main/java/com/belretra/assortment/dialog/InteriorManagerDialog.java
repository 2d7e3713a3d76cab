/*
 * Builds a dialog for editing an interior catalog: a tree of its categories, recommended items and
 * interiors, plus New, Edit and Delete buttons, with an optional table of assortment items beside
 * it. Items dragged from the table go to the tree's transfer handler, and the paste methods put
 * them into the category from getTargetCategory. Each button press picks one action by button and
 * selection type, changes the catalog through the InteriorManager, and then reloads the tree. A
 * double click can record a product as selectedInterior and confirm the dialog.
 */
package com.belretra.assortment.dialog;

import com.belretra.assortment.TextureDatabase;
import com.belretra.util.Log;

import esign.BaseEntry;
import esign.Catalog;
import esign.CatalogManager;
import esign.Category;
import esign.Category2;
import esign.CategoryEntry;
import esign.ComponentLookup;
import esign.Identifier;
import esign.InteriorManager;
import esign.ItemModel;
import esign.OkCancelDialog;
import esign.PatternInstaller;
import esign.Product2;
import esign.Vector3f2;
import esign.Vector4f;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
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
    /**
     * The action listener tells these buttons apart by comparing the event source with these
     * fields, so they must stay the instances that were added to the panel.
     */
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
        // The default categories are ensured here, so every dialog instance works with a manager
        // that already has them.
        interiorManager.ensureDefaultCategories();
    }

    /** The client's gallery: <code>catalog</code> is its product catalog. */
    public InteriorManagerDialog(Frame owner, InteriorManager interiorManager, Locale locale, Object catalog,
            Object busyIndicator, Object config)
    {
        // A CatalogManager supplies its product tree as the item model; any other catalog object
        // is cast to ItemModel. No texture database is passed.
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
        // With no item model, only the tree and buttons are shown, there is no split pane, and
        // itemKeys stays null.
        if (items == null) return left;

        itemKeys = items.getItems(0, items.getItemCount() - 1);
        DefaultTableColumnModel columns = new DefaultTableColumnModel();
        TableColumn column = new TableColumn(0);
        column.setHeaderValue(getString("InteriorManagerDialog.items"));
        columns.addColumn(column);
        RecommendedProductItemTableModel model = new RecommendedProductItemTableModel(1);
        // Rows follow the order of itemKeys, so row i shows the item of itemKeys[i].
        for (int i = 0; i < itemKeys.length; i++) model.rows.add(items.getItem(itemKeys[i]));
        ViewportFillingTable table = new ViewportFillingTable(this, model, columns);
        table.setDefaultRenderer(Object.class, new CatalogItemTableCellRenderers.DescriptionRenderer());
        table.setDragEnabled(true);
        // The table shares the tree's transfer handler, so items dragged from the table are
        // handled by the same handler as drops onto the tree.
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
        // For example, with a product or nothing selected, the target is the category keyed
        // "recommended".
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
        // A product goes through the array overload. Any other item is moved as a category, and
        // the tree is reloaded only when moveCategory reports success.
        if (item instanceof Product2)
            paste(new Product2[] { (Product2)item });
        else if (interiorManager.moveCategory(item.getIdentifier(), getTargetCategory()))
            tree.reload();
    }

    public void actionPerformed(ActionEvent e)
    {
        Catalog item = tree.getSelectedItem();
        // The branches are tried in order and only the first whose button and selection fit runs.
        // New on the category keyed "interior" makes an interior from a photo instead of adding a
        // category.
        if (e.getSource() == newButton && item instanceof Category && item.getIdentifier().value.equals("interior")) {
            newInterior(item.getIdentifier());
        }
        else if (e.getSource() == newButton || e.getSource() == editButton && item instanceof Category2) {
            boolean add = e.getSource() == newButton;
            EditCategoryDialog dialog = new EditCategoryDialog(this, add ? null : (Category2)item, false, interiorManager);
            dialog.setVisible(true);
            // A new category is attached under the target category only when its dialog was
            // confirmed. An edited Category2 is passed to the dialog.
            if (dialog.confirmed && add)
                interiorManager.catalog.getCatalogTree().attach(getTargetCategory(), dialog.category);
        }
        else if (e.getSource() == editButton && item instanceof CategoryEntry && item.getProperty("image") == null && items instanceof ComponentLookup) {
            // a recommended item of the client's catalogue: its pattern, chosen among the room editor's patterns
            new EditRecommendedItemDialog(this, (CategoryEntry)item, false, interiorManager, TextureDatabase.getInstance(), (ComponentLookup)items,
                PatternInstaller.instance, new JList(new Vector(PatternInstaller.instance.files.values())).getModel()).setVisible(true);
        }
        else if (e.getSource() == editButton && item instanceof BaseEntry) {
            new EditInteriorItemDialog(this, (BaseEntry)item).open();
        }
        else if (e.getSource() == deleteButton && item instanceof Category) {
            interiorManager.removeCategory(item.getIdentifier());
        }
        else if (e.getSource() == deleteButton && item != null) {
            // Only the link between the item and its parent in the selection path is removed from
            // the catalog tree.
            Object parent = tree.getSelectionPath().getParentPath().getLastPathComponent();
            interiorManager.catalog.getCatalogTree().unlink(((Catalog)parent).getIdentifier(), item.getIdentifier());
        }
        // The reload runs after every branch, even when no branch applied.
        tree.reload();
    }

    /**
     * Makes an interior of a photo the user chooses (copied into the gallery folder) and opens it
     * in the interior item dialog to draw its floor shapes.
     */
    private void newInterior(Identifier category)
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(EditInteriorItemDialog.getImageFilter());
        // If the chooser is cancelled, nothing is copied or created.
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
        File photo = chooser.getSelectedFile();
        File target = new File(interiorManager.galleryPath, photo.getName());
        try {
            target.getParentFile().mkdirs();
            // An existing gallery file of the same name is kept rather than overwritten, and the
            // new interior's image then refers to that file.
            if (!target.exists()) Files.copy(photo.toPath(), target.toPath());
        }
        catch (IOException ex) {
            // If the copy fails, the error is logged and no interior is created.
            Log.log("error copying " + photo + ": " + ex.getMessage());
            return;
        }
        // For example, "kitchen.jpg" gives the name "kitchen", and the unique item key is derived
        // from that name.
        String name = photo.getName().substring(0, photo.getName().lastIndexOf('.'));
        CategoryEntry interior = new CategoryEntry(interiorManager.createUniqueItemName(name));
        interior.setName(name);
        interior.setProperty("image", photo.getName());
        // the camera: 1.6 m above the floor, looking down by 0.3
        interior.setProperty("position", new Vector3f2(0, 1.6f, 0));
        interior.setProperty("orientation", new Vector4f(1, 0, 0, -0.3f));
        // The field of view is stored as the text "50".
        interior.setProperty("fov", "50");
        interiorManager.catalog.getProductTree().addItem(interior);
        // The entry is first added to the product tree and then linked under the category, so it
        // appears beneath the selected "interior" node after the reload.
        interiorManager.catalog.getCatalogTree().link(category, interior.key);
        new EditInteriorItemDialog(this, interior).open();
    }

    /** @return the action of a double click on a product: it becomes the selected interior. */
    public static Action getDoubleClickAction(final InteriorManagerDialog dialog)
    {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // The current tree selection is taken as the interior and then the dialog is
                // confirmed as if OK had been pressed.
                dialog.selectedInterior = (Product2)dialog.tree.getSelectedItem();
                dialog.okPressed();
            }
        };
    }
}

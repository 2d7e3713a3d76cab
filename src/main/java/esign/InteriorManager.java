/*
 * Keeps an interior catalog (a product registry plus a category tree, both held by a
 * CatalogManager) and saves and loads it through an XStream set up with this class's aliases and
 * converters. load either reads the catalog file or, when that file is absent, merges every XML
 * example from the gallery folder; in both cases it then makes sure the "interior" and
 * "recommended" categories exist. Items hang as child keys under categories, and items created
 * here are linked under "recommended". removeCategory and moveCategory drop an item from the
 * registry once its only remaining parent is "recommended", or it has none. Copy methods replicate
 * items and categories into a second manager, and static helpers convert between a product's
 * "key"/"pattern" properties and a pattern object.
 */
package esign;

import com.belretra.assortment.Texture;
import com.belretra.assortment.TextureDatabase;
import com.belretra.parquet.pattern.InstallableItem;
import com.belretra.util.AppFolders;
import com.thoughtworks.xstream.XStream;

import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public final class InteriorManager {

    private static Logger log = Logger.getLogger("com.belretra.parkettstudio.InteriorManager");

    /**
     * Shared catalog holding the product registry and the category tree; the instance methods read
     * or edit it, so replacing it discards all loaded data.
     */
    public CatalogManager catalog = null;
    /**
     * Optional converter; when null, setupXStream registers a fresh PatternConverter instead, so
     * it must be set before createXStream is called to take effect.
     */
    public PatternConverter converter = null;
    /**
     * Relative file name; the constructor rewrites it to an application folder path when
     * AppFolders is initialized, otherwise it resolves against the working directory.
     */
    private String catalogFile = "interiorcatalog.xml.gz";
    public String galleryFolder = "gallery";
    public String galleryPath = "gallery";

    public InteriorManager() {
        catalog = new CatalogManager();

        // Without initialized AppFolders the three paths keep the plain relative names assigned
        // above.
        if (AppFolders.isInitialized()) {
            catalogFile = AppFolders.resolvePath(35, catalogFile);
            galleryFolder = AppFolders.resolvePath(35, galleryFolder);
            galleryPath = AppFolders.resolvePath(35, galleryPath);
        }
    }

    /**
     * Merges gallery examples into the catalog instead of replacing it, one file at a time in
     * sorted path order.
     */
    private void loadExamples()
            throws Exception {
        String ext = ".xml";
        String zipext = ".xml.gz";

        // Candidates are regular files whose lower-cased name ends in ".xml" or ".xml.gz"; a
        // missing or unreadable folder makes listFiles return null, so the list stays empty.
        ArrayList list = new ArrayList();
        File folder = new File(galleryFolder);
        File files[] = folder.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (!files[i].isFile()) continue;

                String filename = files[i].getName();
                filename = filename.toLowerCase();
                if (!filename.endsWith(ext) && !filename.endsWith(zipext)) continue;

                list.add(files[i]);
            }
        }

        // The catalog's loader is swapped for a merging one while the files load and restored in
        // the finally block below, so a later load replaces data normally again.
        CatalogLoader prevloader = catalog.loader;

        catalog.loader = new CatalogLoader() {
            @Override
            public final void apply(CatalogManager manager
                    , CatalogContainer data) {

                ProductRegistry products = (ProductRegistry)manager.productTree;
                CategoryTree categories = (CategoryTree)manager.catalogTree;

                // products
                ArrayList<CategoryEntry> entries = data.products;
                // Products are merged by key: the first file loaded wins and later duplicates are
                // only logged. Example: if two gallery files both define key "a", only the entry
                // from the file that sorts earlier is kept.
                for (CategoryEntry entry : entries) {
                    Product2 existing = products.getItem(entry.key);

                    if (existing == null) {
                        products.addItem(entry);
                    }
                    else log.info("InteriorManager: item '" + entry.key + "' already exists");

                }

                // category tree
                List categories2 = data.categories;
                Identifier root = categories.root.getIdentifier();

                // Each top-level category from the file is grafted under the live tree's root.
                for (Iterator it = categories2.iterator(); it.hasNext();) {
                    Category2 category = (Category2)it.next();
                    addCategoryTree(categories, root, category);
                }

                // child links
                List childlinks2 = data.categoryItems;
                Identifier root2 = categories.root.getIdentifier();

                for (Iterator it = childlinks2.iterator(); it.hasNext();) {

                    KeyedNode link = (KeyedNode)it.next();

                    // Item links from the file are applied through linkAll, keyed by the category
                    // each link node names.
                    categories.linkAll(link.key, link.children);

                }

            }

            // Attaches c under parent, then recursively attaches its former children under c's
            // key. The children are detached from c first, so c enters the tree alone and each
            // child goes through the same existence check. When c already exists, its children are
            // still grafted under the existing category with the same key.
            private void addCategoryTree(CategoryTree tree, Identifier parent, Category2 c)
            {
                // make list copy and remove links
                ArrayList list1 = new ArrayList(c.getChildren());

                for (int i = list1.size()-1; i >= 0; i--) {
                    c.detachChild((Category2)list1.get(i));
                }

                Identifier id = c.key;
                Category existing = tree.getCategory(id);

                if (existing == null) {
                    tree.attach(parent, c);
                }
                else {
                    log.info("InteriorManager: category '" + id + "' already exists");
                }

                for (int i = 0; i < list1.size(); i++) {
                    Category2 child = (Category2)list1.get(i);
                    addCategoryTree(tree, id, child);
                }

            }

        };

        // Sorting orders the File objects by path name, which decides which file wins when keys
        // collide.
        Collections.sort(list);

        try {
            XStream xs = createXStream();

            for (int i = 0; i < list.size(); i++) {
                String path = ((File)list.get(i)).getPath();
                catalog.loadFile(xs, path);
            }

        }
        finally {
            // Restores the previous loader even when a file fails to parse; files loaded before
            // the failure stay merged.
            catalog.loader = prevloader;
        }

    }

    /**
     * Replaces display names from a map keyed by identifier value string: first for every product,
     * then for each subcategory of "interior". Identifiers absent from the map keep their names; a
     * null map does nothing.
     */
    public final void applyNames(Map map)
    {
        if (map == null) return;

        ComponentLookup products = catalog.productTree;
        int icount = products.getItemCount();

        if (icount > 0) {
            // Fetches every product identifier through the index range 0 to icount-1.
            Identifier ids[] = products.getItems(0, icount-1);

            for (int i = 0; i < icount; i++) {
                NamedItem item = (NamedItem)products.getItem(ids[i]);

                String name = (String)map.get(item.getIdentifier().value);
                if (name != null) item.setName(name);
            }

        }

        List items = listInteriorItems();
        for (int i = 0; i < items.size(); i++) {
            NamedItem item = (NamedItem)items.get(i);

            String name = (String)map.get(item.getIdentifier().value);
            if (name != null) item.setName(name);
        }

    }

    /**
     * Builds display names of the form "product, pattern" for items under "recommended". The
     * product name comes from the item's "key" looked up in products2. The pattern name comes from
     * the pattern object's definition or, when there is no pattern object, from the numeric
     * "pattern" property through the pnames table. Example: a key product named "X" and a pattern
     * named "Y" give "X, Y"; if either is missing the entry's name is left unchanged.
     */
    public final void applyPatternNames(Map locator, ItemModel products2)
    {
        CategoryTree categories = catalog.getCatalogTree();

        ComponentLookup lookup = catalog.getProductTree();

        Identifier ids[] = categories.getChildKeys(new Identifier("recommended"));
        if (ids == null) return;

        // Reused pair of slots, product name at index 0 and pattern name at index 1, cleared at
        // the start of each iteration so no value carries over from the previous entry.
        Object names[] = { "", "" };

        // Maps the string forms of 0 through 9 to localized pattern names read from locator; a
        // "pattern" value outside this table leaves the pattern name null.
        HashMap pnames = new HashMap();
        pnames.put(Integer.toString(3), locator.get("Pattern.WilderVerband"));
        pnames.put(Integer.toString(4), locator.get("Pattern.11Verband"));
        pnames.put(Integer.toString(5), locator.get("Pattern.12Verband"));
        pnames.put(Integer.toString(6), locator.get("Pattern.13Verband"));
        pnames.put(Integer.toString(7), locator.get("Pattern.14Verband"));
        pnames.put(Integer.toString(8), locator.get("Pattern.WuerfelVerband"));
        pnames.put(Integer.toString(9), locator.get("Pattern.LeiterVerband"));
        pnames.put(Integer.toString(0), locator.get("Pattern.Fischgraet"));
        pnames.put(Integer.toString(1), locator.get("Pattern.DoppelFischgraet"));
        pnames.put(Integer.toString(2), locator.get("Pattern.DreifachFischgraet"));

        for (int i = 0; i < ids.length; i++) {
            CategoryEntry entry = (CategoryEntry)lookup.getItem(ids[i]);

            Appearance2 pat = null;
            Object obj = entry.getProperty("pattern-object");
            if (obj != null && obj instanceof Appearance2) {
                pat = (Appearance2)obj;
            }

            Product2 prod = null;
            String key = (String)entry.getProperty("key");

            names[0] = null;
            names[1] = null;

            if (key != null && key.length() > 0) {
                prod = products2.getItem(new Identifier(key));
                if (prod != null) {
                    names[0] = prod.getName();
                }
            }

            if (pat != null) {
                Pattern p = pat.pattern;
                if (p != null) {
                    String name = p.name;
                    // For a definition without a name, the localized text under "Pattern." plus
                    // its key is tried first, then the raw key itself.
                    if (name == null) {
                        name = (String)locator.get("Pattern." + p.key);
                        if (name == null) name = p.key;
                    }

                    names[1] = name;
                }
            }
            else {
                String patname = (String)entry.getProperty("pattern");
                if (patname != null) {
                    names[1] = pnames.get(patname);
                }
            }

            if (names[0] != null && names[1] != null) {
                entry.name = names[0] + ", " + names[1];
            }

        }

    }

    /**
     * Every read and write of the interior catalog goes through this method, so files written by
     * save and read by load and loadExamples share one set of aliases and converters.
     */
    public final XStream createXStream()
    {
        XStream xs = catalog.createXStream();
        setupXStream(xs);
        return xs;
    }

    /**
     * Adds interior-specific aliases and converters on top of the catalog's own XStream setup.
     * allowTypes adds Rectangle to the types XStream's security framework permits during
     * deserialization.
     */
    private void setupXStream(XStream xs)
    {
        xs.alias("pattern", Appearance2.class);
        xs.registerConverter(new PatternObjectConverter());

        xs.alias("pattern-definition", Pattern.class);

        xs.alias("item", AlignableItem.class);
        xs.alias("item", ItemFlags.class);

        xs.registerConverter(converter != null ? converter : new PatternConverter());

        xs.alias("rectangle", Rectangle.class);
        xs.allowTypes(new Class[] { Rectangle.class });
        xs.registerConverter(new RectangleConverter());

        xs.alias("scene", GroupElement.class);
        xs.registerConverter(new GroupElementConverter(xs.getMapper()));

        xs.alias("polygon3d", DiamondFigure.class);
        xs.registerConverter(new ProjectConverter(xs.getMapper()));

        xs.alias("rectangle3d", PolygonBase.class);
        xs.registerConverter(new DocumentConverter(xs.getMapper()));

        xs.alias("ellipse3d", PolygonView.class);
        xs.registerConverter(new PolygonViewConverter(xs.getMapper()));
    }

    /**
     * Clears the catalog, then reads the catalog file if it exists, or otherwise merges the
     * gallery examples. Returns true only when examples were loaded. The default categories are
     * added in the finally block, so they exist even when reading throws and the exception
     * propagates.
     */
    public final boolean load()
            throws Exception
    {
        boolean _loaded = false;

        catalog.clear();
        File file = new File(catalogFile);

        try {
            if (file.exists()) {
                XStream xs = createXStream();
                catalog.loadFile(xs, catalogFile);
            }
            else {
                log.info("InteriorManager: interior file " + catalogFile + " does not exist, loading examples");
                loadExamples();
                _loaded = true;
            }

        }
        finally {
            // add recommended/interior category if missing
            ensureDefaultCategories();
        }

        return _loaded;
    }

    /**
     * Writes the whole catalog to catalogFile with the same XStream setup that load uses.
     */
    public final void save()
            throws IOException
    {
        XStream xs = createXStream();
        catalog.saveFile(xs, catalogFile);
    }

    /**
     * Copies a node of this catalog into manager2 under root. With bclone set and a Category
     * given, only the items linked directly to that category are copied, each under root, and the
     * category itself is not created. Otherwise the node is copied whole: as an item when it is a
     * Product2, else as a category with its subtree.
     */
    public final void copyInto(InteriorManager manager2, Catalog cat, Identifier root, boolean bclone)
    {
        if (bclone && cat instanceof Category) {
            // root is category

            CategoryTree categories = catalog.getCatalogTree();
            // countChildKeys counts the category's item links; countChildren, used in copyNode for
            // subcategories, is a separate count.
            int kcount = categories.countChildKeys(cat.getIdentifier());

            if (kcount > 0) {
                Identifier ids[] = categories.getChildKeySetRange(cat.getIdentifier(), 0, kcount - 1);

                for (int i = 0; i < kcount; i++) {
                    copyNode(manager2, ids[i], true, root);
                }

            }

            return;
        }

        copyNode(manager2, cat.getIdentifier(), cat instanceof Product2, root);

    }

    /**
     * Recursive copy into manager2. For an item, the target entry is found or created, its
     * properties are overwritten, and each related item from collectRelated is created in manager2
     * if needed, refreshed and linked beneath the entry. For a category, the category is found or
     * created under root and its name and descriptions copied; then its items and its
     * subcategories are copied with this category's id as their new root.
     */
    private void copyNode(InteriorManager manager2, Identifier id, boolean isitem, Identifier root)
    {
        CategoryTree sourceTree = catalog.getCatalogTree();
        CategoryTree targetTree = manager2.catalog.getCatalogTree();
        // copy single item with related children

        if (isitem) {
            ComponentLookup sourceProducts = catalog.getProductTree();
            ComponentLookup targetProducts = manager2.catalog.getProductTree();

            Product2 product = sourceProducts.getItem(id);
            CategoryEntry entry = (CategoryEntry)targetProducts.getItem(id);

            // An entry that already exists in the target keeps its current parents; only a new
            // entry is linked under root.
            if (entry == null) {
                entry = new CategoryEntry(id.value);
                targetProducts.addItem(entry);
                targetTree.link(root, entry.key);
            }

            copyItemProperties(product, entry);

            List list1 = collectRelated(id);

            for (int i = 0; i < list1.size(); i++) {
                Product2 relatedProduct = (Product2)list1.get(i);

                CategoryEntry relatedEntry = (CategoryEntry)targetProducts.getItem(relatedProduct.getIdentifier());
                if (relatedEntry == null) {
                    // createItem on manager2 registers the related entry there and links it under
                    // manager2's "recommended".
                    relatedEntry = manager2.createItem(relatedProduct.getIdentifier().value);
                }

                copyItemData(relatedProduct, relatedEntry);

                // linkItem creates a category named after the entry when needed, so the related
                // items become its child keys.
                manager2.linkItem(entry, relatedEntry);
            }

            return;
        }

        // copy categories

        Category category = sourceTree.getCategory(id);
        Category2 copy = (Category2)targetTree.getCategory(id);
        // Existing target categories are reused, so copying the same tree twice updates it instead
        // of duplicating it.
        if (copy == null) {
            copy = new Category2(id.value);
            targetTree.attach(root, copy);
        }

        copyCategoryInfo(category, copy);

        // items

        int kcount = sourceTree.countChildKeys(id);

        if (kcount > 0) {
            Identifier ids[] = sourceTree.getChildKeySetRange(id, 0, kcount - 1);

            for (int i = 0; i < kcount; i++) {
                // Items are copied before subcategories, and both recurse with the current id as
                // their parent.
                copyNode(manager2, ids[i], true, id);
            }

        }

        // subcategories

        int icount = sourceTree.countChildren(id);

        if (icount > 0) {
            Identifier ids2[] = sourceTree.getChildKeyRange(id, 0, icount - 1);

            for (int i = 0; i < icount; i++) {
                copyNode(manager2, ids2[i], false, id);
            }

        }

    }

    /**
     * Only the name and description slots 0 and 1 are copied; other data in the target category is
     * untouched.
     */
    private static void copyCategoryInfo(Category source, Category2 target)
    {
        target.name = source.getName();
        target.setDescription(0, source.getDescription(0));
        target.setDescription(1, source.getDescription(1));
    }

    /**
     * Copies display data from a source product. Position, orientation, tile rectangle and scene
     * are written as new objects built from the source values. fov, width, length, neutral,
     * highlight and shadow are set to the source's own values, including null.
     */
    private static void copyItemProperties(Product2 product, CategoryEntry entry)
    {
        entry.name = product.getName();

        entry.setDescription(0, product.getDescription(0));
        entry.setDescription(1, product.getDescription(1));

        Vector3f2 pos = (Vector3f2)product.getProperty("position");
        if (pos != null) entry.setProperty("position", new Vector3f2(pos.x, pos.y, pos.z));

        Vector4f orient = (Vector4f)product.getProperty("orientation");
        if (orient != null) entry.setProperty("orientation", new Vector4f(orient.x, orient.y, orient.z, orient.alpha));

        Object obj = product.getProperty("fov");
        entry.setProperty("fov", obj);

        Rectangle r1 = (Rectangle)product.getProperty("tile-data");
        if (r1 != null) entry.setProperty("tile-data", new Rectangle(r1.x, r1.y, r1.width, r1.height));

        entry.setProperty("width", product.getProperty("width"));
        entry.setProperty("length", product.getProperty("length"));

        entry.setProperty("neutral", product.getProperty("neutral"));
        entry.setProperty("highlight", product.getProperty("highlight"));
        entry.setProperty("shadow", product.getProperty("shadow"));

        // The scene is stored as a new GroupElement filled through copyFrom, not as the source's
        // scene object.
        GroupElement scene = (GroupElement)product.getProperty("scene");
        if (scene != null) {
            GroupElement emptyScene = new GroupElement();
            emptyScene.copyFrom(scene);

            entry.setProperty("scene", emptyScene);
        }

    }

    // add recommended/interior category if missing
    public final void ensureDefaultCategories()
    {
        // Only absent categories are attached, so repeated calls leave the tree unchanged; load
        // relies on this in its finally block.
        CategoryTree categories = catalog.catalogTree;
        Identifier root = categories.getRoot().getIdentifier();

        if (categories.getCategory(new Identifier("interior")) == null) {
            categories.attach(root, new Category2("interior"));
        }

        if (categories.getCategory(new Identifier("recommended")) == null) {
            categories.attach(root, new Category2("recommended"));
        }

    }

    /**
     * Removes the product with this id, detaches the category with this id, then removes each item
     * that was linked under it and is now orphaned. An item counts as orphaned when it has no
     * parent left, or only "recommended". Example: an item under this category and "recommended"
     * is deleted, while one also under another category is kept.
     */
    public final void removeCategory(Identifier id)
    {
        ComponentLookup products = catalog.getProductTree();
        CategoryTree categories = catalog.catalogTree;

        products.removeItem(id);

        // The child keys are read before detach so that the loop still has the category's former
        // items.
        Identifier ids[] = categories.getChildKeys(id);
        categories.detach(id);

        Identifier recommend = new Identifier("recommended");

        if (ids != null) {
            for (int i = 0; i < ids.length; ++i) {

                Identifier parents[] = categories.getParentKeys(ids[i]);
                // Both empty branches fall through to the removal below; any other set of parents
                // reaches continue and keeps the item.
                if (parents == null || parents.length == 0) {
                }
                else if (parents.length == 1 && parents[0].equals(recommend)) {
                }
                else continue;

                // item has no (more) parents, remove
                products.removeItem(ids[i]);
            }
        }

    }

    /**
     * Links target as a child key of the category whose id equals source's, first creating that
     * category under the root when it is absent.
     */
    public final void linkItem(Product2 source, Product2 target)
    {
        CategoryTree categories = catalog.catalogTree;

        Identifier id1 = source.getIdentifier();
        Category category = categories.getCategory(id1);

        if (category == null) {
            Category2 created = new Category2(id1.value);
            Identifier root = categories.getRoot().getIdentifier();
            categories.attach(root, created);
        }

        Identifier id2 = target.getIdentifier();
        categories.link(id1, id2);
    }

    /**
     * Unlinks item target from category id when that category exists, then removes target from the
     * product registry if it now has no parent, or only "recommended". Returns the registry's
     * removal result, and false whenever no removal was attempted.
     */
    public final boolean moveCategory(Identifier id, Identifier target)
    {
        boolean unlinked = false; // true if deleted/orphaned
        CategoryTree categories = catalog.catalogTree;

        Category category = categories.getCategory(id);
        if (category != null) {
            categories.unlink(id, target);
        }

        // check if item has more parents; otherwise remove
        Identifier recommend = new Identifier("recommended");
        Identifier parents[] = categories.getParentKeys(target);

        boolean remove = false;

        if (parents == null || parents.length == 0) {
            remove = true;
        }
        else if (parents.length == 1 && parents[0].equals(recommend)) {
            remove = true;
        }

        if (remove) {
            unlinked = catalog.productTree.removeItem(target);
        }

        return unlinked;
    }

    /**
     * Creates an entry, registers it and links it under "recommended". If linking fails the entry
     * is removed again and null is returned, so a non-null result is always both registered and
     * linked.
     */
    private CategoryEntry createItem(String name)
    {
        CategoryEntry entry = new CategoryEntry(name);
        catalog.getProductTree().addItem(entry);

        CategoryTree categories = catalog.getCatalogTree();
        Identifier recommend = new Identifier("recommended");
        boolean linked = categories.link(recommend, entry.key);
        if (!linked) {
            catalog.getProductTree().removeItem(entry.key);
            return null;
        }

        return entry;
    }

    /**
     * Unlike createItem, a failed link is only reported through the return value, and the product
     * stays registered.
     */
    public final boolean addRecommendedItem(Product2 product)
    {
        catalog.getProductTree().addItem(product);

        Identifier recommend = new Identifier("recommended");
        return catalog.getCatalogTree().link(recommend, product.getIdentifier());
    }

    /**
     * Gives target's category the same child items as source's category, creating target's
     * category under the root if needed; nothing happens when source has no category. With clone,
     * each item is first duplicated under a unique name, which also links it under "recommended",
     * and the duplicate is linked instead of the original.
     */
    public final void linkItems(Product2 source, Product2 target, boolean clone)
    {
        CategoryTree categories = catalog.catalogTree;
        ComponentLookup products = catalog.getProductTree();

        Identifier id1 = source.getIdentifier();
        Identifier id2 = target.getIdentifier();

        Category sourceCategory = categories.getCategory(id1);

        if (sourceCategory == null) return;

        Category targetCategory = categories.getCategory(id2);

        if (targetCategory == null) {
            Category2 created = new Category2(id2.value);
            Identifier root = categories.getRoot().getIdentifier();
            categories.attach(root, created);
        }

        Identifier ids[] = categories.getChildKeys(id1);

        if (ids != null) {

            for (int i = 0; i < ids.length; i++) {
                Identifier id = ids[i];

                if (clone) {
                    Product2 product = products.getItem(id);
                    // Example: cloning item "a" when "a" and "a1" already exist names the copy
                    // "a2".
                    String name = createUniqueItemName(id.value);

                    CategoryEntry entry = createItem(name);
                    copyItemData(product, entry);
                    id = entry.key;
                }

                categories.link(id2, id);
            }

        }

    }

    /**
     * Links each given item under category id1, creating the category under the root when absent.
     * With clone, a duplicate with a unique name is created, filled by copyItemData and linked in
     * place of the original.
     */
    public final void addItems(Product2 items[], Identifier id1, boolean clone)
    {
        CategoryTree categories = catalog.catalogTree;

        Category category = categories.getCategory(id1);

        if (category == null) {
            Category2 created = new Category2(id1.value);
            Identifier root = categories.getRoot().getIdentifier();
            categories.attach(root, created);
        }

        if (items != null) {

            for (int i = 0; i < items.length; i++) {
                Identifier id = items[i].getIdentifier();

                if (clone) {
                    Product2 product = items[i];
                    String name = createUniqueItemName(id.value);

                    CategoryEntry entry = createItem(name);
                    copyItemData(product, entry);
                    id = entry.key;
                }

                categories.link(id1, id);
            }

        }

    }

    /**
     * Copies what an item is built from: name, key, texture, pattern and dimensions, plus a new
     * Appearance2 filled by copyTo when a pattern object is present.
     */
    private static void copyItemData(Product2 product, CategoryEntry entry)
    {
        entry.name = product.getName();

        // a product of the price catalog is itself the item the recommended item is made of
        entry.setProperty("key", product.getProperty("key") != null ? product.getProperty("key") : product.getIdentifier().value);
        entry.setProperty("texture", product.getProperty("texture"));
        entry.setProperty("pattern", product.getProperty("pattern"));
        entry.setProperty("length", product.getProperty("length"));
        entry.setProperty("width", product.getProperty("width"));

        Object obj = null;
        if ((obj = product.getProperty("pattern-object")) != null && obj instanceof Appearance2) {
            Appearance2 original = (Appearance2)obj;
            Appearance2 app = new Appearance2();
            original.copyTo(app);
            entry.setProperty("pattern-object", app);
        }

    }

    /**
     * Returns the product's stored pattern object itself when it has one. Otherwise it builds a
     * new Appearance2 from the numeric "pattern" and the "key" properties. The number and key are
     * resolved to a pattern name and the definition is looked up; then every slot that
     * resolvePatternName filled with a non-null value gets one AlignableItem made from the key
     * product's texture. Without a definition the new appearance is returned unfilled.
     */
    public static Appearance2 createPattern(Product2 prod, PatternManager patterns, ComponentLookup products
            , TextureDatabase textures)
    {
        Object obj = null;
        Appearance2 pat = null;

        if ((obj = prod.getProperty("pattern-object")) != null && obj instanceof Appearance2) {
            pat = (Appearance2)obj;
        }
        else {
            pat = new Appearance2();

            Identifier id = new Identifier((String)prod.getProperty("key"));

            // get pattern
            int patid = -1;

            // A missing or non-numeric value makes parseInt throw NumberFormatException, which is
            // swallowed; patid stays -1 and the pattern lookup is skipped.
            String pname = (String)prod.getProperty("pattern");

            try {
                patid = Integer.parseInt(pname);
            }
            catch (NumberFormatException ex) {
            }

            ArrayList ilist = new ArrayList();
            Pattern definition = null;

            if (patid != -1) {
                // resolvePatternName also fills ilist, and its size sets how many slots are
                // assigned below.
                String patname = PatternInstaller.resolvePatternName(patid, id.value, ilist);

                if (patname != null) {
                    definition = patterns.findPattern(patname);
                }

            }

            if (definition != null) {

                pat.setPattern(definition);
                Product2 keyProduct = products.getItem(id);

                Texture txt = null;
                AlignableItem item = null;

                // When the key product or its texture is missing, item stays null and every slot
                // ends up null.
                if (keyProduct != null) {
                    String tname;
                    if ((tname = (String)keyProduct.getProperty("texture")) != null) {
                        txt = textures.getTexture(tname);
                    }
                    if (txt != null) {
                        item = new AlignableItem(keyProduct, txt, textures);
                    }

                }

                for (int i = 0; i < ilist.size(); i++) {
                    if (ilist.get(i) != null) {
                        // All non-null slots share the same AlignableItem instance.
                        pat.setItem(i, item);
                    }
                    else pat.setItem(i, null);
                }

            }

        }

        return pat;
    }

    /**
     * Writes a pattern back into the product's properties, mirroring createPattern's fallback
     * path. "key" takes the first slot's key, "pattern" takes the definition's index, and
     * "pattern-object" takes the appearance itself. Example: with no first item and an index
     * lookup that returns -1, key becomes "-1" and pattern becomes "3".
     */
    public static void storePattern(Product2 prod, Appearance2 pat)
    {
        String key = "-1";
        int pnum = -1;

        InstallableItem item;
        if (pat.getItemCount() > 0 && (item = pat.getItem(0)) != null
                && item.getKey() != null) {
            key = item.getKey();
        }

        Pattern definition;

        if ((definition = pat.pattern) != null) {
            pnum = PatternInstaller.indexOfPattern(definition.key);
        }

        prod.setProperty("key", key);
        if (pnum == -1) pnum = 3;

        prod.setProperty("pattern", Integer.toString(pnum));

        prod.setProperty("pattern-object", pat);

    }

    /**
     * Returns the first item under "recommended" that cannot be resolved against textures, or null
     * when every item resolves or the category is absent. An item with a pattern object is missing
     * when its pattern is null, a slot is null, or a slot's key is not found. An item without one
     * is missing when its "key" is empty or not found.
     */
    public final Product2 findMissingItem(ComponentLookup textures)
    {
        CategoryTree categories = catalog.getCatalogTree();
        ComponentLookup products = catalog.getProductTree();

        Identifier ids[] = categories.getChildKeys(new Identifier("recommended"));
        if (ids == null) return null;

        Product2 missing = null;
        int i = 0;

        // The missing == null condition ends the scan at the first hit.
        while (i < ids.length && missing == null) {
            Product2 product = products.getItem(ids[i]);
            Object obj = null;

            // check if missing
            if ((obj = product.getProperty("pattern-object")) != null && obj instanceof Appearance2) {
                Appearance2 appearance = (Appearance2)obj;

                if (appearance.pattern == null) {
                    missing = product;
                }
                else {
                    for (int j = 0; j < appearance.getItemCount() && missing == null; j++) {
                        InstallableItem item = appearance.getItem(j);
                        if (item == null) {
                            missing = product;
                        }
                        else {
                            Identifier id1 = new Identifier(item.getKey());

                            Product2 tex = textures.getItem(id1);

                            if (tex == null) {
                                missing = product;
                            }
                        }
                    }

                }

            }
            else {
                String key = (String)product.getProperty("key");

                if (key == null || key.length() == 0) {
                    missing = product;
                }
                else {
                    Identifier id1 = new Identifier(key);
                    Product2 tex = textures.getItem(id1);

                    if (tex == null) {
                        missing = product;
                    }
                }

            }

            i += 1;
        }

        return missing;
    }

    /**
     * Collects every item under "recommended" whose "key" property is empty or not found in
     * textures. Unlike findMissingItem, it checks only "key" and not the pattern object's slots,
     * and it returns an empty list rather than null when the category is absent.
     */
    public final List listMissingItems(ComponentLookup textures)
    {
        ArrayList missing = new ArrayList();

        CategoryTree categories = catalog.getCatalogTree();
        ComponentLookup products = catalog.getProductTree();

        Identifier ids[] = categories.getChildKeys(new Identifier("recommended"));
        if (ids == null) return missing;

        int i = 0;

        while (i < ids.length) {

            Product2 product = products.getItem(ids[i]);
            String key = (String)product.getProperty("key");

            if (key == null || key.length() == 0) {
                missing.add(product);
            }
            else {
                Identifier id1 = new Identifier(key);
                Product2 tex = textures.getItem(id1);

                if (tex == null) {
                    missing.add(product);
                }
            }

            i += 1;
        }

        return missing;
    }

    /**
     * Returns name if no category has it; otherwise it appends the smallest free counter from 1
     * upward. The counter is always appended to the original name, so "c" with "c" and "c1" taken
     * yields "c2". For a null or empty name the root is assigned to existing only so the loop
     * runs, which gives "1", "2" and so on.
     */
    public final String createUniqueCategoryName(String name)
    {
        CategoryTree categories = catalog.getCatalogTree();

        String newname = name;
        Category existing;

        if (name != null && newname.length() > 0) {
            existing = categories.getCategory(new Identifier(newname));
        }
        else existing = categories.getRoot();

        int counter = 1;

        while (existing != null) {
            newname = name != null ? (name + counter) : Integer.toString(counter);
            existing = categories.getCategory(new Identifier(newname));
            counter += 1;
        }

        return newname;
    }

    /**
     * Same search as createUniqueCategoryName, but against the product registry. For a null or
     * empty name a new CategoryEntry is assigned to existing only so the loop runs, which makes
     * "1" the first candidate.
     */
    public final String createUniqueItemName(String name)
    {
        ComponentLookup products = catalog.getProductTree();

        String newname = name;
        Product2 existing;

        if (name != null && newname.length() > 0) {
            existing = products.getItem(new Identifier(newname));
        }
        else {
            existing = new CategoryEntry();
        }

        int counter = 1;

        while (existing != null) {
            newname = name != null ? (name + counter) : Integer.toString(counter);
            existing = products.getItem(new Identifier(newname));
            counter += 1;
        }

        return newname;
    }

    /**
     * Lists the subcategories of "interior" as Category objects; applyNames renames these after
     * the products.
     */
    private List listInteriorItems()
    {
        List list = new ArrayList();

        Identifier interior = new Identifier("interior");
        CategoryTree categories = catalog.catalogTree;
        int icount = categories.countChildren(interior);

        if (icount > 0) {
            Identifier ids[] = categories.getChildKeyRange(interior, 0, icount - 1);

            for (int i = 0; i < icount; i++) {
                Category item = categories.getCategory(ids[i]);
                list.add(item);
            }
        }

        return list;
    }

    /**
     * Delegates to ItemHierarchy with the "interior" key.
     */
    public final List getInteriors()
    {
        ItemHierarchy hierarchy = new ItemHierarchy(catalog);
        List interiors = hierarchy.findDependentItems(new Identifier("interior"));
        return interiors;
    }

    /**
     * Wraps the single key in a list for ItemLookup.findItems; copyNode copies the resulting items
     * alongside the item itself.
     */
    public final List collectRelated(Identifier key)
    {
        ArrayList ids = new ArrayList();
        ids.add(key);

        ItemLookup lookup = new ItemLookup(catalog);
        List items = lookup.findItems(ids);

        return items;
    }

    /**
     * Returns the products whose category has ckey linked beneath it, found through ckey's parent
     * keys. Parents with no product of the same id are skipped, and a key without parents yields
     * an empty list.
     */
    public final List getItems(Identifier ckey)
    {
        ArrayList items = new ArrayList();

        CategoryTree categories = catalog.getCatalogTree();
        ComponentLookup products = catalog.getProductTree();

        // determine items linking to this key
        Identifier keys[] = categories.getParentKeys(ckey);

        if (keys != null) {
            for (int i = 0; i < keys.length; i++) {
                Product2 product = products.getItem(keys[i]); // key points to item
                if (product != null) items.add(product);
            }
        }

        return items;
    }


}

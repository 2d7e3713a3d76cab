package com.belretra.parkettstudio.ui;

import com.belretra.assortment.TextureDatabase;
import com.belretra.parkettstudio.ParkettstudioClient;
import com.belretra.util.AppFolders;
import com.belretra.util.ApplicationConfig;

import esign.Appearance2;
import esign.CatalogManager;
import esign.Category;
import esign.CategoryTree;
import esign.ComponentLookup;
import esign.ContainerNode;
import esign.DiagramShape;
import esign.GroupElement;
import esign.Identifier;
import esign.ImageCompositor;
import esign.InteriorManager;
import esign.ItemGroup;
import esign.ParquetModel;
import esign.PatternConverter;
import esign.PatternManager;
import esign.PatternInstaller;
import esign.Product2;
import esign.ProductItem;
import esign.ProgressMonitor;
import esign.ProgressTracker;
import esign.RenderProject;
import esign.Settings;
import esign.TextureData;
import esign.Vector3f2;
import esign.Vector4f;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * The photo gallery: shows an interior (a room photo with the floor shapes
 * drawn on it) with the parquet chosen in the catalogue tree laid on the
 * selected floor shapes. Rendered images are cached in
 * <code>&lt;appdata&gt;/cache/&lt;interior&gt;/&lt;render name&gt;.jpg</code>,
 * the laying (element order) beside them as <code>.xml</code>.
 */
public class Gallery extends JPanel {

    public static Logger log = Logger.getLogger("com.belretra.parkettstudio.ui.Gallery");

    public ParkettstudioClient client;
    public InteriorManager interiorManager;
    public PatternManager patterns = PatternInstaller.instance;
    /** the interior shown */
    public Product2 document;
    public JComboBox interiorList = new JComboBox();
    public ImagePanel imagePanel = new ImagePanel();
    /** the user's own photo, created by {@link BrowseImageAction} */
    public ImagePanel imageView;
    public JTabbedPane tabbedPane = new JTabbedPane();
    public JSplitPane splitPane;
    public BusyIndicator busyIndicator = new BusyIndicator();
    public CatalogTree catalogTree = new CatalogTree();
    public CatalogTreeModel treeModel;
    public PhotoRenderer renderer = new PhotoRenderer();
    public List items = new ArrayList();
    public Map itemsByShape = new HashMap();
    public int itemCount = 1;

    public Gallery(ParkettstudioClient client) {
        super(new BorderLayout());
        this.client = client;
        imagePanel.addMouseListener(getMouseListener());
        JScrollPane scroll = new JScrollPane(imagePanel);
        scroll.setBorder(BorderFactory.createEmptyBorder());
        tabbedPane.addTab(getString("Gallery.renderedImage"), scroll);
        JPanel right = new JPanel(new BorderLayout());
        right.add(interiorList, BorderLayout.NORTH);
        right.add(new JScrollPane(catalogTree), BorderLayout.CENTER);
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tabbedPane, right);
        // All extra width goes to the image side.
        splitPane.setResizeWeight(1);
        add(splitPane, BorderLayout.CENTER);
        interiorList.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (interiorList.getSelectedItem() != null) {
                    setDocument(((InteriorEntry) interiorList.getSelectedItem()).interior);
                }
            }
        });
        catalogTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                Object node = catalogTree.getLastSelectedPathComponent();
                // Only product nodes lay parquet; selecting a category does nothing.
                if (node != null && ((CatalogNode) node).getUserObject() instanceof Product2) {
                    layItem((Product2) ((CatalogNode) node).getUserObject());
                }
            }
        });
    }

    public static String getString(String key) {
        return ApplicationConfig.getLocalizedString(key);
    }

    /** Deletes the cached renderings. */
    public static void clearCache() throws IOException {
        delete(new File(AppFolders.resolvePath(35, "cache")));
    }

    /**
     * Children are deleted first, so each folder is empty when it is deleted. listFiles gives null
     * for a plain or missing file, and a missing file is no error.
     */
    private static void delete(File file) throws IOException {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        if (file.exists() && !file.delete()) {
            throw new IOException("Can't delete " + file);
        }
    }

    /** @return the laying (element order) file of a cached rendering */
    public static File getRenderFile(File installationFile) {
        String name = installationFile.getName();
        // The name must contain a '.', or substring throws. Names from getInstallationFile always
        // end in ".jpg", so "render1a2b.jpg" gives "render1a2b.xml" in the same folder.
        return new File(installationFile.getParentFile(), name.substring(0, name.lastIndexOf('.')) + ".xml");
    }

    /** @return the cached rendering of the current interior and laying */
    public final File getInstallationFile() {
        if (document == null) {
            return null;
        }
        // The file is cache/<interior identifier>/<render name>.jpg, and null while no interior is
        // shown.
        return new File(AppFolders.resolvePath(35, "cache"), document.getIdentifier().value + File.separator + getRenderName() + ".jpg");
    }

    /** @return a name for the laying: the items laid on the active shapes */
    public final String getRenderName() {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            ShapeItem item = (ShapeItem) items.get(i);
            // Inactive or unlaid shapes count as "-", so laying a product on an inactive shape
            // does not change the name.
            buf.append(item.isActive() && item.product != null ? item.product.value : "-").append(';');
        }
        // The same products on the same active shapes, in the same item order, give the same name
        // and so the same cache file. The text hashed for two items, the first laid with "A" and
        // the second inactive, is "A;-;".
        return "render" + Integer.toHexString(buf.toString().hashCode());
    }

    /** @return the parquet models of the shapes, in the order of the element order file */
    public final List getXStream() {
        List models = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            models.add(((ShapeItem) items.get(i)).model);
        }
        return models;
    }

    public final void loadInto(InteriorManager manager) {
        // the patterns of the recommended items: the catalogue's products laid in the client's patterns
        manager.converter = new PatternConverter(CatalogManager.getInstance(), TextureDatabase.getInstance(), patterns, null, null);
        try {
            manager.load();
        } catch (Exception e) {
            log.log(Level.SEVERE, "Can't load the interiors", e);
        }
    }

    /** Loads the interiors and the catalogue anew and shows the first interior. */
    public final void reloadInteriors() {
        interiorManager = new InteriorManager();
        loadInto(interiorManager);
        treeModel = new CatalogTreeModel(interiorManager.catalog.getCatalogTree(), interiorManager.catalog.getProductTree());
        catalogTree.setModel(treeModel);
        interiorList.removeAllItems();
        // Adding the first entry to the emptied combo box selects it and fires its action
        // listener, which shows that interior.
        for (Iterator i = interiorManager.getInteriors().iterator(); i.hasNext();) {
            interiorList.addItem(new InteriorEntry((Product2) i.next()));
        }
    }

    /** Shows an interior: its photo, camera and floor shapes. */
    public final void setDocument(Product2 interior) {
        document = interior;
        // Items are cleared before the photo is read, so an interior without a readable photo
        // shows no image and has no shapes.
        items.clear();
        itemsByShape.clear();
        BufferedImage photo = null;
        String path = (String) interior.getProperty("image");
        try {
            photo = path == null ? null : ImageIO.read(new File(interiorManager.galleryPath, path));
        } catch (IOException e) {
            log.log(Level.SEVERE, "Can't read the photo " + path, e);
        }
        if (photo == null) {
            showImage(null);
            return;
        }
        renderer.setImage(photo);
        renderer.position = (Vector3f2) interior.getProperty("position");
        renderer.orientation = (Vector4f) interior.getProperty("orientation");
        renderer.render(renderer.position, renderer.orientation);
        // The field of view is optional. It is parsed from its text, so both numbers and strings
        // work.
        if (interior.getProperty("fov") != null) {
            renderer.setFieldOfView(Double.parseDouble(interior.getProperty("fov").toString()));
        }
        renderer.setClipBounds((Rectangle) interior.getProperty("tile-data"));
        renderer.setParameters(toDouble(interior.getProperty("neutral")), toDouble(interior.getProperty("highlight")),
                toDouble(interior.getProperty("shadow")));
        GroupElement scene = (GroupElement) interior.getProperty("scene");
        if (scene != null) {
            addItems(scene);
        }
        // itemCount stays at least 1, even for an interior without shapes.
        itemCount = Math.max(1, items.size());
        refresh();
    }

    private static Double toDouble(Object value) {
        return value == null ? null : Double.valueOf(value.toString());
    }

    /**
     * Depth first, with each shape followed by its own children. This order is the item order that
     * getRenderName and getXStream depend on. Every child must be a DiagramShape, or the cast
     * throws.
     */
    private void addItems(ContainerNode parent) {
        for (Iterator i = parent.children.iterator(); i.hasNext();) {
            DiagramShape shape = (DiagramShape) i.next();
            ShapeItem item = new ShapeItem(shape);
            items.add(item);
            itemsByShape.put(shape, item);
            addItems(shape);
        }
    }

    /** Lays the product on the selected shapes (all shapes if none is selected) and renders. */
    public final void layItem(Product2 product) {
        Appearance2 pattern = InteriorManager.createPattern(product, patterns, interiorManager.catalog.getProductTree(),
                TextureDatabase.getInstance());
        // One group with one pattern is shared by all the selected shapes.
        ItemGroup stack = new ItemGroup();
        Settings settings = new Settings();
        stack.addPrimaryItem(settings);
        settings.primary = pattern;
        for (Iterator i = getSelectedItems().iterator(); i.hasNext();) {
            ShapeItem item = (ShapeItem) i.next();
            // Recording the product changes the render name, so the following refresh looks for a
            // different cache file.
            item.product = product.getIdentifier();
            item.model.accepts(stack);
        }
        refresh();
    }

    private List getSelectedItems() {
        List selected = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            if (((ShapeItem) items.get(i)).selected) {
                selected.add(items.get(i));
            }
        }
        // With nothing selected, the live items list itself is returned, so callers must not
        // modify it.
        return selected.isEmpty() ? items : selected;
    }

    /** @return the items laid on the selected shapes that belong to the category */
    public final Identifier[] getSelected(Category category) {
        List ids = new ArrayList();
        for (Iterator i = getSelectedItems().iterator(); i.hasNext();) {
            ShapeItem item = (ShapeItem) i.next();
            // Each product is listed once, in the order first met.
            if (item.product != null && !ids.contains(item.product)
                    && contains(interiorManager.catalog.getCatalogTree(), category.getIdentifier(), item.product)) {
                ids.add(item.product);
            }
        }
        return (Identifier[]) ids.toArray(new Identifier[ids.size()]);
    }

    /**
     * True if the item is a product key of the category or of any subcategory beneath it, at any
     * depth.
     */
    private static boolean contains(CategoryTree tree, Identifier category, Identifier item) {
        Identifier[] keys = tree.getChildKeys(category);
        for (int i = 0; keys != null && i < keys.length; i++) {
            if (keys[i].equals(item)) {
                return true;
            }
        }
        int n = tree.countChildren(category);
        // The guard keeps an empty category from asking for the range 0 to -1. Three children give
        // the range 0 to 2.
        Identifier[] children = n > 0 ? tree.getChildKeyRange(category, 0, n - 1) : new Identifier[0];
        for (int i = 0; i < children.length; i++) {
            if (contains(tree, children[i], item)) {
                return true;
            }
        }
        return false;
    }

    /** Shows the cached rendering of the laying, or renders it in the background. */
    public final void refresh() {
        File cacheFile = getInstallationFile();
        if (cacheFile == null) {
            return;
        }
        // A cached image that can't be read falls through to a fresh render.
        if (cacheFile.exists()) {
            try {
                showImage(ImageIO.read(cacheFile));
                return;
            } catch (IOException e) {
                log.log(Level.WARNING, "Can't read " + cacheFile, e);
            }
        }
        render(null);
    }

    /** Lays the floor anew and renders it. */
    public final void refreshInstallation() {
        for (int i = 0; i < items.size(); i++) {
            ((ShapeItem) items.get(i)).model.clear();
        }
        refresh();
    }

    /** Renders the laying in the background: the image, or with a target its RenderMan scene. */
    public final void render(RenderTarget target) {
        busyIndicator.setBusy(true);
        File cacheFile = getInstallationFile();
        // Only a plain image render gets the cache file. A job with a target gets null in its
        // place.
        new Thread(new GalleryClosure4(this, client.createProgressBarMonitor(false), getRenderFile(cacheFile), target,
                target == null ? cacheFile : null), "Gallery render").start();
    }

    public final void showImage(BufferedImage image) {
        imagePanel.image = image;
        imagePanel.revalidate();
        imagePanel.repaint();
        // The wait cursor is cleared here for every image, including null.
        busyIndicator.setBusy(false);
    }

    public final BufferedImage getImage() {
        return imagePanel.image;
    }

    public final void clearImageCache() {
        renderer.clearCache();
        try {
            clearCache();
        } catch (IOException e) {
            log.log(Level.WARNING, "Can't clear the image cache", e);
        }
    }

    public final void saveImageAs() {
        JFileChooser chooser = new JFileChooser(ApplicationConfig.getProperty("LastVisitedMRU.Gallery"));
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        // The file is written as PNG only for names ending in ".png". ".jpg" and ".jpeg" names are
        // kept, and any other name gets ".jpg" appended: "room.gif" is written as JPEG to
        // "room.gif.jpg".
        String format = file.getName().toLowerCase().endsWith(".png") ? "png" : "jpg";
        if (!file.getName().toLowerCase().endsWith("." + format) && !file.getName().toLowerCase().endsWith(".jpeg")) {
            file = new File(file.getPath() + ".jpg");
        }
        // The folder is remembered as the start of the next save dialog.
        ApplicationConfig.setProperty("LastVisitedMRU.Gallery", file.getParent());
        try {
            ImageIO.write(getImage(), format, file);
        } catch (IOException e) {
            log.log(Level.SEVERE, "Can't save " + file, e);
        }
    }

    /** @return the listener that selects the floor shape under a click (Ctrl adds to the selection) */
    public final MouseListener getMouseListener() {
        return new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A click off the floor, or on no shape, clears the selection unless Ctrl is held.
                // With Ctrl, earlier selections stay and the hit shape is added.
                double[] p = renderer.toFloor(e.getX(), e.getY());
                for (int i = 0; i < items.size(); i++) {
                    ShapeItem item = (ShapeItem) items.get(i);
                    boolean hit = p != null && item.contains(p[0], p[1]);
                    item.selected = hit || (e.isControlDown() && item.selected);
                }
            }
        };
    }

    /** Pre-order enumeration of the nodes of a tree model. */
    public final Enumeration preorder(Object root) {
        return new TreePreorderEnumeration(this, treeModel, root);
    }

    /** A floor shape of the photo with the parquet model laid on it. */
    public final class ShapeItem {
        public DiagramShape shape;
        public ParquetModel model = new ParquetModel();
        /** the product laid */
        public Identifier product;
        public boolean active, selected;

        public ShapeItem(DiagramShape shape) {
            this.shape = shape;
            active = shape.opaque;
            // The model's area is the shape's own outline object, not a copy made here.
            model.area = shape.transform;
        }

        /** @return whether the shape has its own laying; an inactive one is laid with its parent */
        public final boolean isActive() {
            return active;
        }

        public final boolean contains(double x, double y) {
            // Even-odd winding makes inner loops holes in the outer one. Each loop starts a new
            // subpath, and contains treats open subpaths as closed.
            Path2D.Double path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
            double[][][] loops = shape.transform.toArrays();
            for (int i = 0; i < loops.length; i++) {
                for (int j = 0; j < loops[i].length; j++) {
                    if (j == 0) path.moveTo(loops[i][j][0], loops[i][j][1]);
                    else path.lineTo(loops[i][j][0], loops[i][j][1]);
                }
            }
            return path.contains(x, y);
        }
    }

    /** A job with a progress monitor. */
    public abstract class MonitoredTask implements Runnable {
        public ProgressMonitor monitor;

        public MonitoredTask(ProgressMonitor monitor) {
            this.monitor = monitor;
        }
    }

    /** Receives the RenderMan scene of a render job. */
    public interface RenderTarget {
        RenderProject getProject();

        boolean getLightPasses();

        void setResult(Object result);
    }

    /** Composes the parquet of the active shapes over the photo. */
    public final class PhotoRenderer extends ImageCompositor {
        public ProgressTracker progressTracker;
        public Vector3f2 position;
        public Vector4f orientation;

        /** @return the composed image, null if the job was canceled */
        public final BufferedImage render() {
            List data = new ArrayList();
            for (int i = 0; i < items.size(); i++) {
                ParquetModel model = ((ShapeItem) items.get(i)).model;
                TextureData textures = model.getTextures();
                // Models with no texture points are left out of the render.
                if (textures != null && textures.points.length > 0) {
                    data.add(new TextureData(textures.points, textures.textureNames, textures.barTextureIndex,
                            model.area.toArrays()));
                }
            }
            resize(image.getWidth(), image.getHeight());
            renderer.progressMonitor = progressTracker;
            BufferedImage back = renderer.renderShapes((TextureData[]) data.toArray(new TextureData[data.size()]));
            // A canceled job returns before compositing and creates no output image.
            if (progressTracker != null && progressTracker.isCanceled()) {
                return null;
            }
            // The output has no alpha channel, so it can be written as JPEG.
            BufferedImage out = new BufferedImage(back.getWidth(), back.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
            composite(image, back, out);
            return out;
        }

        /** @return the photo as it is */
        public final BufferedImage renderFallback() {
            return image;
        }

        public final void clearCache() {
            if (renderer != null) {
                renderer.clearCache();
            }
        }

        /** @return the floor point (x, z) seen at the image point, null if none */
        public final double[] toFloor(int x, int y) {
            // There is no floor point without a photo or a camera position.
            if (image == null || position == null) {
                return null;
            }
            return toFloor(x, y, image.getWidth(), image.getHeight(), renderer.fieldOfView, position, orientation);
        }
    }

    /** The image shown, at its size. */
    public static class ImagePanel extends JPanel {
        public BufferedImage image;

        public Dimension getPreferredSize() {
            // The preferred size is the image size, which lets the scroll pane scroll over large
            // photos.
            return image != null ? new Dimension(image.getWidth(), image.getHeight()) : super.getPreferredSize();
        }

        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (image != null) {
                g.drawImage(image, 0, 0, null);
            }
        }
    }

    /** Shows the wait cursor while the gallery is busy. */
    public final class BusyIndicator {
        public final void setBusy(boolean busy) {
            setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
        }
    }

    /** The catalogue tree; its nodes are {@link CatalogNode}s. */
    public static final class CatalogTree extends JTree {
        public CatalogTree() {
            // This empty placeholder model stays until reloadInteriors sets the catalogue model.
            super(new DefaultTreeModel(new DefaultMutableTreeNode()));
        }

        public final void expandTree() {
            // getRowCount grows as rows expand, so the loop also reaches the rows it uncovers and
            // expands the whole tree.
            for (int i = 0; i < getRowCount(); i++) {
                expandRow(i);
            }
        }
    }

    /** A category or product of the catalogue tree. */
    public static final class CatalogNode extends DefaultMutableTreeNode implements ProductItem {
        public CatalogNode(Object item) {
            super(item);
        }

        /**
         * A product node takes the category of its parent, which must be a category node.
         */
        public final Category getCategory() {
            return (Category) (getUserObject() instanceof Category ? getUserObject()
                    : ((CatalogNode) getParent()).getUserObject());
        }

        public final String toString() {
            esign.Catalog item = (esign.Catalog) getUserObject();
            // the default categories (interior, recommended) have no name: their text is the key's
            return item.getName() != null ? item.getName()
                    : ApplicationConfig.getLocalizedString(item.getIdentifier().value, true);
        }
    }

    /** The categories and products of a catalogue. */
    public final class CatalogTreeModel extends DefaultTreeModel {
        public CatalogTreeModel(CategoryTree categories, ComponentLookup products) {
            // createNode is an instance method and can't run inside the super call, so the root is
            // set afterwards.
            super(null);
            setRoot(createNode(categories, products, categories.getRoot()));
        }

        private CatalogNode createNode(CategoryTree categories, ComponentLookup products, Category category) {
            CatalogNode node = new CatalogNode(category);
            Identifier id = category.getIdentifier();
            int n = categories.countChildren(id);
            // Subcategories are added first, then the products. Keys with no product in the lookup
            // are skipped.
            Identifier[] children = n > 0 ? categories.getChildKeyRange(id, 0, n - 1) : new Identifier[0];
            for (int i = 0; i < children.length; i++) {
                node.add(createNode(categories, products, categories.getCategory(children[i])));
            }
            Identifier[] keys = categories.getChildKeys(id);
            for (int i = 0; keys != null && i < keys.length; i++) {
                Product2 product = products.getItem(keys[i]);
                if (product != null) {
                    node.add(new CatalogNode(product));
                }
            }
            return node;
        }

        /** @return the path of the first node of the product, null if it is not in the tree */
        public final Object[] getPathTo(Product2 product) {
            // A product may sit under several categories. Pre-order returns the first one in tree
            // order.
            for (Enumeration e = preorder(getRoot()); e.hasMoreElements();) {
                CatalogNode node = (CatalogNode) e.nextElement();
                if (node.getUserObject() instanceof Product2
                        && ((Product2) node.getUserObject()).getIdentifier().equals(product.getIdentifier())) {
                    return getPathToRoot(node);
                }
            }
            return null;
        }
    }

    private static final class InteriorEntry {
        public Product2 interior;

        InteriorEntry(Product2 interior) {
            this.interior = interior;
        }

        public String toString() {
            return interior.getName();
        }
    }
}

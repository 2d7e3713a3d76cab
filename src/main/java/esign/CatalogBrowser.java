/*
 * Shows a catalog as a split pane, with a category tree on the left and a two-column item table on
 * the right. Selecting a tree node, or a combo entry through setQueryNode, looks up that
 * category's products through ItemLookup and passes them to setItems. setItems rebuilds the second
 * column as either a checkbox column or a quantity column, sizes the first column and loads the
 * rows. Entered values are kept in the table model by product identifier, so they survive
 * switching categories. Until setBaseCategory runs, the tree holds only a placeholder root, and
 * setBaseCategory also refills the optional combo model.
 */
package esign;

import com.belretra.util.ApplicationConfig;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.math.BigDecimal;
import java.text.Collator;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.NumberFormatter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class CatalogBrowser
  implements TreeSelectionListener
{
  /**
   * Used here only to report a failed hierarchy build in setBaseCategory.
   */
  private static Logger          log      = Logger.getLogger("com.belretra.parkettstudio.ui.AccessoryProductItemSelection");

  /**
   * The catalog we are displaying.
   */
  public CatalogManager          catalog;
  
  /**
   * The item selector engine.
   */
  public ItemLookup              itemLookup;
  
  /**
   * The base Category from which the category tree is created. The
   * category tree contains all children of the base Category.
   */
  public Identifier              baseCategory;
  
  /**
   * The selected Category (corresponding to node in the category tree). May
   * be null if no Category is currently selected.
   */
  public Identifier              selectedCategory;
  
  /**
   * List of static query roots to display.
   */
  public ArrayList staticQueries   = new ArrayList();
  
  /**
   * The component for the UI.
   */
  public JComponent              ui;
  
  /**
   * The tree used to display the product hierarchy.
   */
  public JTree                   tree;
  public DefaultTreeModel        treeModel;
  public DefaultTreeSelectionModel selectionModel;
  
  /**
   * The combo box used to display query options.
   */
  public JComboBox               queryCombo;
  public ItemListModel           comboModel;
  /**
   * Treats the chosen combo entry as a query; the cast assumes the combo's model holds
   * CategoryNode entries, as ItemListModel does.
   */
  public ActionListener          comboListener  = new ActionListener ()
                                                 {
                                                    public final void actionPerformed (ActionEvent event)
                                                    {
                                                      CategoryNode item = (CategoryNode) queryCombo.getSelectedItem ();
                                                      setQueryNode (item);
                                                    }
                                                 };
  
  /**
   * The table used to display the items of the selected category.
   */
  public JTable                  table;
  public TableModel              tableModel;
  public DefaultTableColumnModel columnModel;

  /**
   * Creates a new browser for the given catalog.
   * 
   * @param catalog The catalog to display.
   */
  public CatalogBrowser (CatalogManager catalog)
  {
    this.catalog = catalog;
    // A placeholder root keeps the tree model non-null until setBaseCategory replaces it with the
    // real hierarchy.
    this.treeModel = new DefaultTreeModel (new CategoryNode (new Category2()));
    this.selectionModel = new DefaultTreeSelectionModel ();
    // Single selection lets valueChanged read one path and show one category at a time.
    selectionModel.setSelectionMode (TreeSelectionModel.SINGLE_TREE_SELECTION);
    this.tableModel = createTableModel ();
    this.columnModel = new DefaultTableColumnModel ();
    // Columns must exist before buildUi, which hands this column model to the JTable instead of
    // letting the table derive columns from the model.
    initColumns();
    this.itemLookup = new ItemLookup (catalog);
  }

  /**
   * Factory for the table model; setItems fills rows only when the result is an ItemTableModel, so
   * any other model disables item display.
   */
  public TableModel createTableModel ()
  {
    return new ItemTableModel ();
  }

  /**
   * Column 0 returns the Product2 row object itself and column 1 the user's entry for it. Entries
   * are stored in values keyed by the identifier string rather than by row index, so replacing
   * rows with another category keeps them, and they reappear when the product is shown again.
   * Entries are Booleans in check mode and BigDecimal quantities otherwise.
   */
  final class ItemTableModel extends AbstractTableModel
  {
    public final BigDecimal ZERO          = new BigDecimal ("0");
    public List             rows          = new ArrayList ();
    public HashMap          values        = new HashMap ();
    /**
     * Set by each setRows call; decides whether a missing entry reads as FALSE or ZERO and how
     * setValueAt stores input.
     */
    public boolean          checkMode     = false;
    
    /**
     * Keeps the caller's list object itself as the row source, then fires a full data change so
     * the table re-reads every row.
     */
    public final void setRows (List rows, boolean checkMode)
    {
      this.rows = rows;
      this.checkMode = checkMode;
      fireTableDataChanged();
    }
    
    public final int getColumnCount ()
    {
      return 2;
    }
   
    public final int getRowCount ()
    {
      return rows.size();
    }
   
    public final Object getValueAt (int row, int column)
    {
      if (column == 0) {
        return rows.get (row);
      } else {
        Product2 prod = (Product2) rows.get (row);
        Object o = values.get (prod.getIdentifier().value);
        // Absent entries read as the neutral value for the mode, so renderers never receive null
        // from this model.
        if (o == null)
          o = checkMode ? (Object) Boolean.FALSE : (Object) ZERO;
        return o;
      }
    }
    
    public final boolean isCellEditable (int row, int column)
    {
      if (column == 0)
        return false;
      else
        return true;
    }
    
    public final void setValueAt (Object value, int row, int column)
    {
      Product2 prod = (Product2) rows.get (row);
      String id = prod.getIdentifier().value;
      // Neutral input is removed instead of stored, so the map only holds real entries: null,
      // FALSE in check mode, or a value whose text is exactly "0" in quantity mode.
      if (value == null) {
        values.remove (id);
      } else {
        String vstr = value.toString ();
        if ((checkMode && Boolean.FALSE.equals (value))
            || (!checkMode && "0".equals (vstr))) {
          values.remove (id);
        } else {
          // Quantities are normalized to BigDecimal by parsing their text, which keeps the
          // quantity renderer's cast valid; text that is not a decimal number throws
          // NumberFormatException.
          if (! checkMode)
            value = new BigDecimal (vstr);
          values.put (id, value);
        }
      }
      fireTableCellUpdated (row, column);
    }
  }
  
  /**
   * Column 1's header, renderer and editor stay unset here because they depend on the mode;
   * configureColumns sets them each time items are shown.
   */
  public void initColumns()
  {
    TableColumn column = new TableColumn (0);
    column.setHeaderValue (getString ("AccessoryProductItemSelection.item"));
    column.setCellRenderer (new ItemCellRenderer ());
    columnModel.addColumn (column);
    
    column = new TableColumn (1);
    columnModel.addColumn (column);
  }
  
  /**
   * Replaces column 1's header, renderer and editor on every call. A category flagged calcQuantity
   * gets checkboxes and any other gets quantity fields; each call builds new renderer and editor
   * objects.
   */
  public final void configureColumns (boolean calcMode)
  {
    TableColumn column = columnModel.getColumn (1);
    if (calcMode) {
      column.setHeaderValue (getString ("AccessoryProductItemSelection.use"));
      column.setCellRenderer (new CheckBoxRenderer ());
      column.setCellEditor (new CheckBoxCellEditor (this));
    } else {
      column.setHeaderValue (getString ("AccessoryProductItemSelection.quantity"));

      // create the renderer
      TableCellRenderer r = new TableCellRenderer ()
      {
        // Seven columns wide, the length of "1234" plus three.
        public JTextField     textField = new JTextField ("1234".length() + 3);
        public DecimalFormat  format    = new DecimalFormat ();

        {
          textField.setHorizontalAlignment (SwingConstants.TRAILING);
        }
        
        public final Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
          BigDecimal val = (BigDecimal) value;
          boolean enabled = table.isEnabled();
          // A null cell renders as 0.
          if (val == null)
            val = new BigDecimal ("0");
          textField.setText (format.format (val));
          textField.setEnabled (enabled);
          // The caret shows only on the focused cell of an enabled table, so that cell looks like
          // an active text field.
          textField.getCaret().setVisible (hasFocus && enabled);
          return textField;
        }
      };
      column.setCellRenderer (r);
      column.setCellEditor (createQuantityEditor ());
    }
  }
  
  public Identifier getBaseCategory ()
  {
    return baseCategory;
  }
  
  /**
   * If the key has no category, the method logs and returns, leaving baseCategory, the tree and
   * the combo unchanged. On success, a present combo model is refilled with each static query
   * subtree including its own root, then the new hierarchy without its root, which matches the
   * tree's hidden root.
   */
  public void setBaseCategory (Identifier key)
  {
    CategoryNode node = buildTree (catalog.getCatalogTree(), key);
    if (node == null) {
      log.severe ("unable to create Category hierarchy");
      return;
    }
    
    baseCategory = key;
    treeModel.setRoot (node);
    
    if (comboModel != null) {
      comboModel.clear();
      for (int i=0; i<staticQueries.size(); i++)
        comboModel.addSubtree ((CategoryNode) staticQueries.get (i), true);
      comboModel.addSubtree (node, false);
    }
  }
  
  public void addStaticQuery (CategoryNode root)
  {
    staticQueries.add (root);
  }
   
  /**
   * Recursively converts the hierarchy under key into CategoryNodes, depth first. Returns null
   * when key has no category; a child that resolves to null is dropped and does not fail its
   * parent. The range call asks for indices 0 to count-1, and the loop reads count keys from the
   * result. Each node's children are sorted by display name once all have been added.
   */
  public CategoryNode buildTree (CategoryTree hierarchy, Identifier key)
  {
    Category item = hierarchy.getCategory (key);
    if (item == null)
      return null;
    CategoryNode node = new CategoryNode (item);
    int count = hierarchy.countChildren (key);
    if (count > 0) {
      Identifier[] keys = hierarchy.getChildKeyRange (key, 0, count - 1);
      for (int i=0; i<count; i++) {
        CategoryNode child = buildTree (hierarchy, keys [i]);
        if (child != null)
          node.add (child);
      }
      node.sort();
    }
    return node;
  }
  
  /**
   * Dispatches on the user object. A Category goes through the same lookup as a tree selection,
   * and a List or QueryRef is shown directly in check mode. A null or any other object type leaves
   * the table as it was.
   */
  public void setQueryNode (CategoryNode node)
  {
    Object o = node.getUserObject();
    if (o == null)
      return;
    
    if (o instanceof Category) {
      showProductItem ((Category) o);
    } else if (o instanceof List) {
      setItems ((List) o, true);
    } else if (o instanceof QueryRef) {
      setItems (((QueryRef) o).getItems(), true);
    }
  }
  
  /**
   * Called by the category valueChanged() method to display the given
   * product info item.
   * 
   * @param item The product item selected in the category tree.
   */
  public final void showProductItem (Category item)
  {
    selectedCategory = item.getIdentifier();
    ArrayList al = new ArrayList ();
    al.add (selectedCategory);
    // The lookup takes a list of identifiers; here it holds only the selected one.
    List list = itemLookup.findItems (al);
    // A missing or non-"true" property gives false, since Boolean.valueOf treats null as false and
    // ignores case, so categories default to quantity entry.
    boolean calc = Boolean.valueOf ((String) item.getProperty ("calcQuantity")).booleanValue();
    setItems (list, calc);
  }
  
  /**
   * Display a list of product items.
   * 
   * @param items List of product items to display.
   */
  public void setItems (List items, boolean calcMode)
  {
    // Columns are configured first so the sizing pass measures with this mode's renderers. Sizing
    // waits until buildUi has created the table. Rows are set last, which fires the data-changed
    // event.
    if (tableModel instanceof ItemTableModel) {
      configureColumns (calcMode);
      if (table != null)
        sizeColumnsToItems (items);
      ((ItemTableModel) tableModel).setRows (items, calcMode);
    }
  }
  
  /**
   * Sizes the first table column to fit the item with the longest text.
   */
  public void sizeColumnsToItems (List items)
  {
    // Picks the item with the longest label 0 as the sample for column 0; every other column gets
    // null and keeps its width. For example, labels "ab", "abcd" and "abc" select the second item.
    // An empty list changes nothing.
    if (items.size() > 0) {
      // The array is sized to the table's column count so fitColumnWidths can index it by column.
      Product2[] maxWidths = new Product2 [table.getColumnCount()];
      for (int i=0; i<maxWidths.length; i++)
        maxWidths [i] = null;
      
      maxWidths [0] = (Product2) items.get (0);
      String s = maxWidths [0].getLabel (0);
      int maxlen = s.length();
      
      for (int i=items.size() - 1; i>0; i--) {
        Product2 item = (Product2) items.get (i);
        s = item.getLabel (0);
        if (s.length() > maxlen) {
          maxlen = s.length();
          maxWidths [0] = item;
        }
      }
      
      fitColumnWidths (maxWidths, null);
    }
  }
  
  /**
   * For each column with a non-null sample and a renderer, it renders the sample and sets the
   * preferred width to that width plus 5 pixels. When isname marks the column, the header text's
   * width wins if it is wider. widths and a non-null isname must have an entry for every column.
   * The row height grows to the tallest sample but never drops below the current height.
   */
  public final void fitColumnWidths (Object[] widths, boolean[] isname)
  {
    JTableHeader header = table.getTableHeader();
    TableCellRenderer renderer = null;
    if (header != null)
      renderer = header.getDefaultRenderer();
    
    TableColumnModel colmod = table.getColumnModel();
    TableColumn column;
    int rowHeight = table.getRowHeight();
    for (int i=colmod.getColumnCount() - 1; i>=0; i--) {
      if (widths [i] == null)
        continue;
      column = colmod.getColumn (i);
      TableCellRenderer cellRenderer = column.getCellRenderer();
      if (cellRenderer == null)
        continue;
      
      // The sample is rendered as focused at row 0, so sizing uses the renderer's focused look.
      Component comp = cellRenderer.getTableCellRendererComponent (table, widths [i], false, true, 0, i);
      Dimension d = comp.getPreferredSize();
      d.width += 5;
      
      if (isname != null && isname [i]) {
        TableCellRenderer headerRenderer = column.getHeaderRenderer();
        if (headerRenderer == null)
          headerRenderer = renderer;
        if (headerRenderer != null) {
          comp = headerRenderer.getTableCellRendererComponent (table, column.getHeaderValue(), false, false, -1, i);
          d.width = Math.max (d.width, comp.getPreferredSize().width);
        }
      }
      
      column.setPreferredWidth (d.width);
      rowHeight = Math.max (rowHeight, d.height);
    }
    table.setRowHeight (rowHeight);
  }
  
  /**
   * Searches all categories of the tree for items whose identifier or name
   * contains every term of the given string.
   * 
   * @param searchString The search query to execute.
   * @return List of matching items, or null if the string contains no terms.
   */
  public List executeSearchQuery (String searchString)
  {
    HashSet hset = new HashSet ();
    ArrayList selection = new ArrayList ();
    ArrayList terms = new ArrayList ();
    
    // Terms are split on whitespace and lower-cased; searchKeys lower-cases the product side too,
    // so matching ignores case.
    StringTokenizer stok = new StringTokenizer (searchString);
    while (stok.hasMoreTokens()) {
      String s = stok.nextToken().toLowerCase();
      terms.add (s);
    }

    if (terms.size() == 0)
      return null;
    
    String[] ts = new String [terms.size()];
    terms.toArray (ts);
    
    // Walks every node of the current tree in preorder, the root included; nodes without a
    // Category are skipped.
    CategoryNode root = (CategoryNode) treeModel.getRoot();
    Enumeration nodes = root.preorderEnumeration();
    String[] keys = null;
    while (nodes.hasMoreElements()) {
      CategoryNode node = (CategoryNode) nodes.nextElement();
      Category item = node.getProductItem();
      if (item == null)
        continue;
    
      // selection serves as a one-identifier query for each node, is cleared after the node, and
      // is finally reused to hold the result.
      selection.add (item.getIdentifier());
      List items = itemLookup.findItems (selection);
      
      for (int i=0; i<items.size(); i++) {
        Product2 item2 = (Product2) items.get (i);
        // The same two-slot array is refilled for every product instead of allocating a new one.
        keys = searchKeys (item2, keys);
        
        // verify whether all terms are found
        boolean okay = true;
        // A product matches only if every term is a substring of its identifier or its name, and
        // the check stops at the first missing term. For example, the terms "oak" and "12" match
        // the identifier "oak-120".
        for (int j=0; j<ts.length; j++) {
          boolean found = false;
          for (int k=0; k<keys.length; k++) {
            if (keys [k].contains (ts [j])) {
              found = true;
              break;
            }
          }
          okay &= found;
          if (! okay)
            break;
        }
        
        // The set drops a product found under several categories, as judged by Product2's equals
        // and hashCode; the result follows the set's iteration order, not tree order.
        if (okay)
          hset.add (item2);
      }
      selection.clear();
    }
    
    selection.addAll (hset);
    return selection;
  }
  
  /**
   * Reuses keys if it already has two slots and allocates otherwise. Slot 0 gets the lower-cased
   * identifier and slot 1 the lower-cased name.
   */
  public static String[] searchKeys (Product2 item, String[] keys)
  {
    if (keys == null || keys.length != 2)
      keys = new String [2];
    keys [0] = item.getIdentifier().value.toLowerCase();
    keys [1] = item.getName().toLowerCase();
    return keys;
  }
  
  /**
   * Resolves a localized UI string by key through the application configuration.
   */
  public static String getString (String name)
  {
    return ApplicationConfig.getLocalizedString (name);
  }
  
  public static ImageIcon loadIcon (String path)
  {
    return new ImageIcon (ApplicationConfig.instance.getResource (path));
  }

  /**
   * Builds the component on first call and returns the same instance afterwards; tree and table
   * stay null until then, which is why setItems checks table.
   */
  public JComponent getUI ()
  {
    if (ui == null)
      ui = buildUi();
    return ui;
  }
 
  /**
   * Uses the models created in the constructor, so settings made beforehand are kept. It registers
   * this browser as the tree's selection listener and then selects the root's first child. That
   * selection fires valueChanged and fills the table before the panel is shown.
   */
  public JComponent buildUi()
  {
    // construct panel for view
    JPanel panel = new JPanel (new BorderLayout ());
    panel.setBorder (BorderFactory.createEmptyBorder (10, 10, 10, 10));

    // construct the split pane holding the tree and the table
    JSplitPane splitPane = new JSplitPane ();
    splitPane.setBorder (BorderFactory.createEmptyBorder());
    panel.add (splitPane, BorderLayout.CENTER);
    
    // construct the tree GUI
    tree = new JTree (treeModel);
    tree.setSelectionModel (selectionModel);
    CatalogTreeRenderer renderer = new CatalogTreeRenderer ();
    renderer.setOpenIcon (null);
    tree.setCellRenderer (renderer);
    tree.setShowsRootHandles (false);
    // With the root hidden, its children appear as top-level entries.
    tree.setRootVisible (false);
    tree.setVisibleRowCount (1);
    tree.addTreeSelectionListener (this);
    splitPane.setLeftComponent ( new JScrollPane (tree));
    
    // construct table GUI
    table = new JTable (tableModel, columnModel);
    table.setShowGrid (false);
    JScrollPane sp = new JScrollPane (table);
    splitPane.setRightComponent (sp);
    // Matching the viewport to the table background makes the empty area below a short list blend
    // in.
    sp.getViewport().setBackground (table.getBackground());
    
    // initialize selection if possible
    Object root = treeModel.getRoot();
    int count;
    if (root != null && (count = treeModel.getChildCount (root)) > 0) {
      CategoryNode node = (CategoryNode) treeModel.getChild (root, 0);
      selectionModel.setSelectionPath (new TreePath (node.getPath()));
    }
    
    return panel;  
  }
  
  /**
   * The formatter parses to Double and commits on every valid edit. getCellEditorValue therefore
   * returns a Double, which ItemTableModel.setValueAt turns into a BigDecimal through its text.
   */
  public final QuantityCellEditor createQuantityEditor ()
  {
    JFormattedTextField textField;
    NumberFormatter formatter;
    DecimalFormat format;
    
    format = new DecimalFormat ();
    formatter = new NumberFormatter (format);
    formatter.setValueClass (Double.class);
    formatter.setCommitsOnValidEdit (true);
    textField = new JFormattedTextField (formatter);
    textField.setColumns ("1234".length() + 3);
    textField.setHorizontalAlignment (SwingConstants.TRAILING);
    QuantityCellEditor cellEditor = new QuantityCellEditor (textField);
    
    return cellEditor;
  }
  
  /**
   * Editing starts on a single click, and losing focus stops editing, so a typed value is
   * committed when the user clicks elsewhere.
   */
  final class QuantityCellEditor extends DefaultCellEditor
    implements FocusListener
  {
    public JFormattedTextField field;
    
    public QuantityCellEditor (JFormattedTextField field)
    {
      super (field);
      this.field = field;
      field.addFocusListener (this);
      setClickCountToStart (1);
    }
    
    public final Component getTableCellEditorComponent (JTable table, Object value, boolean isSelected, int row, int column)
    {
      // Expects a BigDecimal, which ItemTableModel supplies in quantity mode.
      BigDecimal val = (BigDecimal) value;
      field.setValue (val);
      return editorComponent;
    }
    
    public final Object getCellEditorValue ()
    {
      return field.getValue();
    }
    
    public final void focusGained (FocusEvent event)
    {
    }
    
    public final void focusLost (FocusEvent event)
    {
      stopCellEditing();
    }
  }
  
  /**
   * Draws a Boolean cell with the table's colours and enabled state; any value other than
   * Boolean.TRUE, null included, shows unchecked.
   */
  final class CheckBoxRenderer extends JCheckBox
    implements TableCellRenderer
  {
    public CheckBoxRenderer()
    {
    }
    
    public final Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      this.setForeground (table.getForeground());
      this.setBackground (table.getBackground());
      this.setEnabled (table.isEnabled());
      setSelected (value != null && Boolean.TRUE.equals (value));
      return this;
    }
  }
  
  public void valueChanged (TreeSelectionEvent event)
  {
    // A null path, such as a cleared selection, leaves the table unchanged.
    TreePath path = selectionModel.getSelectionPath();
    if (path != null) {
      CategoryNode node = (CategoryNode) path.getLastPathComponent ();
      Category item = node.getProductItem();
      showProductItem (item);
    }
  }
  
  /**
   * Flattens CategoryNode subtrees in preorder into one list for a combo box. A parallel depths
   * array gives each entry's indentation; addSubtree appends and clear resets everything,
   * selection included.
   */
  public final class ItemListModel extends AbstractListModel
    implements ComboBoxModel
  {
    public Vector items    = new Vector ();
    public int[]   depths = null;
    public CategoryNode selected    = null;

    public final void clear ()
    {
      items.clear ();
      depths = null;
      selected = null;
    }
    
    /**
     * Skips the subtree root when inclSelf is false and lowers each depth by one, so for a root at
     * level 0 its children get depth 0 and its grandchildren depth 1. The depths array is rebuilt
     * at the new size with the old entries copied over. If nothing is selected yet, the first
     * entry becomes selected; otherwise an interval event covers the new range.
     */
    public final void addSubtree (CategoryNode root, boolean inclSelf)
    {
      int osize = items.size();
      Enumeration nodes = root.preorderEnumeration ();
      if (! inclSelf && nodes.hasMoreElements())
        nodes.nextElement();
      while (nodes.hasMoreElements()) {
        items.add (nodes.nextElement());
      }
      
      int[] data = depths;
      depths = new int [items.size()];
      if (data != null)
        System.arraycopy (data, 0, depths, 0, osize);
      for (int i=osize; i<items.size(); i++) {
        CategoryNode item = (CategoryNode) items.get (i);
        depths [i] = (inclSelf ? item.getLevel() : item.getLevel() - 1);
      }
      
      if (items.size() > 0) {
        if (selected == null)
          setSelectedItem (items.get (0));
        else
          fireIntervalAdded (this, osize, items.size() - 1);
      }
    }
    
    /**
     * Out-of-range indexes, including -1, give depth 0.
     */
    public final int getDepth (int index)
    {
      if (depths == null || index < 0 || index >= depths.length)
        return 0;
      else
        return depths [index];
    }

    public final void setSelectedItem (Object item)
    {
      selected = (CategoryNode) item;
      // Indexes -1 signal a selection change to list listeners.
      fireContentsChanged (this, -1, -1);
    }
    
    public final Object getSelectedItem ()
    {
      return selected;
    }

    public final int getSize ()
    {
      return items.size();
    }
    
    public final Object getElementAt (int index)
    {
      return items.elementAt (index);
    }
  }
  
  /**
   * Displays the Category's name when its user object is a Category and the name field otherwise.
   * Nodes sort by that text with one Collator for the default locale shared by all nodes.
   */
  public static final class CategoryNode extends DefaultMutableTreeNode
    implements Comparable
  {
    public static Collator collator  = Collator.getInstance();
    
    public boolean expanded  = false;
    public String  name      = null;
    public Icon    icon      = null;
    
    public CategoryNode (Object userObject)
    {
      super (userObject);
    }
    
    public final Category getProductItem ()
    {
      Category item = null;
      if (userObject != null && (userObject instanceof Category))
        item = (Category) userObject;
      return item;
    }
    
    public final String toString ()
    {
      String ret = name;
      Category item = getProductItem();
      if (item != null)
        ret = item.getName();
      return ret;
    }
    
    public final void sort ()
    {
      if (children != null)
        Collections.sort ((List) children);
    }
    
    public final int compareTo (Object o2)
    {
      String s2 = ((CategoryNode) o2).toString();
      String s1 = this.toString();
      // The same reference, including both null, counts as equal; a null name sorts before any
      // non-null one.
      if (s1 == s2)
        return 0;
      if (s1 == null)
        return -1;
      if (s2 == null)
        return 1;
      return collator.compare (s1, s2);
    }
  }

  /**
   * A load exception is printed and swallowed, so a manager is returned even when loading fails;
   * the elapsed time is printed either way.
   */
  public static CatalogManager loadCatalog (String catalogFile)
  {
    CatalogManager catalog = new CatalogManager();
    
    System.out.print ("loading...");
    long startTime = System.currentTimeMillis();
    try {
      catalog.load (catalogFile);
    } catch (Exception e) {
      System.out.print ("can't load: " + e);
    }
    long endTime = System.currentTimeMillis();
    System.out.println ("finished [ " + (endTime - startTime) + " ms]");
    
    return catalog;
  }
  
  /**
   * Loads "catalog.xml.gz", roots the tree at the "Accessory" category before building the UI so
   * the initial selection finds real nodes, shows the browser in a frame and prints heap use.
   */
  public static void main (String[] args)
  {
    JFrame testFrame = new JFrame ("test");
    CatalogManager catalog = loadCatalog ("catalog.xml.gz");
    CatalogBrowser browser = new CatalogBrowser (catalog);

    System.out.print ("setting items...");
    long startTime = System.currentTimeMillis();
    browser.setBaseCategory (new Identifier ("Accessory"));
    long endTime = System.currentTimeMillis();
    System.out.println ("finished [ " + (endTime - startTime) + " ms]");

    testFrame.getContentPane().add (browser.getUI());
    testFrame.pack();
    testFrame.setVisible (true);
    
    // print memory information
    System.gc();
    double free = Runtime.getRuntime().freeMemory();
    double total = Runtime.getRuntime().totalMemory();
    // Bytes per megabyte; intValue truncates, so 1.9 MB prints as 1.
    double mem = 1048576.0;
    double used = total - free;
    System.out.println ("["
          + (new Double (used / mem)).intValue() + " MB used, "
          + (new Double (free / mem)).intValue() + " MB Free Memory, "
          + (new Double (total / mem)).intValue() + " MB Total Memory]");
  }
}

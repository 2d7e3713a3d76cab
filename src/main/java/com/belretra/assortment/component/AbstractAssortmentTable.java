/*
 * Provides a Swing table base for editing an assortment: a TableSorter wraps an
 * AssortmentTableModel, and columns are added through addColumn and its variants, each with a
 * localized header, editor, renderer and parser. Every table needs initModel, normally reached
 * through initFromElement, before any column is added or its name or id is read, because the
 * sorter holds those values. Selection changes are folded into selectionBounds. Both the
 * right-click context menu and the texture actions read selectionBounds. The add, delete and edit
 * texture actions are static and shared by every table, and initTextureActions creates them once
 * and hangs them in the application's TexturesMenu.
 */
package com.belretra.assortment.component;

import com.belretra.assortment.ActionBuilder;
import com.belretra.assortment.AssortmentConstants;
import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.Texture;
import com.belretra.assortment.TextureDatabase;
import com.belretra.assortment.TextureTree;
import com.belretra.assortment.action.AbstractMenuAction;
import com.belretra.assortment.action.AddTextureAction;
import com.belretra.assortment.action.CopyAction;
import com.belretra.assortment.action.CutAction;
import com.belretra.assortment.action.DeleteAction;
import com.belretra.assortment.action.DeleteTextureAction;
import com.belretra.assortment.action.EditTextureAction;
import com.belretra.assortment.action.InsertRowAction;
import com.belretra.assortment.action.PasteAction;
import com.belretra.assortment.datanorm.DatanormPropertyModel;
import com.belretra.assortment.editor.ComboBoxCellEditor;
import com.belretra.assortment.editor.NumericCellEditor;
import com.belretra.assortment.editor.PriceCellEditor;
import com.belretra.assortment.editor.PriceCellPercentageEditor;
import com.belretra.assortment.model.Assortment;
import com.belretra.assortment.model.AssortmentTableColumn;
import com.belretra.assortment.model.AssortmentTableModel;
import com.belretra.assortment.model.ColumnDependence;
import com.belretra.assortment.model.KeyValueModel;
import com.belretra.assortment.model.TableMap;
import com.belretra.assortment.model.TableSorter;
import com.belretra.assortment.parser.DefaultCellParser;
import com.belretra.assortment.parser.KeyValueCellParser;
import com.belretra.assortment.parser.TableCellParser;
import com.belretra.assortment.parser.TextureCellParser;
import com.belretra.assortment.renderer.MultiLineHeaderRenderer;
import com.belretra.assortment.renderer.NumericCellRenderer;
import com.belretra.assortment.renderer.PriceCellPercentageRenderer;
import com.belretra.assortment.renderer.PriceCellRenderer;
import com.belretra.assortment.renderer.TextureCellRenderer;
import com.belretra.util.ApplicationConfig;
import com.belretra.xml.Element;

import esign.ActionMenuItem;
import esign.ComponentGroup;
import esign.MenuSeparator;

import java.awt.Component;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.DefaultCellEditor;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public abstract class AbstractAssortmentTable extends JFocusTable implements AssortmentConstants, ListSelectionListener {
    private static Logger log = Logger.getLogger("com.belretra.assortment.component.AbstractAssortmentTable");

    /**
     * Shared value placed in new texture columns; updateActionStates treats a cell equal to it, or
     * null, as having no texture.
     */
    public static final Texture emptyTexture = new Texture("");

    /**
     * Holds the selected range in view indices: x is the first column, y the first row, and width
     * and height are the span minus one. A single cell is therefore 0,0,0,0 in size terms, and an
     * empty selection is -1,-1,-1,-1 (set in valueChanged).
     */
    public Rectangle selectionBounds = new Rectangle(0, 0, 0, 0);
    private TableSorter sorter;

    public List columnFactories;
    /**
     * Keys are the combo editors of editable combo columns and values are their column ids;
     * tableChanged uses it to find the combos that should learn new key/value entries.
     */
    public Map editorColumnNames = new HashMap();
    public IAssortmentPanel panel;
    private TableCellRenderer headerRenderer = null;

    //  Options
    public Map options = new HashMap();
    public DatanormPropertyModel[] datanormProperties = null;

    // Saved actions
    public ActionMap savedActions = new ActionMap();

    /**
     * True while the shared texture actions have not been created yet; initTextureActions clears
     * it on its first run, and valueChanged only updates action states once it is false.
     */
    private static boolean actionsInitialized = true;

    // Texture actions
    public static AbstractMenuAction addTextureAction;
    /**
     * The texture actions are static, so enabling them from one table affects every menu item
     * built on them.
     */
    public static AbstractMenuAction deleteTextureAction;
    public static AbstractMenuAction editTextureAction;

    /**
     * When the panel is not interactive the table gets no row height, mouse handling, key bindings
     * or texture actions, only the panel reference.
     */
    public AbstractAssortmentTable(final IAssortmentPanel panel) {
        this.panel = panel;
        
        if (!panel.isInteractive()) {
        	return;
        }
        
        setRowHeight(20);

        MouseAdapter listener = new MouseAdapter() {
            // Built lazily on the first popup trigger, by which time initTextureActions, called at
            // the end of the constructor, has created the static texture actions the menu needs.
            private JPopupMenu menu = null;
            private ComponentGroup contextMenuGroup;

            public ActionMenuItem addTextureItem;
            public ActionMenuItem deleteTextureItem;
            public ActionMenuItem editTextureItem;

            private JPopupMenu createContextMenu() {
                JPopupMenu popupMenu = new JPopupMenu();
                ActionMap actionMap = popupMenu.getActionMap();
                
                // The group wraps the popup so item visibility can later be changed through the
                // ActionMenuItem flags and applied with refresh.
                contextMenuGroup = new ComponentGroup(popupMenu);

                //  Cut
                CutAction cutAction = new CutAction("CutAction");
                JMenuItem cutItem = new JMenuItem(cutAction);
                contextMenuGroup.addChild(new ActionMenuItem(cutItem));
                actionMap.put(cutAction.getId(), cutAction);
                
                //  Copy
                CopyAction copyAction = new CopyAction("CopyAction");
                JMenuItem copyItem = new JMenuItem(copyAction);
                contextMenuGroup.addChild(new ActionMenuItem(copyItem));
                actionMap.put(copyAction.getId(), copyAction);
                
                //  Paste
                PasteAction pasteAction = new PasteAction("PasteAction");
                // Paste starts disabled; showContextMenu re-evaluates it through updateEnabled on
                // every later opening.
                pasteAction.setEnabled(false);
                JMenuItem pasteItem = new JMenuItem(pasteAction);
                contextMenuGroup.addChild(new ActionMenuItem(pasteItem));
                actionMap.put(pasteAction.getId(), pasteAction);
                
                //  Delete
                DeleteAction deleteAction = new DeleteAction("DeleteAction");
                JMenuItem deleteItem = new JMenuItem(deleteAction);
                contextMenuGroup.addChild(new ActionMenuItem(deleteItem));
                actionMap.put(deleteAction.getId(), deleteAction);
                
                //  Separator
                contextMenuGroup.addChild(new MenuSeparator());

                //  InsertRow
                InsertRowAction insertRowAction = new InsertRowAction("InsertRowAction");
                insertRowAction.updateEnabled();
                JMenuItem insertRowItem = new JMenuItem(insertRowAction);
                contextMenuGroup.addChild(new ActionMenuItem(insertRowItem));
                actionMap.put(insertRowAction.getId(), insertRowAction);
                
                //  Separator
                contextMenuGroup.addChild(new MenuSeparator());

                //  Textures
                addTextureItem = new ActionMenuItem(new JMenuItem(addTextureAction), addTextureAction.getId());
                // Texture items start hidden and are shown by updateContextMenu only for a single
                // texture cell; they are not put in the popup's action map, so their enabled state
                // comes from updateActionStates instead.
                addTextureItem.visible = false;
                contextMenuGroup.addChild(addTextureItem);
                
                deleteTextureItem = new ActionMenuItem(new JMenuItem(deleteTextureAction), deleteTextureAction.getId());
                deleteTextureItem.visible = false;
                contextMenuGroup.addChild(deleteTextureItem);
                
                editTextureItem = new ActionMenuItem(new JMenuItem(editTextureAction), editTextureAction.getId());
                editTextureItem.visible = false;
                contextMenuGroup.addChild(editTextureItem);

                contextMenuGroup.refresh(false);
                return popupMenu;
            }

            // A header click selects whole columns, with shift extending from the current
            // selection, and stops there. A right click in the body keeps a multi-cell selection
            // but moves a single-cell or empty selection to the clicked cell before any popup is
            // shown.
            @Override
            public void mousePressed(MouseEvent mouseEvent) {
            	//  Column header
                if (mouseEvent.getSource() == getTableHeader()) {
                    int tc = columnAtPoint(mouseEvent.getPoint());
                    Rectangle bounds = selectionBounds;
                    // Shift extends the range. With columns 2 to 3 selected (x 2, width 1), a
                    // shift-click on column 0 selects 0 to 3, while a shift-click on column 5
                    // selects 2 to 5.
                    if (mouseEvent.isShiftDown() && bounds != null) {
                        if (tc < bounds.x) {
                            getColumnModel().getSelectionModel().setSelectionInterval(tc, bounds.x + bounds.width);
                        } else {
                            getColumnModel().getSelectionModel().setSelectionInterval(bounds.x, tc);
                        }
                    } else {
                        getColumnModel().getSelectionModel().setSelectionInterval(tc, tc);
                    }
                    // Selecting every row makes the chosen columns appear fully selected, which
                    // fillSelectedCells recognises when all columns are covered.
                    getSelectionModel().setSelectionInterval(0, getRowCount() - 1);
                    return;
                }

                //  Any other click with the right mouse button
                if ((mouseEvent.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
                    int tr = rowAtPoint(mouseEvent.getPoint());
                    int tc = columnAtPoint(mouseEvent.getPoint());
                    // A single cell has width and height 0 and an empty selection has -1, so both
                    // are replaced by the clicked cell; any wider range is left as it is.
                    if (selectionBounds == null || selectionBounds.width <= 0 && selectionBounds.height <= 0) {
                        changeSelection(tr, tc, false, false);
                    }
                }
                
                //  Context menu
                if (mouseEvent.isPopupTrigger()) {
                    showContextMenu(mouseEvent);
                }
            }

            // The popup is checked on both press and release because platforms differ in which
            // event reports isPopupTrigger.
            @Override
            public void mouseReleased(MouseEvent mouseEvent) {
                if (mouseEvent.isPopupTrigger()) {
                    showContextMenu(mouseEvent);
                }
            }

            // The first call builds the menu. Later calls ask each AbstractMenuAction in the
            // popup's action map to recompute its enabled state, so cut, copy, paste, delete and
            // insert reflect the current selection.
            public final void showContextMenu(MouseEvent mouseEvent) {
            	if (menu == null) {
                    menu = createContextMenu();
                } else {
                    Object[] keys = menu.getActionMap().keys();
                    for (int i = 0; i < keys.length; i++) {
                        Action action = menu.getActionMap().get(keys[i]);
                        if (action instanceof AbstractMenuAction) {
                            ((AbstractMenuAction) action).updateEnabled();
                        }
                    }
                }

                updateContextMenu(mouseEvent);
                menu.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
            }

            // Shows the texture items only when the selection is a single cell and the clicked
            // column is rendered as textures. When the application is not allowed, the method
            // returns at once and the items keep their last visibility, which starts hidden.
            public final void updateContextMenu(MouseEvent mouseEvent) {
                DefaultAssortmentApp app = DefaultAssortmentApp.instance;
                if (!app.isAllowed()) {
                    return;
                }

                boolean single = false;	//  Single texture cell
                
                // An empty selection has width -1, not 0, so it never counts as a single cell
                // here; the column tested is the clicked one, not the selected one.
                if (selectionBounds == null || (selectionBounds != null && (selectionBounds.width == 0 && selectionBounds.height == 0))) {
                	int tc = columnAtPoint(mouseEvent.getPoint());
                    TableColumn column = getColumnModel().getColumn(tc);
                    if (column.getCellRenderer() instanceof TextureCellRenderer) {
                    	single = true;
                    }
                }
                
                //  Texture items
                addTextureItem.visible = single;
                deleteTextureItem.visible = single;
                editTextureItem.visible = single;
                
                contextMenuGroup.refresh(true);
            }
        };

        addMouseListener(listener);
        getTableHeader().addMouseListener(listener);
        setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        // The application instance also listens for focus changes on this table.
        addFocusListener(DefaultAssortmentApp.instance);

        // The standard JTable cut, copy and paste actions are kept before being replaced, so
        // performCopy can still run the default copy.
        savedActions.put("cut", getActionMap().get("cut"));
        savedActions.put("copy", getActionMap().get("copy"));
        savedActions.put("paste", getActionMap().get("paste"));

        getActionMap().put("cut", new CutAction("CutAction"));
        getActionMap().put("copy", new CopyAction("CopyAction"));
        getActionMap().put("paste", new PasteAction("PasteAction"));

        // Binds Delete in the table's focused input map to the application's DeleteAction.
        getInputMap().put(KeyStroke.getKeyStroke("DELETE"), "delete");
        getActionMap().put("delete", new DeleteAction("DeleteAction"));

        initTextureActions();            
    }

    /**
     * Runs its body once per application. Later calls return at once, so every table shares the
     * same three action objects. The actions are created even when the application is not allowed
     * or has no menu manager; only the menu insertion is skipped then.
     */
    public static void initTextureActions() {
    	if (!actionsInitialized) {
    		return;
    	}

		// The flag is cleared before the actions exist, so a second call made during this run
		// returns without creating them again.
		actionsInitialized = false;
		DefaultAssortmentApp app = DefaultAssortmentApp.instance;
		ComponentGroup menuManager = app.menuManager;
		
		//  Add texture action
		addTextureAction = new AddTextureAction("AddTextureAction");
		ActionMenuItem addTextureItem = new ActionMenuItem(new JMenuItem(addTextureAction), addTextureAction.getId());
		
		//  Delete texture action
		deleteTextureAction = new DeleteTextureAction("DeleteTextureAction");
		ActionMenuItem deleteTextureItem = new ActionMenuItem(new JMenuItem(deleteTextureAction), deleteTextureAction.getId());
		
		//  Edit texture action
		editTextureAction = new EditTextureAction("EditTextureAction");
		ActionMenuItem editTextureItem = new ActionMenuItem(new JMenuItem(editTextureAction), editTextureAction.getId());
		if (app.isAllowed() && menuManager != null) {
			// Reuses an existing TexturesMenu, otherwise creates one and inserts it after the
			// "additions" entry.
			ComponentGroup texturesMenu = (ComponentGroup) menuManager.findById("TexturesMenu");
			if (texturesMenu == null) {
				texturesMenu = new ComponentGroup(ActionBuilder.createMenu("TexturesMenu"));
				menuManager.insertAfter("additions", texturesMenu);
			}

			texturesMenu.addChild(addTextureItem);
			texturesMenu.addChild(deleteTextureItem);
			texturesMenu.addChild(editTextureItem);
		} else {
			return;
		}
    }

    public final void refreshActions() {
    	updateActionStates();
    }

    /**
     * Takes the table id from the element's id attribute and builds the model. It then uses the
     * localized "<id>.text" message as the table name, or the raw id when no message exists.
     */
    public void initFromElement(Element element, String parentId) {
        String id = element.getAttribute("id");
        initModel(id);

        //  Extract the table id
        String tabId = getTableId();
        tabId = localize(tabId, false, tabId + ".text");
        setName(tabId);
    }

    /**
     * The name is stored on the sorter, so getName and setName need initModel to have run first.
     */
    @Override
    public String getName() {
        return sorter.getName();
    }

    @Override
    public void setName(String name) {
        sorter.setName(name);
    }

    /**
     * Replaces any previous model with a fresh AssortmentTableModel wrapped in a TableSorter, and
     * installs a new column model that the assortment model also keeps. Registering this table on
     * the column selection model makes valueChanged fire for column changes as well as row
     * changes.
     */
    public final void initModel(String id) {
    	sorter = new TableSorter(new AssortmentTableModel());

        setModel(sorter);
        sorter.setId(id);

        DefaultTableColumnModel columnModel = new DefaultTableColumnModel();
        setColumnModel(columnModel);
        getAssortmentModel().columnModel = columnModel; 

        setCellSelectionEnabled(true);
        getColumnModel().getSelectionModel().addListSelectionListener(this);
    }

    /**
     * The current underlying model first copies from the given model, then the sorter is switched
     * to wrap the given model itself.
     */
    public final void setAssortmentModel(AssortmentTableModel assortmentTableModel) {
        getAssortmentModel().copyFrom(assortmentTableModel);
        ((TableSorter) getModel()).setModel(assortmentTableModel);
    }

    /**
     * Unwraps one TableMap layer, such as the sorter, to reach the AssortmentTableModel
     * underneath; any other model type fails the cast.
     */
    public final AssortmentTableModel getAssortmentModel() {
        TableModel model = getModel();
        if (model instanceof TableMap) {
            model = ((TableMap) model).model;
        }
        
        return (AssortmentTableModel) model;
    }

    public final String getTableId() {
        return sorter.getId();
    }

    /**
     * Discards the edit in progress without storing it; does nothing when no cell is being edited.
     */
    public final void cancelEditing() {
        TableCellEditor editor = getCellEditor();
        if (editor != null) {
        	editor.cancelCellEditing();
        }
    }

    /**
     * Relabels every column for the assortment's currency, or the configured currency when it has
     * none. Both the header text (key "<table>.<column>.tableheader") and the column name (key
     * ".name") are formatted with the currency as {0}, so "Price ({0})" with currency EUR becomes
     * "Price (EUR)". Each column must be an AssortmentTableColumn.
     */
    public final void updateColumnHeaders(Assortment assortment) {
        String currency = assortment.currency;
        if (currency == null) {
            currency = ApplicationConfig.instance.getCurrency();
        }
        
        Object[] currencyArg = {currency};

        AssortmentTableColumn column;
        TableColumnModel columnModel = getColumnModel();
        int numColumns = columnModel.getColumnCount();
        
        for (int i = 0; i < numColumns; i++) {
            column = (AssortmentTableColumn) columnModel.getColumn(i);

            String columnId = (String) column.getIdentifier();
            String columnName = MessageFormat.format(localize(columnId, true, getTableId() + "." + columnId + ".tableheader"), currencyArg);

            column.setHeaderValue(columnName);
            columnName = MessageFormat.format(localize(columnId, true, getTableId() + "." + columnId + ".name"), currencyArg);
            
            column.name = columnName;
        }
    }

    /**
     * Texture columns get their choices reloaded for the row being edited before the standard
     * editor setup runs.
     */
    @Override
    public Component prepareEditor(TableCellEditor editor, int row, int column) {
        AssortmentTableColumn col = (AssortmentTableColumn) getColumnModel().getColumn(column);
        
        if (col.getCellRenderer() instanceof TextureCellRenderer) {
        	loadTextureChoices(col, editor, row, column);
        }
        
        return super.prepareEditor(editor, row, column);
    }

    /**
     * Initializes textures in the combo cell editor
     */
    public final void loadTextureChoices(AssortmentTableColumn col, TableCellEditor editor, int row, int column) {
        // The editor must be a ComboBoxCellEditor. The choices come from the texture tree that
        // matches the values of the column's dependent columns in this row.
        ComboBoxCellEditor comboEditor = (ComboBoxCellEditor) editor;
        
        AssortmentTableModel assortment = getAssortmentModel();
        TextureDatabase textureDatabase = TextureDatabase.getInstance();
        Texture texture = new Texture();

        //  Read the values of the dependent columns
        ArrayList deps = col.dependencies;
        // Builds a probe texture whose properties are the dependent column ids mapped to their
        // converted cell values.
        for (int i = 0; i < deps.size(); i++) {
            ColumnDependence dep = (ColumnDependence) deps.get(i);
            String depColumnId = dep.column;
            String key = depColumnId;
            // Rows within the sorter's row count are read through the sorter, so the row index is
            // a view row; beyond it the row is read from the underlying model. The column is
            // looked up by id in the model.
            String value = TextureTree.toPropertyValue(depColumnId, (row < sorter.getRowCount() ? sorter : assortment).getValueAt(row, assortment.getColumnIndex(depColumnId)));
            texture.setProperty(key, value);
        }

        //  Find the matching texture tree
        TextureTree tree = textureDatabase.findTreeFor(texture);
        // When no tree matches, the editor keeps whatever items it had before.
        if (tree != null) {
        	//  Find a matching texture sequence
            tree.match(texture);

            List children = tree.children;
            // In deferred mode, textures carrying an owner are dropped from the choices, except
            // the one already in the cell (compared by identity), so the current value stays
            // selectable.
            if (DefaultAssortmentApp.instance.deferred) {
                ArrayList filteredList = new ArrayList(children.size());
                Object selectedValue = getValueAt(row, column);
                
                for (int i = 0; i < children.size(); i++) {
                    Texture child = (Texture) children.get(i);
                    String owner = child.owner;
                    
                    //  Add textures with no locked owner only
                    if (owner == null || owner.length() <= 0 || child == selectedValue) {
                        filteredList.add(child);
                    }
                }
                
                comboEditor.setItems(filteredList);
            } else {
            	comboEditor.setItems(children);
            }
        }
    }

    /**
     * Looks up the message under the def key and falls back to the raw id. The priority flag only
     * changes the warning text, and the warning is logged only for interactive panels.
     */
    public final String localize(String id, boolean priority, String def) {
        String result = panel.getMessages().getMessageOrNull(def);

        if (result == null) {
            result = id;
            if (panel.isInteractive()) {
                log.log(Level.WARNING, "Can't localize string for table " + (priority ? "column" : "") + " '" + id + "'");
            }
        }
        
        return result;
    }

    public final void clearColumnFactories() {
        columnFactories = null;
    }

    /**
     * Returns the first factory in list order whose matches accepts the name, or null when the
     * list is cleared or nothing matches.
     */
    public final ColumnFactory findColumnFactory(String name) {
        if (columnFactories != null) {
            for (int i = 0; i < columnFactories.size(); i++) {
                if (((ColumnFactory) columnFactories.get(i)).matches(name)) {
                    return (ColumnFactory) columnFactories.get(i);
                }
            }
        }
        
        return null;
    }

    /**
     * Creates the column at the next column index, with headers localized through the configured
     * currency rather than an assortment's. Later setup steps override earlier ones: a BigDecimal
     * value first gets numeric defaults, and any non-null editor or renderer passed in then
     * replaces them.
     */
    public final TableColumn addColumn(String id, TableCellEditor cellEditor, TableCellRenderer cellRenderer, Object value, int width, boolean editable, Map attributes) {
        Object[] currencyArg = {ApplicationConfig.instance.getCurrency()};
        
        String name = MessageFormat.format(localize(id, true, getTableId() + "." + id + ".tableheader"), currencyArg);
        String headerName = MessageFormat.format(localize(id, true, getTableId() + "." + id + ".name"), currencyArg);

        AssortmentTableModel tableModel = getAssortmentModel();
        AssortmentTableColumn col = tableModel.createColumn(headerName, name, id, value, getColumnModel().getColumnCount(), width);
        col.editable = editable;
        col.attributes = attributes;

        applyHeaderRenderer(col);
        if (value instanceof BigDecimal) {
        	col.setCellEditor(new NumericCellEditor());
            col.setCellRenderer(new NumericCellRenderer());
        }
        if (cellEditor != null) {
        	col.setCellEditor(cellEditor);
        }
        if (cellRenderer != null) {
        	col.setCellRenderer(cellRenderer);
        }

        // The parser follows the type of the default value: String, Texture, KeyValueModel, then
        // Number, which includes BigDecimal. Any other type leaves the column without a parser.
        TableCellParser cellParser = null;
        if (value instanceof String) {
        	cellParser = new DefaultCellParser((String) value);
        } else if (value instanceof Texture) {
            cellParser = new TextureCellParser((Texture) value);
        } else if (value instanceof KeyValueModel) {
            cellParser = new KeyValueCellParser((KeyValueModel) value, col);
        } else if (value instanceof Number) {
            // If the number parser cannot be built, the failure is logged and the column keeps a
            // null parser.
            try {
                cellParser = new DefaultCellParser((Number) value);
            } catch (NoSuchMethodException e) {
                log.log(Level.SEVERE, "", e);
            }
        }

        col.parser = cellParser;
        
        return col;
    }

    /**
     * Edits through a focus-aware text field; the renderer stays the table default unless the
     * value is a BigDecimal.
     */
    public final TableColumn addTextColumn(String id, Object value, int width, boolean editable, Map attributes) {
        FocusTextField textField = new FocusTextField();
        DefaultCellEditor cellEditor = new DefaultCellEditor(textField);
        return addColumn(id, cellEditor, null, value, width, editable, attributes);
    }

    public final TableColumn addNumericColumn(String id, Object value, int width, boolean editable, Map attributes) {
        return addColumn(id, new NumericCellEditor(), new NumericCellRenderer(), value, width, editable, attributes);
    }

    /**
     * A width of -1 means 80 pixels. Relative columns use the percentage editor and renderer,
     * others the plain price pair.
     */
    public final TableColumn addPriceColumn(String id, Object value, int width, boolean relative, boolean editable, Map attributes) {
        if (width == -1) {
        	width = 80;
        }
        
        if (!relative) {
            return addColumn(id, new PriceCellEditor(false), new PriceCellRenderer(), value, width, editable, attributes);
        } else {
        	return addColumn(id, new PriceCellPercentageEditor(false), new PriceCellPercentageRenderer(), value, width, editable, attributes);
        }
    }

    /**
     * Treats the column as numeric when the value is a BigDecimal or a KeyValueModel holding one.
     * The column itself is always created editable, while the editable flag goes to the combo
     * editor.
     */
    public final TableColumn addComboColumn(String id, Object value, Object[] choices, int width, boolean editable, Map attributes) {
    	boolean numeric = value instanceof BigDecimal || (value instanceof KeyValueModel && ((KeyValueModel) value).getValue() instanceof BigDecimal);
    	
    	ComboBoxCellEditor cellEditor = ComboBoxCellEditor.createEditor(choices, editable, numeric);
        NumericCellRenderer cellRenderer = null;
        if (numeric) {
        	cellRenderer = new NumericCellRenderer();
        }
        
        // Only editable combos are registered, so only they gain new key/value entries in
        // tableChanged.
        TableColumn col = addColumn(id, cellEditor, cellRenderer, value, width, true, attributes);
        if (editable) {
        	editorColumnNames.put(cellEditor, id);
        }
        return col;
    }

    /**
     * Resolves each id through the texture database. The width passed in is replaced by the first
     * texture's image width when that image exists.
     */
    public final TableColumn addTextureColumn(String id, Object[] textureIdList, int width, Map attributes) {
        Texture[] textures = new Texture[textureIdList.length];
        
        for (int i = 0; i < textures.length; i++) {
            textures[i] = TextureDatabase.getInstance().getTexture((String) textureIdList[i]);
        }

        if (textures.length > 0) {
            Image image = textures[0].getImage();
            if (image != null) {
            	width = image.getWidth(null);
            }
        }

        return addColumn(id, ComboBoxCellEditor.createTextureEditor(textures), new TextureCellRenderer(), emptyTexture, width, true, attributes);
    }

    /**
     * One MultiLineHeaderRenderer, created on first use, is shared by every column of this table.
     */
    public final void applyHeaderRenderer(TableColumn column) {
        if (headerRenderer == null) {
        	headerRenderer = new MultiLineHeaderRenderer();
        }
        
        column.setHeaderRenderer(headerRenderer);
    }

    /**
     * After the standard handling, a change to one column may add the changed row's value to that
     * column's combo editor.
     */
    @Override
    public void tableChanged(TableModelEvent tableModelEvent) {
        super.tableChanged(tableModelEvent);

        int firstRow = tableModelEvent.getFirstRow();
        int tc = tableModelEvent.getColumn();
        // Events covering all columns are skipped, and only the event's first row is inspected;
        // the event source is cast to AssortmentTableModel.
        if (tc != TableModelEvent.ALL_COLUMNS) {
            AssortmentTableModel assortment = (AssortmentTableModel) tableModelEvent.getSource();
            AssortmentTableColumn column = assortment.getTableColumn(tc);
            
            if (column != null) {
	            //  Add new key/value entries to the combo editor of the column
	            if (editorColumnNames.get(column.getCellEditor()) != null) {
	            	// Only KeyValueModel values are added, so a plain value typed into the combo
	            	// does not become a choice.
	            	Object value = assortment.getValueAt(firstRow, tc);
	                if (value instanceof KeyValueModel) {
	                	((ComboBoxCellEditor) column.getCellEditor()).addItem(value);
	                }
	            }
            }
        }
    }

    //  Tracks the selected cell range and updates the texture actions
    @Override
    public void valueChanged(ListSelectionEvent listEvent) {
        // Recomputes selectionBounds from the row and column selection models.
        super.valueChanged(listEvent);
        
        ListSelectionModel rowSelectionModel = getSelectionModel();
        ListSelectionModel columnSelectionModel = getColumnModel().getSelectionModel();

        if (rowSelectionModel.isSelectionEmpty() || columnSelectionModel.isSelectionEmpty()) {
            selectionBounds.setBounds(-1, -1, -1, -1);
        } else {
            // Width and height are max minus min, so columns 1 to 3 on row 4 give x 1, y 4, width
            // 2, height 0.
            selectionBounds.setBounds(columnSelectionModel.getMinSelectionIndex(), rowSelectionModel.getMinSelectionIndex(), columnSelectionModel.getMaxSelectionIndex() - columnSelectionModel.getMinSelectionIndex(), rowSelectionModel.getMaxSelectionIndex() - rowSelectionModel.getMinSelectionIndex());
        }

        DefaultAssortmentApp app = DefaultAssortmentApp.instance;
        // Action states are updated only for settled events and only after initTextureActions has
        // created the shared actions.
        if (!listEvent.getValueIsAdjusting() && app != null && app.isAllowed() && !actionsInitialized) {
        	updateActionStates();
        }
    }

    /**
     * Works only on a single-cell selection in a texture column; an empty or wider selection
     * leaves every flag false. Add needs an editable texture cell, while delete and edit also need
     * the cell to hold a non-empty texture.
     */
    public final void updateActionStates() {
        boolean textureCell = false;
        boolean textureCellEmpty = false;
        boolean textureCellEditable = false;

        if (selectionBounds != null && (selectionBounds.width == 0 && selectionBounds.height == 0)) {
            int row = selectionBounds.y;
            int col = selectionBounds.x;
            TableColumn column = getColumnModel().getColumn(col);
            if (column.getCellRenderer() instanceof TextureCellRenderer) {
                textureCell = true;
                Texture texture = (Texture) getValueAt(row, col);
                textureCellEmpty = texture == null || emptyTexture.equals(texture);
                textureCellEditable = isCellEditable(row, col);

                //  Do not allow modifying locked textures
                if (!textureCellEmpty && DefaultAssortmentApp.instance.deferred) {
                    // In deferred mode, a texture with a non-empty owner makes the cell count as
                    // not editable, which disables all three actions.
                    String textureOwner = texture.owner;
                    if (textureOwner != null && textureOwner.length() > 0) {
                    	textureCellEditable = false;
                    }
                }
            }
        }

        addTextureAction.setEnabled(textureCell && textureCellEditable);
        deleteTextureAction.setEnabled(textureCell && textureCellEditable && !textureCellEmpty);
        editTextureAction.setEnabled(textureCell && textureCellEditable && !textureCellEmpty);
    }

    /**
     * Runs the saved standard copy action with this table as the source, keeping the command, time
     * and modifiers of the original event.
     */
    public final void performCopy(ActionEvent event) {

        savedActions.get("copy").actionPerformed(
            new ActionEvent(
                this, 
                event.getID(), 
                event.getActionCommand(), 
                event.getWhen(), 
                event.getModifiers()
            )
        );
    }

    /**
     * Resets every selected cell to its column's template value, or deletes the selected rows when
     * every column is selected.
     */
    public final void fillSelectedCells() {

        if (selectionBounds != null) {
            // Works on a copy of the bounds, since valueChanged updates selectionBounds in place.
            Rectangle bounds = new Rectangle(selectionBounds);

            // A selection spanning all columns has width equal to the column count minus one. With
            // 5 columns and width 4, the selected rows are removed through the sorter instead of
            // being filled.
            boolean entireColumns = ((bounds.width + 1) == getColumnCount());
            if (entireColumns) {
                ((TableSorter) getModel()).removeRows(bounds.y, bounds.y + bounds.height);
            } else {
                // An empty selection has width and height -1, giving zero rows and zero columns,
                // so nothing is written.
                int rows = bounds.height + 1;
                int cols = bounds.width + 1;

                // With bounds x 1, y 2, width 1 and height 2, columns 1 to 2 and rows 2 to 4 are
                // filled, six cells in all.
                for (int i = 0; i < cols; i++) {
                    int col = getColumnModel().getColumn(bounds.x + i).getModelIndex();
                    int viewIndex = convertColumnIndexToView(col);
                    
                    //  The value is taken from the underlying model, not from the sorter
                    Object value = getAssortmentModel().rowTemplate.getValue(col); 

                    // Rows are view rows offset from the top of the selection, and the column is
                    // converted back from the model index to a view index for setValueAt.
                    for (int j = 0; j < rows; j++) {
                        setValueAt(value, j + bounds.y, viewIndex);
                    }
                }
            }
        }
    }
}

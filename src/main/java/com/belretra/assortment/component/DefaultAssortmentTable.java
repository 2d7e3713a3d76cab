/*
 * Builds an assortment table from an XML table element and keeps track of the column order the
 * user changes. initFromElement creates the model and installs a primary key, then loads each
 * Column child. Each column's editor name picks a built-in type or a registered ColumnFactory, and
 * its attributes, choices and dependences shape the column that gets added. Dependences are
 * collected in options and attached only after every column exists. Columns the user drags are
 * recorded in movedColumns, which saveColumnOrder writes out as Column packets and
 * restoreColumnOrder and resetColumnOrder reapply or undo.
 */
package com.belretra.assortment.component;

import com.belretra.assortment.DefaultColumnFormula;
import com.belretra.assortment.IColumnFormula;
import com.belretra.assortment.Utilities;
import com.belretra.assortment.datanorm.DatanormPropertiesControl;
import com.belretra.assortment.editor.WholeNumberCellEditor;
import com.belretra.assortment.model.AssortmentTableModel;
import com.belretra.assortment.model.ColumnDependence;
import com.belretra.assortment.model.DefaultPrimaryKey;
import com.belretra.assortment.model.IPrimaryKey;
import com.belretra.assortment.model.KeyValueModel;
import com.belretra.util.MessageResources;
import com.belretra.xml.Element;

import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class is used to build an assortment table from configuration file
 */
public class DefaultAssortmentTable extends AbstractAssortmentTable {
    private static Logger log = Logger.getLogger("com.belretra.assortment.component.DefaultAssortmentTable");

    /**
     * Each name's position in this array is the type code used by loadColumn's switch, from 0 for
     * Default to 7 for WholeNumber; findEditorType matches names case-insensitively.
     */
    private final static String[] editorTypes = {
        "Default",
        "ComboBox", "NumericComboBox", "TextureComboBox",
        "Price", "PricePercent", "Numeric", "WholeNumber"
    };

    /**
     * These are the column attributes that loadColumn reads itself; any other attribute is passed
     * through to the column builder in the extension map.
     */
    private final static String[] reservedAttributes = {
        "id", "key", "editor", "default", "width", "editable", "expandable"
    };

    /**
     * Identifiers of user-moved columns, in the order of their last move; columnMoved removes
     * before it adds, so each id appears at most once.
     */
    public List movedColumns = new ArrayList();

    public DefaultAssortmentTable(IAssortmentPanel assortmentPanel) {
        super(assortmentPanel);
    }

    /**
     * Initializes the table model, its primary key and its columns from the given table element.
     */
    @Override
	public final void initFromElement(Element element, String label) {
        // The model must exist before the primary key and the columns are loaded, because both
        // write into getAssortmentModel().
        initModel(element.getAttribute("id"));
        loadPrimaryKey(element.getChildElement("PrimaryKey"), label);
        Vector columns = element.getChildElements("Column");
        for( int i = 0; i < columns.size(); i++ ) {
            Element columnElement = (Element)columns.elementAt(i);
            loadColumn(columnElement, label);
        }
        setName(localize(getTableId(), false, getTableId() + ".text"));
        AssortmentTableModel tableModel = getAssortmentModel();
        // Dependences are attached only here, after all columns are loaded, so a dependence may
        // name a column defined later in the element; a target missing from the model is logged
        // and skipped.
        for( Iterator it = options.keySet().iterator(); it.hasNext(); ) {
            String column = (String) it.next();
            int columnNumber = tableModel.getColumnIndex(column);
            List dependenceList = (List) options.get(column);
            for( int j = 0; j < dependenceList.size(); j++ ) {
                ColumnDependence dependence = (ColumnDependence) dependenceList.get(j);
                String dependenceColumn = dependence.column;
                if( tableModel.getColumnIndex(dependenceColumn) == -1 ) {
                    log.severe("Column " + column + ": specified dependence column " + dependenceColumn + " does not exist!");
                } else {
                    tableModel.getTableColumn(columnNumber).addDependence(dependence);
                }
            }
        }
        datanormProperties = DatanormPropertiesControl.parseProperties(element.getChildElement("Datanorm"));
        clearColumnFactories();
    }

    /**
     * The class is resolved with the package name derived from the element and label; when the
     * element is absent or its class can't be created, DefaultPrimaryKey is used, so loadColumn's
     * addColumn always finds a key.
     */
    private void loadPrimaryKey(Element primaryKeyElement, String label) {
        IPrimaryKey primaryKey = null;
        if( primaryKeyElement != null ) {
            String key_label = Utilities.getPackageName(primaryKeyElement, label);
            primaryKey = (IPrimaryKey) createInstance(primaryKeyElement.getAttribute("class"), key_label);
        }
        if( primaryKey == null ) {
            primaryKey = new DefaultPrimaryKey();
        }
        getAssortmentModel().primaryKey = primaryKey;
    }

    /**
     * If the formula class can't be created, createInstance has already logged it and the column
     * is loaded without a formula; otherwise the formula is registered as a model listener so it
     * is notified of model changes.
     */
    private void loadFormula(Element formulaElement, String label, String columnId) {
        IColumnFormula formula;
        String tableLabel = Utilities.getPackageName(formulaElement, label);
        String formulaClass = formulaElement.getAttribute("class");
        formula = (IColumnFormula) createInstance(formulaClass, tableLabel);
        if( formula == null ) {
            return;
        }
        formula.setTable(this);
        if( formula instanceof DefaultColumnFormula ) {
            ((DefaultColumnFormula) formula).configure(formulaElement, columnId);
        }
        getAssortmentModel().addTableModelListener(formula);
    }

    /**
     * Instantiates through the public no-argument constructor. A null or empty name returns null
     * without logging, and a non-empty label is prefixed, e.g. label "a.b" with "Key" gives
     * "a.b.Key". A missing class is logged as a warning and any other failure as severe, and both
     * return null.
     */
    public static Object createInstance(String className, String label) {
        if( className == null || className.length() == 0 ) {
            return null;
        }
        if( label != null && label.length() > 0 ) {
            className = label + "." + className;
        }
        try {
            Class c = Class.forName(className);
            Constructor con = c.getConstructor((Class[])null);
            return con.newInstance((Object[])null);
        }
        catch( ClassNotFoundException ec ) {
            log.warning("DefaultAssortmentTable: class '" + className + "' not found.");
        }
        catch( Exception e ) {
            log.log(Level.SEVERE, "error on creating object '" + className + "'.", e);
        }
        return null;
    }

    /*
     * Loads one column definition into the table
     */
    private void loadColumn(Element columnElement, String label) {
        Map ext_attributes = new HashMap();
        Enumeration attrNames = columnElement.getAttributes().keys();
        while( attrNames.hasMoreElements() ) {
            String attr = (String) attrNames.nextElement();
            // The flag stays true only when attr matches none of reservedAttributes, so e.g. a
            // "format" attribute is copied into ext_attributes while "width" is not.
            boolean reserved = true;
            for( int i = 0; i < reservedAttributes.length; i++ ) {
                if( attr.equals(reservedAttributes[i]) ) {
                    reserved = false;
                    break;
                }
            }
            if( reserved ) {
                ext_attributes.put(attr, columnElement.getAttribute(attr));
            }
        }
        String columnId = columnElement.getAttribute("id");
        Element formulaElement = columnElement.getChildElement("Formula");
        if( formulaElement != null ) {
            loadFormula(formulaElement, label, columnId);
        }
        // key="true" (any case) adds the column to the primary key that loadPrimaryKey installed.
        if( "true".equalsIgnoreCase(columnElement.getAttribute("key")) ) {
            getAssortmentModel().primaryKey.addColumn(columnId);
        }
        String editorType = columnElement.getAttribute("editor");
        // On this path the formula and the key column were already registered before the early
        // return, even though the column itself is never added.
        int type = findEditorType(editorType);
        ColumnFactory factory = null;
        if( type == -1 ) {
            // look up a factory for custom column types
            factory = findColumnFactory(editorType);
            if( factory == null ) {
                log.severe("table '" + getTableId() + "', column '" + columnId + "': Unsupported CellEditor '" + editorType + "'.");
                return;
            }
        }
        String defaultValue = columnElement.getAttribute("default");
        if( defaultValue == null ) {
            defaultValue = "";
        }
        // Types 2, 6 and 7 parse the default as BigDecimal or Integer below and type 4 as
        // BigDecimal, so an empty default becomes "0"; a non-numeric default throws
        // NumberFormatException out of this method.
        if( defaultValue.length() == 0 && (type == 2 || type == 4 || type == 5 || type == 6 || type == 7) ) {
            defaultValue = "0";
        }
        String width_str = columnElement.getAttribute("width");
        // Columns without a width get 100 pixels; a non-numeric width throws
        // NumberFormatException.
        int width = 100;
        if( width_str != null && width_str.length() > 0 ) {
            width = Integer.parseInt(width_str);
        }
        boolean expandable = false;
        // Only ComboBox and NumericComboBox read "expandable".
        if( type == 1 || type == 2 ) {
            String expand_str = columnElement.getAttribute("expandable");
            expandable = "true".equalsIgnoreCase(expand_str);
        }
        boolean editable = true;
        // Only Price reads "editable", and any value other than "false" keeps it editable; every
        // other type stays editable.
        if( type == 4 ) {
            String editable_str = columnElement.getAttribute("editable");
            if( editable_str != null ) {
                editable = !"false".equalsIgnoreCase(editable_str);
            }
        }
		MessageResources cfg = panel.getMessages();
        Object[] items = null;
        // Each Choice's id is its first child node's value, and its display text is the message
        // "<columnId>.<id>", e.g. column "color" with choice "red" looks up "color.red"; the id
        // itself is shown when there is no message.
        if( type == 1 || type == 2 || type == 3 ) {
            List itemList = new ArrayList();
            Vector choices = columnElement.getChildElements("Choice");
            for( int i = 0; i < choices.size(); i++ ) {
                Element choice = (Element)choices.elementAt(i);
                KeyValueModel model = new KeyValueModel();
                String id = choice.getChild(0).getNodeValue();
                model.setId(id);
                String localized = cfg.getMessageOrNull(columnId + '.' + id);
                model.setValue(localized != null ? localized : id);
                itemList.add(model);
            }
            items = new Object[itemList.size()];
            itemList.toArray(items);
        }
        // Dependences are only stored in options under the column id here; initFromElement
        // attaches them once every column exists.
        List dependenceList = new ArrayList();
        Vector dependences = columnElement.getChildElements("Dependence");
        for( int j = 0; j < dependences.size(); j++ ) {
            Element dependence = (Element)dependences.elementAt(j);
            String dependenceColumn = dependence.getAttribute("column");
            String type_str = dependence.getAttribute("type");
            dependenceList.add(new ColumnDependence(dependenceColumn, type_str));
        }
        if( dependenceList.size() > 0 ) {
            options.put(columnId, dependenceList);
        }
        switch( type ) {
        case 0:
            addTextColumn(columnId, defaultValue, width, editable, ext_attributes);
            break;
        case 1:
            addComboColumn(columnId, new KeyValueModel(defaultValue), items, width, expandable, ext_attributes);
            break;
        case 2:
            addComboColumn(columnId, new KeyValueModel(new BigDecimal(defaultValue)), items, width, expandable, ext_attributes);
            break;
        case 3:
            addTextureColumn(columnId, items, width, ext_attributes);
            break;
        case 4:
            addPriceColumn(columnId, new BigDecimal(defaultValue), width, false, editable, ext_attributes);
            break;
        case 5:
            // PricePercent passes its default as a string with the flag set to true, where Price
            // passes a BigDecimal with false.
            addPriceColumn(columnId, defaultValue, width, true, editable, ext_attributes);
            break;
        case 6:
            addNumericColumn(columnId, new BigDecimal(defaultValue), width, editable, ext_attributes);
            break;
        case 7:
            addColumn(columnId, new WholeNumberCellEditor(), null, new Integer(defaultValue), width, editable, ext_attributes);
            break;
        case -1:
            // custom column type created by its factory
            factory.createColumn(this, columnId, width, ext_attributes);
        default:
            break;
        }
    }

    /**
     * A null name matches nothing and gives -1, like any unknown name.
     */
    private static int findEditorType(String editorType) {
        for( int i = 0; i < editorTypes.length; i++ ) {
            if( editorTypes[i].equalsIgnoreCase(editorType) ) {
                return i;
            }
        }
        return -1;
    }

    // overrides JTable

    @Override
	public void columnMoved(TableColumnModelEvent e) {
        super.columnMoved(e);
        int from = e.getFromIndex();
        int to = e.getToIndex();
        // Swing also fires this event while a column is being dragged with equal indices; those
        // events are ignored.
        if( from == to ) {
            return;
        }
        // The column is read at its destination index because it has already moved; removing
        // before adding puts its id last.
        String columnId = (String) getColumnModel().getColumn(to).getIdentifier();
        movedColumns.remove(columnId);
        movedColumns.add(columnId);
    }

    // external model transformations

    /**
     * Store in data the position of all TableColumns that was changed.
     * @param data - artikelspalten element.
     * @return - amount of saved columns.
     */
    public final int saveColumnOrder(Element data) {
        // Only a column that was moved and whose view index differs from its model index is
        // written, e.g. model column 2 dragged to view 0 gives Column id="price" position="0"; the
        // return value counts these packets.
        TableColumnModel model = getColumnModel();
        int count = 0;
        int n = getColumnCount();
        for( int i = 0; i < n; i++ ) {
            TableColumn column = model.getColumn(i);
            int oldpos = column.getModelIndex();
            String columnId = (String) column.getIdentifier();
            if( movedColumns.contains(columnId) && i != oldpos ) {
                Element packet = data.ownerDocument.createElement("Column");
                packet.setAttribute("id", columnId);
                packet.setAttribute("position", i + "");
                data.appendChild(packet);
                count++;
            }
        }
        return count;
    }

    /**
     * Restore column order.
     */
    public final void restoreColumnOrder(Element data) {
        // Packets are applied in document order. A missing id or position is skipped, and so is
        // any packet where an unparsable position, an unknown id (getColumnIndex throws) or an
        // invalid index raises an exception. Each move goes through columnMoved, which adds the
        // column back to movedColumns.
        TableColumnModel model = getColumnModel();
        Vector columns = data.getChildElements("Column");
        for( int i = 0; i < columns.size(); i++ ) {
            Element packet = (Element) columns.get(i);
            String id = packet.getAttribute("id");
            String position = packet.getAttribute("position");
            if( id == null || position == null ) {
                continue;
            }
            try {
                int i1 = Integer.parseInt(position);
                moveColumn(model.getColumnIndex(id), i1);
            }
            catch( Exception e ) {
                continue;
            }
        }
    }

    /**
     * Reset column order.
     */
    public final void resetColumnOrder() {
        // Each model index i is located in the view; a moved column that is out of place is moved
        // back to view position i. These moves also pass through columnMoved, so the list is
        // cleared only after the loop.
        TableColumnModel model = getColumnModel();
        int n = getColumnCount();
        for( int i = 0; i < n; i++ ) {
            int i1 = convertColumnIndexToView(i);
            TableColumn column = model.getColumn(i1);
            String columnId = (String) column.getIdentifier();
            if( movedColumns.contains(columnId) && i1 != i ) {
                moveColumn(i1, i);
            }
        }
        movedColumns.clear();
    }
}

/*
 * Builds an assortment panel from an XML element. populate turns each child of dataElement into a
 * table, whose class createTable resolves by reflection, and stacks the tables vertically. The
 * dataElement, label, items, tables and autoResize fields it reads come from
 * AbstractAssortmentPanel, so they must be set before populate runs. When autoResize is false, the
 * tables are built and stored but not added to the panel.
 */
package com.belretra.assortment.component;

import com.belretra.assortment.Utilities;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.DefaultMessageResources;
import com.belretra.util.Log;
import com.belretra.util.MessageResources;
import com.belretra.xml.Element;

import java.lang.reflect.Constructor;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

/**
 * The default implementation of the <code>IAssortmentPanel</code>. Loads panel content from XML.
 */
public class DefaultAssortmentPanel extends AbstractAssortmentPanel {

    /**
     * Uses autoResize true and messages read from ApplicationConfig.instance.
     */
    public DefaultAssortmentPanel(String assortmentClass) {
        super(true, new DefaultMessageResources(ApplicationConfig.instance));
    }

    public DefaultAssortmentPanel(String assortmentClass, boolean autoResize, MessageResources cfg) {
        super(autoResize, cfg);
    }

    @Override
	public final void populate() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // The prefix feeds each table's label, which createTable uses to qualify short class
        // names.
        String prefix = Utilities.getPackageName(dataElement, label);
        if( dataElement != null ) {
            Vector tables = dataElement.getChildren();
            // One slot per child element, so the tables array follows the children's order.
            this.tables = new AbstractAssortmentTable[tables.size()];
            for( int i = 0; i < tables.size(); i++ ) {
                Element tableElement = (Element)tables.elementAt(i);
                String tableLabel = Utilities.getPackageName(tableElement, prefix);
                tableElement.getAttribute("id");
                this.tables[i] = createTable(tableElement.getAttribute("class"), tableLabel);
                // The column factories are assigned before initFromElement, so they are in place
                // while the table reads its element.
                this.tables[i].columnFactories = items;
                this.tables[i].initFromElement(tableElement, tableLabel);
                if( autoResize ) {
                    this.tables[i].setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                    // A name label goes above each table only when there are several, so a single
                    // table has no heading.
                    if( tables.size() > 1 ) {
                        JLabel tableName = new JLabel(this.tables[i].getName());
                        tableName.setBorder(new EmptyBorder(15, 15, 8, 15));
                        add(tableName);
                    }
                    JScrollPane scroller = new JScrollPane(this.tables[i]);
                    scroller.setRowHeaderView(new RowHeader(this.tables[i]));
                    scroller.setCorner("UPPER_LEFT_CORNER", new CornerPanel(true, this.tables[i]));
                    scroller.setCorner("LOWER_LEFT_CORNER", new CornerPanel(false, this.tables[i]));
                    add(scroller);
                }
            }
        }
    }

    public final AbstractAssortmentTable createTable(String actionClass, String i_label) {
        // A missing, empty or "DefaultAssortmentTable" class attribute gives the built-in table
        // without reflection.
        if( actionClass == null || actionClass.length() == 0 || actionClass.equals("DefaultAssortmentTable") ) {
            return new DefaultAssortmentTable(this);
        }
        // A non-empty label is prepended as a package: label "com.x" with class "PriceTable" loads
        // "com.x.PriceTable".
        if( i_label != null && i_label.length() > 0 ) {
            actionClass = i_label + "." + actionClass;
        }
        try {
            // The class needs a public constructor taking an IAssortmentPanel, and this panel is
            // passed to it. A missing class is logged as a warning and any other failure as an
            // error with its exception; both return null.
            Class c = Class.forName(actionClass);
            Constructor con = c.getConstructor(new Class[] {
                IAssortmentPanel.class
            });
            return (AbstractAssortmentTable)con.newInstance(new Object[] {
                this
            });
        }
        catch( ClassNotFoundException ec ) {
            Log.warn("DefaultAssortmentPanel: class '" + actionClass + "' not found.");
        }
        catch( Exception e ) {
            Log.error("DefaultAssortmentPanel: error on creating action object '" + actionClass + "'.");
            Log.exception(e);
        }
        return null;
    }
}

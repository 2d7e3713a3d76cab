package com.belretra.assortment.component;

import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.model.Assortment;
import com.belretra.util.MessageResources;
import com.belretra.xml.Element;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Base class for panels with assortment tables.
 */

public abstract class AbstractAssortmentPanel extends JPanel
		implements IAssortmentPanel, TableModelListener {

	/** Indication that the tables should be autoresized. */
	public boolean autoResize;

	/** Message resources needed for internationalization.	*/
	public MessageResources messages;

	/** List of tables in this panel. */
	public AbstractAssortmentTable[] tables;

	/** List of items to load data from. */
	public List items;

	/** Element to load data from. */
	public Element dataElement = null;

	/** Text for the label of this panel. */
	public String label = "";

	/**
	 *Constructs the assortment panel.
	 *
	 * @param autoResize if the table should autoresize
	 * @param messages message resources
	 */
	public AbstractAssortmentPanel(boolean autoResize,
			MessageResources messages) {
		this.autoResize = autoResize;
		this.messages = messages;
		if (autoResize) {
			addComponentListener(new ComponentAdapter() {
				@Override
				public final void componentResized(ComponentEvent e) {
					resizeTables();
				}
			});
		}
	}

	/**
	 * Loads the data of this panel.
	 *
	 * @param items items to load data from
	 * @param dataElement element to load data from
	 * @param label text for the label of this panel
	 */
	@Override
	public final void load(List items, Element dataElement, String label) {
		this.items = items;
		this.dataElement = dataElement;
		this.label = label;
		this.populate();
		this.items = null;
		this.dataElement = null;
		this.label = null;
	}

	/** @see IAssortmentPanel#isAutoResize() */
	@Override
	public final boolean isAutoResize() {
		return this.autoResize;
	}

	/** Whether the panel is shown; false without an application or with -nogui. */
	public final boolean isInteractive() {
		return DefaultAssortmentApp.instance != null && !DefaultAssortmentApp.instance.noGui;
	}

	/** @see IAssortmentPanel#getMessages() */
	@Override
	public final MessageResources getMessages() {
		return this.messages;
	}

	/**
	 * Populates this panel with the tables needed to display the data
	 * corresponding to the <code>dataElement</code> parameter passed to
	 * {@link #load(List, Element, String)}.
	 */
	public abstract void populate();

	/** @see javax.swing.event.TableModelListener#tableChanged(TableModelEvent) */
	@Override
	public void tableChanged(TableModelEvent e) {
	}

	/** @see IAssortmentPanel#getTables() */
	@Override
	public final AbstractAssortmentTable[] getTables() {
		return this.tables;
	}

	/** @see IAssortmentPanel#getTable(String) */
	@Override
	public final AbstractAssortmentTable getTable(String tableId) {
		for (int i = 0; i < this.tables.length; i++) {
			if (tableId.equals(this.tables[i].getTableId())) {
				return this.tables[i];
			}
		}
		return null;
	}

	/**
	 * Resizes the tables according to their preferred sizes and the size of
	 * this panel.
	 */
	public final void resizeTables() {
		for (int i = 0; i < this.tables.length; i++) {
			int mode = (getSize().width < this.tables[i].getPreferredSize().width) ?
					JTable.AUTO_RESIZE_OFF :
					JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS;
			this.tables[i].setAutoResizeMode(mode);
		}
	}

	/**
	 * Displays the values of the given assortment in this panel.
	 *
	 * @param assortment assortment to display
	 */
	@Override
	public final void display(Assortment assortment) {
		for (int i = 0; i < this.tables.length; i++) {
			this.tables[i].updateColumnHeaders(assortment);
		}
		this.repaint();
	}

	/** @see IAssortmentPanel#cancelEditing() */
	@Override
	public final void cancelEditing() {
		for (int i = 0; i < this.tables.length; i++) {
			this.tables[i].cancelEditing();
		}
	}

}

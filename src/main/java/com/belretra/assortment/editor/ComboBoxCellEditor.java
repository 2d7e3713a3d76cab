package com.belretra.assortment.editor;

import com.belretra.assortment.model.KeyValueModel;
import com.belretra.assortment.renderer.KeyValueCellRenderer;
import com.belretra.assortment.renderer.TextureCellRenderer;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class ComboBoxCellEditor extends DefaultCellEditor {

	/**
	 * The array of models allowed in this editor. If non-null, only items in 
	 * this collection may be rendered as cell values.
	 */
	public Object[] allowedValues;

	public ComboBoxCellEditor(JComboBox combo) {
		super(combo);
		// Editing starts on a double click.
		clickCountToStart = 2;
	}

	public final boolean isEditable() {
		JComboBox combo = (JComboBox)editorComponent;
		return combo.isEditable();
	}

	public final void dispose() {
		JComboBox combo = (JComboBox)editorComponent;
		// Detaches all items and the renderer from the combo box.
		combo.setModel(new DefaultComboBoxModel());
		combo.setRenderer(null);
	}

	/**
	 * Returns a copy of the item having the same value as the cell, otherwise 
	 * a new model wrapping the value. If there is no value, return null.
	 */
	@Override
	public Object getCellEditorValue() {
		Object retvalue = super.getCellEditorValue();
		if (retvalue == null) {
			// error condition
			return null;
		}
		// A selected KeyValueModel is returned as is, without cloning.
		if (retvalue instanceof KeyValueModel) {
			return retvalue;
		}
		// Typed text is trimmed before matching, so " Red " matches an item whose value is "Red".
		if (retvalue instanceof String)
			retvalue = ((String)retvalue).trim();

		// check if contains in list
		Object[] items = getItems();
		for (int i = 0; i < items.length; ++i) {
			if (!(items[i] instanceof KeyValueModel))
				continue;
			KeyValueModel model = (KeyValueModel)items[i];
			// A match on the value's string form returns a clone, keeping the cell value apart
			// from the list entry.
			if (model.getValue().toString().equals(retvalue.toString())) {
				return (KeyValueModel)model.clone();
			}
		}

		// not in the list, return wrapper model
		return new KeyValueModel(retvalue);
	}

	/**
	 * Tests if the given model occurs in the allowed values and therefore 
	 * supposed to be drawn.
	 */
	public final boolean containsItem(Object model) {
		// Compares by identity, so an equal but distinct object is not contained. allowedValues is
		// set only by createEditor for editable editors of KeyValueModel items.
		for (int i = 0; i < allowedValues.length; ++i) {
			if (model == allowedValues[i])
				return true;
		}
		return false;
	}

	public final Object[] getItems() {
		JComboBox combo = (JComboBox)editorComponent;
		Object[] result = new Object[combo.getItemCount()];
		for (int i = 0; i < result.length; ++i) {
			result[i] = combo.getItemAt(i);
		}
		return result;
	}

	public final ComboBoxModel getModel() {
		JComboBox combo = (JComboBox)editorComponent;
		return combo.getModel();
	}

	/**
	 * Inserts the specified item in the combobox if it is not a duplicate and 
	 * the value of the item is not empty or zero. If the value is a number, the 
	 * item will be inserted according to its value.
	 */
	public final void addItem(Object item) {
		if (item == null)
			return;
		Object value = item;
		if (item instanceof KeyValueModel)
			value = ((KeyValueModel)item).getValue();

		// don't add empty items
		if (value instanceof String) {
			if (value.toString().length() == 0)
				return;
		} else if (value instanceof Number) {
			// Any number whose double value is zero counts as empty, such as 0, 0.0 or 0.00.
			if (((Number)value).doubleValue() == 0)
				return;
		}

		JComboBox combo = (JComboBox)editorComponent;
		int count = combo.getItemCount();
		String stringValue = item.toString();

		// don't add duplicates
		for (int i = 0; i < count; ++i) {
			Object itemAtIndex = combo.getItemAt(i);
			if (itemAtIndex.toString().equals(stringValue))
				return;
		}

		// insert sorted according to string value or to numeric value
		if (combo instanceof NumberComboBox) {
			// The new item goes before the first larger value, keeping ascending order. For
			// example, adding 3 to 1, 5 inserts at index 1. Existing values must be comparable
			// with the new one.
			for (int i = 0; i < count; ++i) {
				Object obj = combo.getItemAt(i);
				if (obj instanceof KeyValueModel)
					obj = ((KeyValueModel)obj).getValue();
				@SuppressWarnings("unchecked")
				Comparable obj_comp = (Comparable)obj;
				if (obj_comp.compareTo(value) > 0) {
					combo.insertItemAt(item, i);
					return;
				}
			}
		} else {
			// Uses the collator of the default locale, so ordering follows that locale.
			Collator coll = Collator.getInstance();
			CollationKey insert = coll.getCollationKey(stringValue);
			for (int i = 0; i < count; ++i) {
				CollationKey obj = coll.getCollationKey(combo.getItemAt(i).toString());
				if (obj.compareTo(insert) > 0) {
					combo.insertItemAt(item, i);
					return;
				}
			}
		}
		// Reached when no item sorts after the new one, including an empty list.
		combo.addItem(item);
	}

	/**
	 * Items are added in the given order, with no sorting and no skipping of empty or duplicate
	 * entries. Null just clears.
	 */
	public final void setItems(final Collection items) {
		JComboBox combo = (JComboBox)editorComponent;
		combo.removeAllItems();
		if (items == null)
			return;
		for (Iterator it = items.iterator(); it.hasNext(); ) 
			combo.addItem(it.next());
	}

	/**
	 * Create an editor that supports adding and completing entries.
	 */
	public static ComboBoxCellEditor createEditor(Object[] items, boolean editable, boolean numeric) {
		JComboBox combo;
		if (numeric) 
			combo = new NumberComboBox();
		else
			combo = new StringComboBox();
		combo.setEditable(editable);
		// Numeric editors, and lists holding any item that is not a KeyValueModel, keep the given
		// order and the default renderer.
		boolean simple = numeric;
		if (items != null) {
			for (int i = 0; i < items.length; ++i) {
				if (!simple && !(items[i] instanceof KeyValueModel))
					simple = true;
			}
			if (!simple) {
				// sort all KeyValueModel items by string
				final Collator coll = Collator.getInstance();
				// Sorts the caller's array in place.
				Arrays.sort(items, new Comparator() {
					@Override
					public final int compare(Object a, Object b) {
						return coll.compare(a.toString(), b.toString());
					}
				});
			}
			for (int i = 0; i < items.length; ++i) {
				combo.addItem(items[i]);
			}
		}
		ComboBoxCellEditor editor = new ComboBoxCellEditor(combo);
		// Only editable lists made entirely of KeyValueModel items get the KeyValueCellRenderer
		// and allowedValues.
		if (editable && !simple) {
			combo.setRenderer(new KeyValueCellRenderer(editor));
			editor.allowedValues = items;
		}
		return editor;
	}

	/**
	 * Create an editor that renders texture images in the drop-down list.
	 */
	public static ComboBoxCellEditor createTextureEditor(Object[] items) {
		JComboBox combo = new JComboBox();
		combo.setEditable(false);
		combo.setRenderer(new TextureCellRenderer());
		if (items != null) {
			for (int i = 0; i < items.length; ++i) {
				combo.addItem(items[i]);
			}
		}
		return new ComboBoxCellEditor(combo);
	}

	/**
	 * Create a copy of the specified editor that is made of different swing 
	 * components, but supports the same set of methods.
	 */
	public static ComboBoxCellEditor copyEditor(ComboBoxCellEditor editor) {
		JComboBox combo_old = (JComboBox)editor.editorComponent;
		JComboBox combo_new;
		if (combo_old instanceof NumberComboBox)
			combo_new = new NumberComboBox();
		else if (combo_old instanceof StringComboBox)
			combo_new = new StringComboBox();
		else
			combo_new = new JComboBox();
		// The copy shares the old model, so item changes show in both editors. allowedValues is
		// not carried over.
		combo_new.setModel(combo_old.getModel());
		combo_new.setEditable(combo_old.isEditable());
		if (combo_old.getRenderer() instanceof TextureCellRenderer)
			combo_new.setRenderer(new TextureCellRenderer());
		else if (combo_old.getRenderer() instanceof KeyValueCellRenderer)
			combo_new.setRenderer(new KeyValueCellRenderer(editor));
		return new ComboBoxCellEditor(combo_new);
	}
}

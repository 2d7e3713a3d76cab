/*
 * Presents one editable property for several edited objects at once, for display in a property
 * sheet table. The values array holds one entry per object; each entry that is, or adapts to, a
 * ValueSource supplies columns, and a child property is built for each column that every entry
 * shares with an equivalent definition. Children read their per-object values from the parent's
 * holders by column id, and setValue pushes a new value back up through applyChild before refresh
 * rebuilds the tree from the root. Children are created lazily by getChildren, and setValues
 * notifies ItemListeners after rebuilding any existing children.
 */
package esign;

import com.l2fprod.common.propertysheet.Property;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyEditor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/******************************************************************************
 * A class that supports the <code>Property</code> interface for use with the
 * <code>l2fprod.common.propertysheet.PropertySheetTable</code> class.
 ******************************************************************************/
public class MultiValueProperty implements Property {
	/**
	 * One entry per edited object; an entry may be a ValueSource, a ValueWrapper adaptable to one,
	 * or a plain value.
	 */
	public Object[] values = new Object[0];

	/**
	 * Holds ItemListener instances, told when children are added or values are updated.
	 */
	private List listeners = new ArrayList();

	/**
	 * Stays null until getChildren first runs; while null, rebuildChildren does nothing, so
	 * children are only rebuilt once someone has asked for them.
	 */
	private MultiValueProperty[] subProperties = null;

	/**
	 * Null for the root; refresh climbs this link so rebuilding always starts at the top.
	 */
	public MultiValueProperty parent;

	private Object currentValue;

	private transient PropertyChangeSupport changeSupport = new PropertyChangeSupport(
			this);

	private PropertyEditor editor;

	public Column descriptor;

	/**
	 * Maps each entry of values to its ValueSource, or to null when it has none; replaced whenever
	 * setValues installs new entries.
	 */
	private Map valueCache = new HashMap(0);

	/**
	 * Ignores a listener already registered, comparing by identity, so each one is notified once
	 * per event.
	 */
	public final void addListener(ItemListener listener) {
		for (int i = listeners.size() - 1; i >= 0; i--)
			if (listeners.get(i) == listener)
				return;

		listeners.add(listener);
	}

	/**
	 * Returns the columns common to all entries, in the first entry's order; if any entry lacks a
	 * ValueSource, the result is empty.
	 */
	private List filterItems() {
		if (this.values.length == 0)
			return new ArrayList(0);

		ValueSource holder;
		if ((holder = toHolder(this.values[0])) == null)
			return new ArrayList(0);

		// With a single entry every column is shared, so the intersection step is skipped.
		if (this.values.length == 1)
			return Arrays.asList(holder.getColumns());

		final Map[] values = new Map[this.values.length];
		for (int i = 0; i < this.values.length; i++) {
			ValueSource other;
			if ((other = toHolder(this.values[i])) == null)
				return new ArrayList(0);

			values[i] = indexById(other);
		}

		// Starts from the first entry's columns and drops any id another entry lacks or defines
		// differently. For example, {a,b,c} and {b,c,d} where c is not equivalent leaves only b.
		Map shared = values[0];
		for (int i = 1, len = values.length; i < len; i++) {
			// Keys are copied to an array because removing from the map while iterating its key
			// set would throw ConcurrentModificationException.
			Object[] keys = shared.keySet().toArray();
			for (int j = 0; j < keys.length; j++) {
				Object item = values[i].get(keys[j]);
				if (item == null
						|| !((Column) shared.get(keys[j])).isEquivalent((Column) item))
					shared.remove(keys[j]);
			}
		}

		ArrayList items = new ArrayList(shared.size());

		// Walks the first entry's columns again so that the result keeps their original order
		// rather than the hash map's order.
		Column[] current = holder.getColumns();
		for (int i = 0; i < current.length; i++) {
			Column column = current[i];
			if (shared.containsKey(column.getId()))
				items.add(column);
		}

		return items;
	}

	private static Map indexById(ValueSource holder) {
		Column[] columns = holder.getColumns();
		Map index = new HashMap(columns.length * 2 + 1);
		for (int j = 0; j < columns.length; j++)
			index.put(columns[j].getId(), columns[j]);

		return index;
	}

	/**
	 * Builds one child per shared column, links it to this node and loads its values before the
	 * array is published.
	 */
	private void createChildren() {
		List descs;
		MultiValueProperty[] subProperties = new MultiValueProperty[(descs = filterItems())
				.size()];
		for (int i = 0; i < descs.size(); i++) {
			Column val = (Column) descs.get(i);
			MultiValueProperty prop;
			(prop = createChild()).setDescriptor(val);
			prop.parent = this;
			prop.syncValuesFromParent();
			subProperties[i] = prop;
		}

		this.subProperties = subProperties;
	}

	public MultiValueProperty createChild() {
		return new MultiValueProperty();
	}

	/**
	 * Drops the cached editor and recursively disposes children; subProperties is cleared first,
	 * so a later getChildren rebuilds from scratch.
	 */
	public void dispose() {
		if (editor != null)
			editor = null;
		MultiValueProperty[] children = subProperties;
		subProperties = null;
		if (children != null)
			for (int i = 0; i < children.length; i++)
				if (children[i] != null)
					children[i].dispose();
	}

	private void fireItemsAdded() {
		if (listeners == null)
			return;
		// Notifies from a snapshot so that a listener may add or remove listeners during the
		// callback.
		Object[] listeners = this.listeners.toArray();
		for (int i = 0; i < listeners.length; i++) {
			ItemListener l;
			(l = (ItemListener) listeners[i]).onItemsAdded();
		}
	}

	public String getCategory() {
		return descriptor.getCategory();
	}

	/**
	 * Creates children on first use; later calls return the same array until a rebuild replaces
	 * it.
	 */
	public final MultiValueProperty[] getChildren() {
		if (subProperties == null)
			createChildren();
		return subProperties;
	}

	public String getDisplayName() {
		return descriptor.getDisplayName();
	}

	/**
	 * Creates the editor from the descriptor once, then pushes the current value into it on every
	 * call, so the caller always sees the latest value.
	 */
	public final PropertyEditor getEditor() {
		if (editor == null)
			editor = descriptor.createEditor();

		if (editor != null)
			editor.setValue(currentValue);

		return editor;
	}

	public final Object getResolvedValue(int i) {
		Object r = values[i];

		ValueSource holder;
		if ((holder = toHolder(r)) != null)
			r = holder.getValue();

		return r;
	}

	/**
	 * Resolves an entry to its ValueSource, adapting a ValueWrapper when needed; lookups go
	 * through valueCache, so an entry is adapted only once per setValues.
	 */
	public final ValueSource toHolder(Object r) {
		if (valueCache.containsKey(r))
			return (ValueSource) valueCache.get(r);

		ValueSource h = null;
		if (r instanceof ValueSource)
			h = (ValueSource) r;

		else if (r instanceof ValueWrapper)
			h = (ValueSource) ((ValueWrapper) r)
					.adaptTo(ValueSource.class);

		// Misses are stored as null too, and containsKey then returns them without trying to adapt
		// again.
		valueCache.put(r, h);

		return h;
	}

	/**
	 * Recomputes the shared columns, reuses existing children whose column id still appears,
	 * creates children for new ids, and disposes the rest.
	 */
	private void rebuildChildren() {
		if (subProperties == null)
			return;

		List descs;
		descs = filterItems();

		Map indexed = new HashMap(subProperties.length * 2 + 1);

		MultiValueProperty prop;
		for (int i = 0; i < subProperties.length; i++)
			if ((prop = subProperties[i]) != null)
				indexed.put(prop.descriptor.getId(), subProperties[i]);

		// Starts as every old child; each reused child is removed, so what remains at the end must
		// be disposed.
		List unused = new ArrayList(Arrays.asList(subProperties));

		// Cleared while the replacement array is built; it is assigned again only once complete.
		subProperties = null;

		MultiValueProperty[] newList = new MultiValueProperty[descs.size()];

		// A change in count means some column appeared or vanished; a brand new child also sets
		// the flag below.
		boolean added = descs.size() != indexed.size();
		for (int i = 0; i < descs.size(); i++) {
			final Column desc = (Column) descs.get(i);

			if ((prop = (MultiValueProperty) indexed.get(desc.getId())) != null) {
				prop.setDescriptor(desc);
				unused.remove(prop);
			}

			else {
				prop = createChild();
				prop.setDescriptor(desc);
				prop.parent = this;
				added = true;
			}

			prop.syncValuesFromParent();

			newList[i] = prop;
		}

		subProperties = newList;

		// Listeners hear about new children before the dropped ones are disposed.
		if (added)
			fireItemsAdded();

		for (int i = 0; i < unused.size(); i++)
			((MultiValueProperty) unused.get(i)).dispose();
	}

	/**
	 * Always rebuilds from the root, because a value change can alter which columns every entry
	 * shares.
	 */
	public final void refresh() {
		if (parent == null)
			rebuildChildren();
		else
			parent.refresh();
	}

	/**
	 * For each parent entry, fetches this column's value by id from the parent's holder, keeping
	 * the same index order as the parent's values.
	 */
	private void syncValuesFromParent() {
		final Object[] values = new Object[parent.values.length];
		for (int i = 0; i < values.length; i++)
			values[i] = parent.toHolder(parent.values[i])
					.lookup(descriptor.getId());

		setValues(values);
	}

	public final void removeListener(ItemListener listener) {
		listeners.remove(listener);
	}

	/**
	 * A different descriptor invalidates the cached editor, so the next getEditor call builds one
	 * from the new column.
	 */
	private void setDescriptor(Column def) {
		if (this.descriptor != def) {
			if (editor != null)
				editor = null;
		}

		this.descriptor = def;
	}

	/**
	 * Writes the same value into every entry, writes it into each parent holder through
	 * applyChild, then rebuilds the tree from the root.
	 */
	private void propagateValue(Object value) {
		for (int i = 0; i < values.length; i++)
			values[i] = value;
		parent.applyChild(this);

		refresh();
	}

	/**
	 * Replaces all entries, recomputes the displayed value from the first entry, and updates
	 * existing children before notifying listeners.
	 */
	public final void setValues(Object[] values) {
		this.values = values;
		// A fresh cache, because the old one is keyed on the previous entries.
		this.valueCache = new HashMap(
			this.values.length * 2 + 1);

		if (this.values.length == 0)
			currentValue = null;
		else {
			Object val = this.values[0];
			ValueSource holder;
			if ((holder = toHolder(val)) != null)
				val = holder.getValue();
			currentValue = val;
		}

		// Has no effect until children have been created through getChildren.
		rebuildChildren();

		fireItemsUpdated();
	}

	private void fireItemsUpdated() {

		if (listeners == null)
			return;
		Object[] listeners = this.listeners.toArray();
		for (int i = 0; i < listeners.length; i++) {
			ItemListener l;
			(l = (ItemListener) listeners[i]).onItemsUpdated();
		}
	}

	/**
	 * Stores the child's resolved value at index i into this node's holder at index i under the
	 * child's column id, then repeats this one level up until the root.
	 */
	public void applyChild(MultiValueProperty property) {

		for (int i = 0; i < values.length; i++) {
			ValueSource holder;
			(holder = toHolder(values[i])).put(
					property.descriptor.getId(), property.getResolvedValue(i));
		}

		if (parent != null)
			parent.applyChild(this);
	}

	public String getName() {
		return descriptor.getDisplayName();
	}

	public String getShortDescription() {
		return descriptor.getDescription();
	}

	public Class getType() {
		return currentValue == null ? Object.class : currentValue.getClass();
	}

	public Object getValue() {
		return currentValue;
	}

	/**
	 * Fires a change event only on a real change, but always propagates, so even an unchanged
	 * value is written back to every object.
	 */
	public void setValue(Object value) {
		Object oldValue = currentValue;
		currentValue = value;

		// Compares by identity first, then by equals; for example, a new null replacing a non-null
		// value fires an event.
		if (value != oldValue && (value == null || !value.equals(oldValue)))
			firePropertyChange(oldValue, getValue());

		propagateValue(currentValue);
	}

	/**
	 * Calling this also creates the editor and loads the current value into it.
	 */
	public boolean isEditable() {
		if (getEditor() != null)
			return true;
		return false;
	}

	public void readFromObject(Object object) {
	}

	public void writeToObject(Object object) {
	}

	/**
	 * Also registers on every child, which forces children to be created through getSubProperties.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {

		changeSupport.addPropertyChangeListener(listener);

		Property[] children;
		if ((children = getSubProperties()) != null)
			for (int i = 0; i < children.length; i++)
				children[i].addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {

		changeSupport.removePropertyChangeListener(listener);

		Property[] children;
		if ((children = getSubProperties()) != null)
			for (int i = 0; i < children.length; i++)
				children[i].removePropertyChangeListener(listener);
	}

	public final void firePropertyChange(Object oldValue, Object newValue) {
		changeSupport.firePropertyChange("value", oldValue, newValue);
	}

	/**
	 * Makes a shallow field copy through Object.clone; a CloneNotSupportedException is rethrown
	 * unchecked.
	 */
	public Object clone() {

		Object clone = null;

		try {
			clone = super.clone();
		} catch (CloneNotSupportedException exception) {

			throw new RuntimeException(exception);
		}

		return clone;
	}

	public Property getParentProperty() {

		return parent;
	}

	public Property[] getSubProperties() {

		return getChildren();
	}
}

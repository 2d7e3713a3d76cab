package esign;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * FilterPanel shows one combo box per property key next to a list of
 * entries. The listModel holds the entries of the current items that match
 * the values selected in the combo boxes, so that the user can filter down
 * the items.
 */
public class FilterPanel implements ItemListener, ListSelectionListener {

    public CatalogManager catalog;

    public NodeFilter filter;

    public Collection items;

    public JComponent ui;

    public JList list;

    public ListSelectionModel selectionModel;

    public EntryListModel listModel;

    public HashMap selections;

    public JComboBox[] combos;

    public FilterComboModel[] comboModels;

    public String[] keys;

    /*
     * The constructor stores the catalog, creates the list and selection
     * models and constructs the filter instance.
     */
    public FilterPanel(CatalogManager catalog) {
        this.catalog = catalog;

        items = null;
        listModel = new ResultListModel();
        selectionModel = new DefaultListSelectionModel();
        selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        filter = new NodeFilter(catalog);
        filter.comparator = new SortOrder(new DimensionComparator());

        initKeys();
        selections = new HashMap();
    }

    /* Sets the property keys to filter by, together with the text shown
     * for the "all" entry of each key's combo box. */
    public void initKeys() {
        setKeys(new String[] {
            "wood",
            "surface",
            "sorting",
            "quality",
            "specific",
            "design",
            "manufacturer"
        }, new String[] {
            "all woods",
            "all surfaces",
            "all sortings",
            "all qualities",
            "all specifics",
            "all designs",
            "all manufacturers"
        });
    }

    /* Sets the keys and creates one combo model per key, using the
     * matching entry of defaults as its "all" value. */
    public final void setKeys(String[] keys, String[] defaults) {
        this.keys = keys;
        comboModels = new FilterComboModel[this.keys.length];
        // comboModels.length == keys.length
        for (int i = 0; i < this.keys.length; i++) {
            comboModels[i] = new FilterComboModel(keys[i], defaults[i]);
        }
    }

    /* This will reset the interactive user interface to a setting where
     * all the filters are set to "all". After calling this the boxes will
     * all be back to "all" values. */
    public void resetCombos() {
        for (int i = 0; i < comboModels.length; i++) {
            if (combos != null) combos[i].removeItemListener(this);
            comboModels[i].resetSelection();
            if (combos != null) combos[i].addItemListener(this);
        }
        selections.clear();
    }

    /* Fills each combo with the distinct values its key has in the given
     * entries. */
    public final void updateComboValues(Collection items) {
        Set item_values = new HashSet();
        for (int i = 0; i < keys.length; i++) {
            Iterator e = items.iterator();
            while (e.hasNext()) {
                Product2 item = (Product2)e.next();
                Object value = item.getProperty(keys[i]);
                if (value != null) item_values.add(value);
            }
            comboModels[i].updateEntries(item_values);
            item_values.clear();
        }
    }

    /* Fills each combo with the distinct values its key has in the filtered
     * entries. For a key with a selected value, the entries are filtered
     * again by all other selections only, so that the combo still offers
     * the alternatives to its own selection. */
    public final void updateFilteredComboValues(List filtered_entries_list) {
        Set item_values = new HashSet();
        HashMap selections_copy = new HashMap();
        List filtered_entries;

        for (int i = 0; i < keys.length; i++) {
            if (selections.containsKey(keys[i])) {
                selections_copy.clear();
                selections_copy.putAll(selections);
                selections_copy.remove(keys[i]);
                filtered_entries = filter.filterNodes(items, selections_copy);
            } else {
                filtered_entries = filtered_entries_list;
            }
            
            Iterator e = filtered_entries.iterator();
            while (e.hasNext()) {
                Product2 item = (Product2)e.next();
                Object value = item.getProperty(keys[i]);
                if (value != null) item_values.add(value);
            }
            comboModels[i].updateEntries(item_values);
            item_values.clear();
        }
    }

    /* Grabs the currently selected things from the comboModels and
     * puts them into the HashMap. This HashMap is then used by the
     * refreshList method to filter the current entries list based
     * on the filter values the user applied. */
    public final void applySelections() {
        for (int i = 0; i < comboModels.length; i++) {
            comboModels[i].saveSelection(selections);
        }
    }

    /* This refreshes the entry list based on the current items and combo
     * box filters. The selected entry is kept if it is still in the list,
     * otherwise the first entry is selected. */
    public final void refreshList() {
        List filtered_entries = filter.filterNodes(items, selections);

        updateFilteredComboValues(filtered_entries);

        int selected_index = -1;
        int min_index = selectionModel.getMinSelectionIndex();
        if (min_index != -1) {
            Product2 current_selection = (Product2)listModel.getElementAt(min_index);
            selected_index = filtered_entries.indexOf(current_selection);
        }
        listModel.replaceEntries(filtered_entries);

        if ((selected_index == -1) && (listModel.getSize() > 0)) {
            selected_index = 0;
        }

        if (selected_index != -1) {
            selectionModel.setSelectionInterval(selected_index, selected_index);
            if (list != null) list.ensureIndexIsVisible(selected_index);
                
        } else {
            selectionModel.clearSelection();
        }
    }

    /* Sets the items shown by this filter panel. If the current selections
     * are applied and leave no entries, or are not applied, the combos are
     * reset and all items are shown. */
    public final void setItems(Collection items, boolean reset) {
        List filtered_entries = null;

        this.items = items;
        if (reset) {
            filtered_entries = filter.filterNodes(items, selections);
            updateFilteredComboValues(filtered_entries);
        }
        if ((filtered_entries == null) || (filtered_entries.size() == 0)) {
            resetCombos();
            filtered_entries = filter.filterNodes(items, null);
            updateComboValues(filtered_entries);
        }
        if (list != null) updatePrototype(filtered_entries);
        listModel.replaceEntries(filtered_entries);
        if (list == null) selectionModel.clearSelection();
    }

    /* Uses the entry with the longest text as the list's prototype cell
     * value. */
    public final void updatePrototype(List items) {
        if (items.size() > 0) {
            Product2 entry = (Product2)items.get(0);
            String m = entry.getLabel(0);
            int m_len = m.length();
            for (int i = items.size() - 1; i > 0; i--) {
                Object current = items.get(i);
                String text = ((Product2)current).getLabel(0);
                if (text.length() > m_len) {
                    m_len = text.length();
                    entry = (Product2)current;
                }
            }
            list.setPrototypeCellValue(entry);
        } else {
            list.setPrototypeCellValue(null);
            list.setFixedCellWidth(-1);
            list.setFixedCellHeight(-1);
        }
    }

    public final Product2 getSelectedEntry() {
        Product2 selected = null;
        int i = selectionModel.getMinSelectionIndex();
        if (i != -1) selected = (Product2)listModel.getElementAt(i);
        return selected;
    }

    public final void selectEntry(Identifier selected) {
        Product2 entry = catalog.getProductTree().getItem(selected);
        int i = listModel.indexOf(entry);
        selectionModel.setSelectionInterval(i, i);
        if (list != null && i != -1) list.ensureIndexIsVisible(i);
    }

    public final void selectEntryOrReload(Identifier selected, boolean reload) {
        Product2 entry = catalog.getProductTree().getItem(selected);
        int i = listModel.indexOf(entry);
        if (i == -1 && reload && items != null && items.contains(selected)) {
            resetCombos();
            refreshList();
            i = listModel.indexOf(entry);
        }
        selectionModel.setSelectionInterval(i, i);
        if (list != null && i != -1) list.ensureIndexIsVisible(i);
    }

    /**
     * Get the user interface component built previously, or build one with
     * buildUI.
     */
    public final JComponent getUI() {
        if (ui == null) ui = buildUI();
        return ui;
    }

    /**
     * Build user interface component. This method will create all the needed
     * GUI elements to display the current entries list.
     */
    public JComponent buildUI() {
        JPanel ui = new JPanel(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = -1;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;

        combos = new JComboBox[keys.length];
        for (int i = 0; i < keys.length; i++) {
            combos[i] = new JComboBox(comboModels[i]);
            combos[i].addItemListener(this);
            constraints.gridy++;
            ui.add(combos[i], constraints);
        }

        list = new JList(listModel);
        list.setSelectionModel(selectionModel);
        list.addListSelectionListener(this);
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public final Component getListCellRendererComponent(JList list,
                                                        Object value,
                                                        int index,
                                                        boolean isSelected,
                                                        boolean cellHasFocus) {
                super.getListCellRendererComponent(
                    list, value, index, isSelected, cellHasFocus);
                if (value != null) setText(((Product2)value).getName());
                return (Component)this;
            }
        });

        JScrollPane pane = new JScrollPane(list);

        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.gridheight = combos.length;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        ui.add(pane, constraints);

        return ui;
    }

    /**
     * itemStateChanged is called when the user selects an item in a combo box.
     * This method applies the combo selections and refreshes the list.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.DESELECTED) return;
        applySelections();
        refreshList();
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
    }

    /* This is a list model for a combo box model. Each instance of this class
     * keeps track of all the distinct values for a particular key. This list
     * tries to keep the selected value whenever the list is updated.
     * If the selected value is not in the list of entries given to the
     * updateEntries method, then the default value is selected. */
    public final class FilterComboModel
    extends AbstractListModel
    implements ComboBoxModel {

        public ArrayList items;

        public Object selected;

        public String key;

        public String defaultValue;

        public String leadingValue;

        public FilterComboModel(String key, String defaultValue) {
            items = new ArrayList();
            leadingValue = null;
            this.key = key;
            this.defaultValue = defaultValue;
            selected = this.defaultValue;
        }

        public final void resetSelection() {
            setSelectedItem(defaultValue);
        }

        @Override
        public final void setSelectedItem(Object object) {
            if ((selected != null && !selected.equals(object)) ||
                 selected == null && object != null) {
                selected = object;
                // Signals a change of the selected item.
                fireContentsChanged(this, -1, -1);
            }
        }

        @Override
        public final Object getSelectedItem() {
            return selected;
        }

        @Override
        public final int getSize() {
            return items.size();
        }

        @Override
        public final Object getElementAt(int index) {
            return items.get(index);
        }

        public final void updateEntries(Collection entries) {
            int old_last_index = items.size() - 1;
            items.clear();
            items.addAll(entries);
            Collections.sort(items);
            if ((leadingValue != null) && items.remove(leadingValue))
                items.add(0, leadingValue);
            items.add(0, defaultValue);

            if (!items.contains(selected)) selected = defaultValue;

            if (old_last_index >= 0)
                fireIntervalRemoved(this, 0, old_last_index);

            int last_index = items.size() - 1;
            if (last_index >= 0) fireIntervalAdded(this, 0, last_index);
        }

        public final void saveSelection(HashMap selections) {
            if( selected != null && !selected.equals(defaultValue)) {
                selections.put(key, selected);
            } else {
                selections.remove(key);
            }
        }

    }

    protected static final class ResultListModel
    extends AbstractListModel
    implements EntryListModel {

        public List entries = new ArrayList();

        public ResultListModel() {
        }

        @Override
        public final Object getElementAt(int index) {
            return entries.get(index);
        }

        @Override
        public final int getSize() {
            return entries.size();
        }

        @Override
        public final int indexOf(Object object) {
            return entries.indexOf(object);
        }

        @Override
        public final void replaceEntries(Collection entries) {
            int old_last_index = this.entries.size() - 1;
            this.entries.clear();
            this.entries.addAll(entries);
            if (old_last_index >= 0) {
                fireIntervalRemoved(this, 0, old_last_index);
            }
            int last_index = this.entries.size() - 1;
            if (last_index >= 0) {
                fireIntervalAdded(this, 0, last_index);
            }
        }

    }

}

/*
 * A combo box that filters quotes by one party type: 1 sales representative, 2 building project,
 * any other value customer. Item 0 is the all label, and every later item is an Entry whose
 * toString shows the party's name. bindTo stores the source list and calls refresh, which rebuilds
 * the model from categoriesOf. While it does, the refreshing flag keeps events from reaching the
 * listeners added through addFilterListener. The static helpers categoryOf, idOf and nameOf are
 * shared with CategoryMatcher.
 */
package esign;

import ca.odell.glazedlists.EventList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combo box to filter the quotes by one of their parties: 1 sales representative, 2 building project,
 * 3 customer. Offers "all" and the parties of the quotes shown in the bound list.
 */
public final class CategoryFilter extends JComboBox {
    private final int type;
    private final String allLabel;
    private EventList boundList;
    private boolean refreshing;
    private final ArrayList listeners = new ArrayList();

    public CategoryFilter(final int type, final String allLabel) {
        this.type = type;
        this.allLabel = allLabel;
        addItem(allLabel);
        addActionListener(new ActionListener() {
            public final void actionPerformed(final ActionEvent e) {
                // Events raised while refresh rebuilds the model are not forwarded, so a model
                // swap is not taken for a user choice.
                if (!refreshing) {
                    for (int i = 0; i < listeners.size(); ++i) {
                        ((ActionListener) listeners.get(i)).actionPerformed(e);
                    }
                }
            }
        });
    }

    /** the party of the given type of a quote */
    public static Object categoryOf(final Quote quote, final int type) {
        // Any type other than 1 or 2 selects the customer.
        return type == 1 ? (Object) quote.salesRepresentative : type == 2 ? (Object) quote.buildingProject : quote.customer;
    }

    public static int idOf(final Object category) {
        // Anything else, null included, gets -1, the same value getSelectedId uses for all.
        return category instanceof Customer ? ((Customer) category).id
            : category instanceof SalesRepresentative ? ((SalesRepresentative) category).id
            : category instanceof BusinessPartner ? ((BusinessPartner) category).id : -1;
    }

    public static String nameOf(final Object category) {
        if (category instanceof Customer) {
            return ((Customer) category).lastName + ", " + ((Customer) category).firstName;
        }
        if (category instanceof SalesRepresentative) {
            return ((SalesRepresentative) category).lastName + ", " + ((SalesRepresentative) category).firstName;
        }
        return category instanceof BusinessPartner ? ((BusinessPartner) category).name : "";
    }

    /** the parties of the given type of the quotes, one for each id, sorted by name */
    public static ArrayList categoriesOf(final EventList quotes, final int type) {
        // Keyed by id, so each party appears once; a repeated id replaces the stored object but
        // keeps its first slot, and the sort then reorders everything anyway.
        final LinkedHashMap byId = new LinkedHashMap();
        for (int i = 0; i < quotes.size(); ++i) {
            final Object category = categoryOf((Quote) quotes.get(i), type);
            if (category != null) {
                byId.put(Integer.valueOf(idOf(category)), category);
            }
        }
        final ArrayList list = new ArrayList(byId.values());
        // Names compare ignoring case, so "smith, a" and "Smith, A" are equal and, because
        // Collections.sort is stable, keep their first-seen order.
        Collections.sort(list, new Comparator() {
            public final int compare(final Object o1, final Object o2) {
                return nameOf(o1).compareToIgnoreCase(nameOf(o2));
            }
        });
        return list;
    }

    /** id of the selected party, -1 for "all" */
    public final int getSelectedId() {
        // Index 0 is the all label and index -1 means no selection, so both give -1; any higher
        // index holds an Entry.
        return getSelectedIndex() > 0 ? idOf(((Entry) getSelectedItem()).category) : -1;
    }

    public final void addFilterListener(final ActionListener listener) {
        listeners.add(listener);
    }

    public final void bindTo(final EventList list) {
        this.boundList = list;
        refresh();
    }

    /** selects the given party, adding it if it is not offered */
    public final void selectCategory(final Object category) {
        if (category == null) {
            return;
        }
        for (int i = 1; i < getItemCount(); ++i) {
            // Parties match by id rather than identity, so a different object for the same party
            // selects the entry already offered.
            if (idOf(((Entry) getItemAt(i)).category) == idOf(category)) {
                setSelectedIndex(i);
                return;
            }
        }
        // An unknown party is appended so it can be selected even if no bound quote carries it.
        addItem(new Entry(category));
        setSelectedIndex(getItemCount() - 1);
    }

    /** offers the parties of the bound list again, keeping the selection */
    public final void refresh() {
        // The refreshing check stops a nested call while a rebuild is in progress.
        if (boundList == null || refreshing) {
            return;
        }
        // The selection is read from the old model before that model is replaced.
        final int selectedId = getSelectedId();
        final Object selected = getSelectedItem();
        refreshing = true;
        final DefaultComboBoxModel model = new DefaultComboBoxModel();
        model.addElement(allLabel);
        final ArrayList categories = categoriesOf(boundList, type);
        boolean found = false;
        for (int i = 0; i < categories.size(); ++i) {
            final Entry entry = new Entry(categories.get(i));
            model.addElement(entry);
            if (idOf(entry.category) == selectedId) {
                model.setSelectedItem(entry);
                found = true;
            }
        }
        // A selected party that no bound quote carries any more is appended and kept selected, so
        // the filter does not fall back to all by itself.
        if (selectedId != -1 && !found) {
            model.addElement(selected);
            model.setSelectedItem(selected);
        }
        // refreshing stays true until the new model is installed, so any action event this raises
        // is not passed to the filter listeners.
        setModel(model);
        refreshing = false;
    }

    private static final class Entry {
        final Object category;

        Entry(final Object category) {
            this.category = category;
        }

        public final String toString() {
            return nameOf(category);
        }
    }
}

/*
 * Lists the names of the parties of one type found in the quotes, and refreshes the list whenever
 * the quote list changes. Parties added through the button are kept in added and are appended
 * while no quote refers to them yet. categories holds the parties in the same order as the names
 * in the list model, so a list index picks the matching party. addParty asks for a name, stores a
 * new party of the tab's type and, on success, refreshes the list and selects that party.
 */
package esign;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;

import com.belretra.util.ApplicationConfig;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * Tab of the quote manager that lists the parties of one type of the quotes
 * (1 sales representatives, 2 building projects, 3 customers); an editable tab adds new ones.
 */
public final class QuoteTabPanel extends JPanel {
    private final int type;
    private final EventList quotes;
    private final DefaultListModel model = new DefaultListModel();
    private final JList list = new JList(model);
    /**
     * Runs parallel to model: entry i is the party whose name is at list index i. It is replaced
     * on each refresh.
     */
    private ArrayList categories = new ArrayList();
    /**
     * Parties created in this tab, kept so that they stay listed before any quote uses them.
     */
    private final ArrayList added = new ArrayList();

    public QuoteTabPanel(final QuoteManagerDialog dialog, final QuoteService service, final int type, final EventList quotes, final boolean editable) {
        super(new BorderLayout());
        this.type = type;
        this.quotes = quotes;
        add(new JScrollPane(list));
        setBorder(new EmptyBorder(10, 10, 10, 10));
        if (editable) {
            final JButton addButton = new JButton(ApplicationConfig.getLocalizedString("QuoteTabPanel.add"));
            addButton.addActionListener(new ActionListener() {
                public final void actionPerformed(final ActionEvent e) {
                    // The service given to the constructor must also be a DaoFactory, or the cast
                    // fails when the button is clicked.
                    addParty((DaoFactory) service);
                }
            });
            add(addButton, BorderLayout.SOUTH);
        }
        quotes.addListEventListener(new ListEventListener() {
            public final void listChanged(final ListEvent event) {
                refresh();
            }
        });
        refresh();
    }

    /** asks for the name of a new party ("last name, first name"; a building project: its name), stores and selects it */
    private void addParty(final DaoFactory store) {
        final String name = JOptionPane.showInputDialog(this, ApplicationConfig.getLocalizedString("QuoteTabPanel.add.question" + type));
        // null means the prompt was cancelled. An empty answer is not null and goes on to be
        // stored.
        if (name == null) {
            return;
        }
        // Limit 2 splits at the first comma only. For example, "Smith, Anna, Jr" gives last name
        // "Smith" and first name "Anna, Jr". Text with no comma gives a null first name.
        final String[] names = name.split(",", 2);
        final String firstName = names.length > 1 ? names[1].trim() : null;
        final Object party;
        final boolean stored;
        // Type 3 makes a customer and type 1 a sales representative. Any other type makes a
        // building project named by the whole trimmed text, commas included.
        if (type == 3) {
            final Customer customer = new Customer();
            customer.lastName = names[0].trim();
            customer.firstName = firstName;
            stored = store.getQuoteStore().addCustomer(customer);
            party = customer;
        } else if (type == 1) {
            party = new SalesRepresentative(0, null, firstName, names[0].trim(), null);
            stored = store.getCustomerStore().addRepresentative((SalesRepresentative) party);
        } else {
            party = new BusinessPartner(0, null, name.trim(), null, null, null, null, null, null);
            stored = store.getProjectStore().insert((BusinessPartner) party);
        }
        // When the store reports failure, nothing is added and the list stays as it was.
        if (stored) {
            added.add(party);
            refresh();
            // Selection comes after refresh, because refresh rebuilds categories and the list.
            selectById(CategoryFilter.idOf(party));
        }
    }

    /** the selected party, null for none */
    public final Object getSelected() {
        // -1 means nothing is selected.
        return list.getSelectedIndex() == -1 ? null : categories.get(list.getSelectedIndex());
    }

    private void refresh() {
        categories = CategoryFilter.categoriesOf(quotes, type);
        // the parties added here that have no quote yet
        for (int i = 0; i < added.size(); ++i) {
            boolean listed = false;
            for (int j = 0; j < categories.size(); ++j) {
                // Parties are matched by id, so an added party is listed once, through the quotes,
                // as soon as a quote refers to it.
                listed |= CategoryFilter.idOf(categories.get(j)) == CategoryFilter.idOf(added.get(i));
            }
            if (!listed) {
                categories.add(added.get(i));
            }
        }
        // The model is refilled in the order of categories, which keeps list indexes and parties
        // matched.
        model.clear();
        for (int i = 0; i < categories.size(); ++i) {
            model.addElement(CategoryFilter.nameOf(categories.get(i)));
        }
    }

    /** selects the party with the given id (none for -1) */
    public final void selectById(final int id) {
        // Clears first, so an id that matches no party leaves nothing selected. setSelectedIndex
        // replaces the selection, so if several parties share the id, the last one stays selected.
        list.clearSelection();
        for (int i = 0; i < categories.size(); ++i) {
            if (CategoryFilter.idOf(categories.get(i)) == id) {
                list.setSelectedIndex(i);
                list.ensureIndexIsVisible(i);
            }
        }
    }
}

package esign;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * Tab of the quote manager that lists the parties of one type of the quotes
 * (1 sales representatives, 2 building projects, 3 customers).
 */
public final class QuoteTabPanel extends JPanel {
    private final int type;
    private final EventList quotes;
    private final DefaultListModel model = new DefaultListModel();
    private final JList list = new JList(model);
    private ArrayList categories = new ArrayList();

    public QuoteTabPanel(final QuoteManagerDialog dialog, final QuoteService service, final int type, final EventList quotes, final boolean editable) {
        super(new BorderLayout());
        this.type = type;
        this.quotes = quotes;
        add(new JScrollPane(list));
        setBorder(new EmptyBorder(10, 10, 10, 10));
        quotes.addListEventListener(new ListEventListener() {
            public final void listChanged(final ListEvent event) {
                refresh();
            }
        });
        refresh();
    }

    private void refresh() {
        categories = CategoryFilter.categoriesOf(quotes, type);
        model.clear();
        for (int i = 0; i < categories.size(); ++i) {
            model.addElement(CategoryFilter.nameOf(categories.get(i)));
        }
    }

    /** selects the party with the given id (none for -1) */
    public final void selectById(final int id) {
        list.clearSelection();
        for (int i = 0; i < categories.size(); ++i) {
            if (CategoryFilter.idOf(categories.get(i)) == id) {
                list.setSelectedIndex(i);
                list.ensureIndexIsVisible(i);
            }
        }
    }
}

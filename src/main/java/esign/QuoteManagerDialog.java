/*
 * Shows the stored quotes in a dialog with a quote table tab and three tabs for customers, sales
 * representatives and building projects, and lets the user create, load, delete and open quotes.
 * Quotes from the repository go into one sorted event list, newest first. The three tab panels
 * share that list, and it also feeds a chain of three category filters and a text search before it
 * reaches the table model. Each change to the table model makes the category filters refresh
 * against the rows that passed every filter. The actions, refreshQuotes and selectQuote use the
 * table, model and filters that createContent builds, so they assume it has already run.
 */
package esign;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.gui.TableFormat;
import ca.odell.glazedlists.swing.EventTableModel;
import ca.odell.glazedlists.swing.TableComparatorChooser;
import ca.odell.glazedlists.swing.TextComponentMatcherEditor;

import com.belretra.assortment.action.AbstractMenuAction;
import com.belretra.parkettstudio.ParkettstudioClient;
import com.belretra.util.AppFolders;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

public final class QuoteManagerDialog extends OkCancelDialog implements TableModelListener {
    private static Logger log = Logger.getLogger("com.belretra.commerce.quote.ui.QuoteManagerDialog");
    /**
     * Stripe colour shared by every cell renderer of the quote table; it is public so other code
     * can match it.
     */
    public static final Color LIGHT_BLUE = new Color(221, 238, 255);
    /**
     * The tab titles are kept in fields because detailsAction and selectQuote find a tab by
     * comparing its title, not by its index.
     */
    private final String quoteTabTitle = getString("QuoteManagerDialog.quoteTab");
    private final String salesRepTabTitle = getString("QuoteManagerDialog.salesrepresentativeTab");
    private final String customerTabTitle = getString("QuoteManagerDialog.customerTab");
    private final String buildingProjectTabTitle = getString("QuoteManagerDialog.buildingProjectTab");

    /**
     * Set once in the constructor; it supplies the repository and is passed to each QuoteTabPanel.
     */
    private QuoteService quoteService;
    private ParkettstudioClient client;
    private QuoteDao quoteRepository;
    private DecimalFormat priceFormat;
    private QuoteTabPanel salesRepTab;
    private QuoteTabPanel customerTab;
    private QuoteTabPanel buildingProjectTab;
    private JTabbedPane tabbedPane;
    /**
     * Holds every quote from the repository. The tab panels, the filter chain and the header sort
     * chooser all share this one list, so clearing or refilling it updates them all.
     */
    private SortedList sortedQuotes;
    /**
     * Wraps the last list in the filter chain, so its row indexes are positions among the filtered
     * and sorted quotes.
     */
    private EventTableModel tableModel;
    private JTable quoteTable;
    private JTextField searchField;
    /**
     * The three category filters use the same codes as their matchers and tab panels: 1 for sales
     * representatives, 2 for building projects and 3 for customers.
     */
    private CategoryFilter salesRepFilter;
    private CategoryFilter customerFilter;
    private CategoryFilter buildingProjectFilter;

    /**
     * Creates a quote only when a customer and a sales representative are selected in their tabs.
     * The building project may stay null.
     */
    private AbstractMenuAction newAction = new AbstractMenuAction("QuoteManagerDialog.newButton") {
        // the quote of the current room for the customer, sales representative and building project chosen in their tabs
        public final void actionPerformed(final ActionEvent event) {
            final Quote quote = new Quote();
            quote.customer = (Customer) QuoteManagerDialog.this.customerTab.getSelected();
            quote.salesRepresentative = (SalesRepresentative) QuoteManagerDialog.this.salesRepTab.getSelected();
            quote.buildingProject = (BusinessPartner) QuoteManagerDialog.this.buildingProjectTab.getSelected();
            if (quote.customer == null || quote.salesRepresentative == null) {
                JOptionPane.showMessageDialog(QuoteManagerDialog.this, getString("QuoteManagerDialog.newButton.missing"), getString("MESSAGE"), JOptionPane.PLAIN_MESSAGE);
                return;
            }
            // The client fills the quote's sections from its current floor plan. The subtotal and
            // grand total then both take the total the quote reports for type 1.
            new FloorTreeBuilder(QuoteManagerDialog.this.client).populateTree(quote);
            quote.subtotal = quote.grandTotal = quote.totalByType(1);
            quote.creationDate = new Date();
            // The id exists only after this first save, and the file names depend on it. If the
            // save fails, nothing is written and the list is not reloaded. Example: id 42 gives
            // quotes/42.xml and quotes/42.pdf.
            if (QuoteManagerDialog.this.quoteRepository.saveQuote(quote)) {
                // the room and the printout of the quote lie beside the database, named by the quote
                quote.xmlFileUrl = "quotes/" + quote.id + ".xml";
                quote.pdfFileUrl = "quotes/" + quote.id + ".pdf";
                // The folder is created first so that saving the room file and writing the PDF can
                // create their files inside it.
                new File(AppFolders.resolvePath(35, "quotes")).mkdirs();
                QuoteManagerDialog.this.client.saveFile(new File(AppFolders.resolvePath(35, quote.xmlFileUrl)));
                QuoteManagerDialog.this.writePdf(quote, AppFolders.resolvePath(35, quote.pdfFileUrl));
                // Saves a second time so the file paths set above are stored too.
                QuoteManagerDialog.this.quoteRepository.saveQuoteWithChildren(quote, false);
                // The list is reloaded before selectQuote runs, because selectQuote can only find
                // the new quote once it is among the table rows.
                QuoteManagerDialog.this.refreshQuotes();
                QuoteManagerDialog.this.selectQuote(quote);
            }
        }
    };

    /**
     * Hands the selected quote to the client. The dialog hides while the client loads and closes
     * only when loading succeeds.
     */
    private AbstractMenuAction loadAction = new AbstractMenuAction("QuoteManagerDialog.loadButton") {
        {
            putValue(SMALL_ICON, QuoteManagerDialog.loadIcon("media/actions/rollover/open.gif"));
        }

        public final void actionPerformed(final ActionEvent event) {
            Quote quote;
            if ((quote = QuoteManagerDialog.this.getSelectedQuote()) != null) {
                QuoteManagerDialog.this.setVisible(false);
                boolean loaded = false;
                // When the client cannot load quotes, loaded stays false with no warning. Both
                // that case and a failed load bring the dialog back into view.
                if (QuoteManagerDialog.this.client.canLoadQuotes() && !(loaded = QuoteManagerDialog.this.client.loadQuote(quote))) {
                    log.warning("Cannot load quote with id " + quote.id);
                }
                if (loaded) {
                    QuoteManagerDialog.this.close();
                } else {
                    QuoteManagerDialog.this.setVisible(true);
                }
            }
        }
    };    private JButton loadButton;

    /**
     * Deletes the selected quote after the user confirms. The list is reloaded only on success; on
     * failure it is left unchanged and the id is logged.
     */
    private AbstractMenuAction deleteAction = new AbstractMenuAction("QuoteManagerDialog.DeleteQuoteAction") {
        {
            putValue(SMALL_ICON, QuoteManagerDialog.loadIcon("media/actions/rollover/delete_edit.gif"));
        }

        public final void actionPerformed(final ActionEvent event) {
            Quote quote;
            if ((quote = QuoteManagerDialog.this.getSelectedQuote()) != null &&
                    JOptionPane.showConfirmDialog(QuoteManagerDialog.this, getString("QuoteManagerDialog.DeleteQuoteAction.confirm"), getString("MESSAGE"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                if (QuoteManagerDialog.this.quoteRepository.deleteQuote(quote)) {
                    QuoteManagerDialog.this.refreshQuotes();
                } else {
                    log.severe("Cannot delete quote with id " + quote.id);
                }
            }
        }
    };    private JButton deleteButton;

    /**
     * Opens the stored PDF of the selected quote with the system's document viewer. A quote
     * without a PDF path does nothing, even though the action is enabled.
     */
    private AbstractMenuAction pdfAction = new AbstractMenuAction("QuoteManagerDialog.pdfButton") {
        {
            putValue(SMALL_ICON, QuoteManagerDialog.loadIcon("media/actions/rollover/pdf.gif"));
        }

        public final void actionPerformed(final ActionEvent event) {
            Quote quote;
            if ((quote = QuoteManagerDialog.this.getSelectedQuote()) != null && quote.pdfFileUrl != null) {
                try {
                    Utilities.openDocument(AppFolders.resolvePath(35, quote.pdfFileUrl));
                    return;
                } catch (final IOException e) {
                    // When the viewer cannot be launched, the error is logged and a message
                    // appears over the dialog's owner.
                    log.log(Level.SEVERE, "can't launch acrobat reader", e);
                    JOptionPane.showMessageDialog(QuoteManagerDialog.this.getOwner(), getString("ParkettstudioClient.acrobat.notfound.message"), getString("MESSAGE"), JOptionPane.PLAIN_MESSAGE);
                    return;
                }
            }
        }

    };    private JButton pdfButton;

    /**
     * Jumps from a name cell to the matching entry in its tab. Column 1 is the customer, column 2
     * the sales representative and column 3 the building project.
     */
    private AbstractMenuAction detailsAction = new AbstractMenuAction() {
        {
            putValue(NAME, getString("QuoteManagerDialog.contextmenu.itemDetails"));
            actionKey = "QuoteManagerDialog.ShowDetailsAction";
            putValue(SMALL_ICON, QuoteManagerDialog.loadIcon("/media/actions/empty16.gif"));
        }

        public final void actionPerformed(final ActionEvent event) {
            int selectedRow, selectedColumn;
            // The selected column is a view index. It matches the model column because header
            // reordering is turned off in createQuotePanel.
            if ((selectedRow = QuoteManagerDialog.this.quoteTable.getSelectedRow()) != -1 && (selectedColumn = QuoteManagerDialog.this.quoteTable.getSelectedColumn()) != -1) {
                final Quote quote = (Quote) QuoteManagerDialog.this.tableModel.getElementAt(selectedRow);
                String tabTitle = null;
                switch (selectedColumn) {
                    case 1: {
                        // When the reference is missing, -1 is passed as the id to select.
                        QuoteManagerDialog.this.customerTab.selectById(quote.customer != null ? quote.customer.id : -1);
                        tabTitle = QuoteManagerDialog.this.customerTabTitle;
                        break;
                    }
                    case 2: {
                        QuoteManagerDialog.this.salesRepTab.selectById(quote.salesRepresentative != null ? quote.salesRepresentative.id : -1);
                        tabTitle = QuoteManagerDialog.this.salesRepTabTitle;
                        break;
                    }
                    case 3: {
                        QuoteManagerDialog.this.buildingProjectTab.selectById(quote.buildingProject != null ? quote.buildingProject.id : -1);
                        tabTitle = QuoteManagerDialog.this.buildingProjectTabTitle;
                        break;
                    }
                }
                // Columns 0 and 4, the date and the price, leave tabTitle null, so no tab changes.
                if (tabTitle != null) {
                    for (int i = 0; i < QuoteManagerDialog.this.tabbedPane.getTabCount(); ++i) {
                        if (QuoteManagerDialog.this.tabbedPane.getTitleAt(i).equals(tabTitle)) {
                            QuoteManagerDialog.this.tabbedPane.setSelectedIndex(i);
                        }
                    }
                }
            }
        }
    };

    /**
     * Narrows the list to the category in the selected name cell by setting the matching filter to
     * that quote's customer, sales representative or building project. Columns 0 and 4 are
     * ignored.
     */
    private AbstractMenuAction filterAction = new AbstractMenuAction() {
        {
            putValue(NAME, getString("QuoteManagerDialog.contextmenu.itemToFilter"));
            actionKey = "QuoteManagerDialog.SelectInFilterAction";
            putValue(SMALL_ICON, QuoteManagerDialog.loadIcon("/media/actions/empty16.gif"));
        }

        public final void actionPerformed(final ActionEvent event) {
            int selectedRow, selectedColumn;
            if ((selectedRow = QuoteManagerDialog.this.quoteTable.getSelectedRow()) != -1 && (selectedColumn = QuoteManagerDialog.this.quoteTable.getSelectedColumn()) != -1) {
                final Quote quote = (Quote) QuoteManagerDialog.this.tableModel.getElementAt(selectedRow);
                switch (selectedColumn) {
                    case 1: {
                        QuoteManagerDialog.this.customerFilter.selectCategory(quote.customer);
                        break;
                    }
                    case 2: {
                        QuoteManagerDialog.this.salesRepFilter.selectCategory(quote.salesRepresentative);
                        break;
                    }
                    case 3: {
                        QuoteManagerDialog.this.buildingProjectFilter.selectCategory(quote.buildingProject);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Keeps the service and client and takes the repository and price format from them. No UI is
     * built here; createContent builds it.
     */
    public QuoteManagerDialog(final JFrame frame, final QuoteService quoteService, final ParkettstudioClient client) {
        super(frame, true);
        this.quoteService = quoteService;
        this.client = client;
        this.quoteRepository = quoteService.getQuoteRepository();
        this.priceFormat = client.getPriceFormat();
    }

    /**
     * Asks for an 850 by 600 size and sets the localized title.
     */
    public final void setup() {
        this.setPreferredSize(new Dimension(850, 600));
        this.setTitle(getString("QuoteManagerDialog.title"));
    }

    /**
     * Loads all quotes from the repository into the sorted list shared by the quote table tab and
     * the three tab panels. The tabs are added in the order quotes, customers, sales
     * representatives, building projects, and mnemonics 1 to 4 follow that order.
     */
    public final JComponent createContent() {
        final JPanel panel = new JPanel(new BorderLayout());
        final ArrayList list = this.quoteRepository.listQuotes();
        EventList eventList;
        (eventList = new BasicEventList()).addAll(list);
        // newest quotes first
        this.sortedQuotes = new SortedList(eventList, new Comparator() {
            // The arguments are swapped on purpose. For quotes created on day 2 and day 5,
            // comparing day 5 to day 2 gives a positive result, so the day 2 quote sorts after the
            // day 5 quote.
            private static int compareDates(final Quote first, final Quote second) {
                final Date date;
                return (date = second.creationDate).compareTo(first.creationDate);
            }

            public final int compare(final Object o, final Object o2) {
                return compareDates((Quote) o, (Quote) o2);
            }
        });
        this.tabbedPane = new JTabbedPane();
        this.tabbedPane.addTab(this.quoteTabTitle, new ImageIcon("media/quotemanager/quote.gif"), this.createQuotePanel(this.sortedQuotes));
        // The category codes given to the tab panels are 3 for customer, 1 for sales
        // representative and 2 for building project, the same codes the filters use.
        this.tabbedPane.addTab(this.customerTabTitle, new ImageIcon("media/quotemanager/customer.gif"), this.customerTab = new QuoteTabPanel(this, this.quoteService, 3, this.sortedQuotes, true), getString("QuoteManagerDialog.customerTab.tooltip"));
        this.tabbedPane.addTab(this.salesRepTabTitle, new ImageIcon("media/quotemanager/salesrepresentative.gif"), this.salesRepTab = new QuoteTabPanel(this, this.quoteService, 1, this.sortedQuotes, true), getString("QuoteManagerDialog.salesrepresentativeTab.tooltip"));
        this.tabbedPane.addTab(this.buildingProjectTabTitle, new ImageIcon("media/quotemanager/buildingproject.gif"), this.buildingProjectTab = new QuoteTabPanel(this, this.quoteService, 2, this.sortedQuotes, true), getString("QuoteManagerDialog.buildingProjectTab.tooltip"));
        this.tabbedPane.setFocusable(false);
        this.tabbedPane.setMnemonicAt(0, KeyEvent.VK_1);
        this.tabbedPane.setMnemonicAt(1, KeyEvent.VK_2);
        this.tabbedPane.setMnemonicAt(2, KeyEvent.VK_3);
        this.tabbedPane.setMnemonicAt(3, KeyEvent.VK_4);
        this.tabbedPane.setToolTipTextAt(0, getString("QuoteManagerDialog.quoteTab.tooltip"));
        this.tabbedPane.setToolTipTextAt(1, getString("QuoteManagerDialog.customerTab.tooltip"));
        this.tabbedPane.setToolTipTextAt(2, getString("QuoteManagerDialog.salesrepresentativeTab.tooltip"));
        this.tabbedPane.setToolTipTextAt(3, getString("QuoteManagerDialog.buildingProjectTab.tooltip"));
        panel.add(this.tabbedPane);
        return panel;
    }

    /**
     * Builds the filter controls, the quote table and the button row on top of the shared list.
     * Quotes pass through the sales representative, customer and building project filters and then
     * the text search, and the result becomes the table model.
     */
    private JPanel createQuotePanel(final SortedList list) {
        final JPanel mainPanel = new JPanel(new BorderLayout());
        final JPanel filterPanel = new JPanel(new BorderLayout());
        final JPanel matcherPanel = new JPanel(new GridLayout(1, 3));
        final JPanel tablePanel = new JPanel(new BorderLayout());

        this.loadButton = new JButton(loadAction);
        // The action's icon from the rollover folder becomes the hover icon, and the default
        // variant replaces the normal icon. Load, delete and PDF start disabled until a row is
        // selected.
        this.loadButton.setRolloverIcon(this.loadButton.getIcon());
        this.loadButton.setIcon(QuoteManagerDialog.loadIcon("media/actions/default/open.gif"));
        this.loadAction.setEnabled(false);
        this.deleteButton = new JButton(deleteAction);
        this.deleteButton.setRolloverIcon(this.deleteButton.getIcon());
        this.deleteButton.setIcon(QuoteManagerDialog.loadIcon("media/actions/default/delete_edit.gif"));
        this.deleteAction.setEnabled(false);
        this.pdfButton = new JButton(pdfAction);
        this.pdfButton.setRolloverIcon(this.pdfButton.getIcon());
        this.pdfButton.setIcon(QuoteManagerDialog.loadIcon("media/actions/default/pdf.gif"));
        this.pdfAction.setEnabled(false);
        final JPanel buttonPanel = new JPanel(new BorderLayout());
        final JPanel buttonRow;
        (buttonRow = new JPanel()).add(new JButton(newAction));
        buttonRow.add(loadButton);
        buttonRow.add(deleteButton);
        buttonRow.add(pdfButton);
        buttonPanel.add(buttonRow, "West");
        buttonPanel.setBorder(new EmptyBorder(10, 0, 0, 0));

        // Each filter receives a localized label for its all-entries choice, along with its
        // category code.
        this.salesRepFilter = new CategoryFilter(1, getString("QuoteManagerDialog.filter.allSalesRepresentatives"));
        this.customerFilter = new CategoryFilter(3, getString("QuoteManagerDialog.filter.allCustomers"));
        this.buildingProjectFilter = new CategoryFilter(2, getString("QuoteManagerDialog.filter.allBuildingProjects"));
        this.searchField = new JTextField();

        final CategoryMatcher salesRepMatcher = new CategoryMatcher(this.salesRepFilter, 1);
        final CategoryMatcher customerMatcher = new CategoryMatcher(this.customerFilter, 3);
        final CategoryMatcher buildingProjectMatcher = new CategoryMatcher(this.buildingProjectFilter, 2);

        final JPanel salesRepPanel = new JPanel(new BorderLayout());
        final JPanel customerPanel = new JPanel(new BorderLayout());
        final JPanel buildingProjectPanel = new JPanel(new BorderLayout());

        customerPanel.add(this.customerFilter);
        customerPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        salesRepPanel.add(this.salesRepFilter);
        salesRepPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        buildingProjectPanel.add(this.buildingProjectFilter);
        buildingProjectPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));

        matcherPanel.add(customerPanel);
        matcherPanel.add(salesRepPanel);
        matcherPanel.add(buildingProjectPanel);
        matcherPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        final JComponent comp = FieldDecorator.decorateField(this.searchField, QuoteManagerDialog.loadIcon("media/magnify_glass.png"));

        // Each FilterList wraps the previous one, so a row is shown only when every matcher and
        // the text in the search field accept it.
        final FilterList salesRepFilteredList = new FilterList(list, salesRepMatcher);
        final FilterList customerFilteredList = new FilterList(salesRepFilteredList, customerMatcher);
        final FilterList buildingProjectFilteredList = new FilterList(customerFilteredList, buildingProjectMatcher);
        final FilterList searchFilteredList = new FilterList(buildingProjectFilteredList, new TextComponentMatcherEditor(this.searchField, new QcClosure2(this.priceFormat)));
        // Has five columns: 0 creation date, 1 customer as last name and first name, 2 sales
        // representative, 3 building project name, 4 grand total. A missing building project or
        // total yields null.
        this.tableModel = new EventTableModel(searchFilteredList, new TableFormat() {
            public final int getColumnCount() {
                return 5;
            }

            public final String getColumnName(final int column) {
                String columnName = null;
                switch (column) {
                    case 0: {
                        columnName = ApplicationConfig.getLocalizedString("QuoteManagerDialog.table.quote.colname.creationdate");
                        break;
                    }
                    case 1: {
                        columnName = ApplicationConfig.getLocalizedString("QuoteManagerDialog.table.quote.colname.nameofcustomer");
                        break;
                    }
                    case 2: {
                        columnName = ApplicationConfig.getLocalizedString("QuoteManagerDialog.table.quote.colname.nameofsalesrepresentative");
                        break;
                    }
                    case 3: {
                        columnName = ApplicationConfig.getLocalizedString("QuoteManagerDialog.table.quote.colname.nameofbuildingProject");
                        break;
                    }
                    case 4: {
                        columnName = ApplicationConfig.getLocalizedString("QuoteManagerDialog.table.quote.colname.price");
                        break;
                    }
                }
                return columnName;
            }

            private static Object valueFor(final Quote quote, final int column) {
                Object value = null;
                switch (column) {
                    case 0: {
                        value = quote.creationDate;
                        break;
                    }
                    case 1: {
                        value = quote.customer.lastName + ", " + quote.customer.firstName;
                        break;
                    }
                    case 2: {
                        value = quote.salesRepresentative.lastName + ", " + quote.salesRepresentative.firstName;
                        break;
                    }
                    case 3: {
                        if (quote.buildingProject != null) {
                            value = quote.buildingProject.name;
                            break;
                        }
                        break;
                    }
                    case 4: {
                        if (quote.grandTotal != null) {
                            value = quote.grandTotal;
                            break;
                        }
                        break;
                    }
                }
                return value;
            }

            public final Object getColumnValue(final Object o, final int n) {
                return valueFor((Quote) o, n);
            }
        });
        // Registering the dialog makes tableChanged refresh the three category filters on every
        // change to the filtered rows.
        this.tableModel.addTableModelListener(this);
        this.quoteTable = new JTable(this.tableModel) {
            // The table stretches to fill the viewport whenever the viewport is taller than the
            // table's rows, so the space below the last row still belongs to the table.
            public final boolean getScrollableTracksViewportHeight() {
                final Component parent;
                if ((parent = this.getParent()) instanceof JViewport) {
                    parent.repaint();
                    if (parent.getHeight() > this.getPreferredSize().height) {
                        return true;
                    }
                    return false;
                }
                return false;
            }

            @Override
            public final Class getColumnClass(int column) {
                Object o;
                if (this.getRowCount() > 0 && (o = this.getValueAt(0, column)) != null) {
                    return o.getClass();
                }
                return super.getColumnClass(column);
            }
        };
        this.quoteTable.addMouseListener(new MouseAdapter() {

            // The popup and its items are created once, on the first popup trigger, and then
            // reused with updated state.
            private JPopupMenu popupMenu = null;
            private ComponentGroup menuGroup;
            public ActionMenuItem detailsItem;
            public ActionMenuItem filterItem;
            public ActionMenuItem loadItem;
            public ActionMenuItem deleteItem;
            public ActionMenuItem pdfItem;

            private JPopupMenu buildPopupMenu() {
                final JPopupMenu menu = new JPopupMenu();
                menuGroup = new ComponentGroup(menu);
                final JMenuItem detailsItem;
                detailsItem = new JMenuItem(QuoteManagerDialog.this.detailsAction);
                detailsItem.setFont(detailsItem.getFont().deriveFont(Font.BOLD));
                this.detailsItem = new ActionMenuItem(detailsItem, QuoteManagerDialog.this.detailsAction.getId());
                this.menuGroup.addChild(this.detailsItem);
                final JMenuItem filterItem;
                filterItem = new JMenuItem(QuoteManagerDialog.this.filterAction);
                this.filterItem = new ActionMenuItem(filterItem, QuoteManagerDialog.this.filterAction.getId());
                this.menuGroup.addChild(this.filterItem);
                this.menuGroup.addChild(new MenuSeparator());
                final JMenuItem loadItem = new JMenuItem(QuoteManagerDialog.this.loadAction);
                this.loadItem = new ActionMenuItem(loadItem, QuoteManagerDialog.this.loadAction.getId());
                this.menuGroup.addChild(this.loadItem);
                final JMenuItem deleteItem = new JMenuItem(QuoteManagerDialog.this.deleteAction);
                this.deleteItem = new ActionMenuItem(deleteItem, QuoteManagerDialog.this.deleteAction.getId());
                this.menuGroup.addChild(this.deleteItem);
                this.menuGroup.addChild(new MenuSeparator());
                final JMenuItem pdfItem = new JMenuItem(QuoteManagerDialog.this.pdfAction);
                this.pdfItem = new ActionMenuItem(pdfItem, QuoteManagerDialog.this.pdfAction.getId());
                this.menuGroup.addChild(this.pdfItem);
                this.menuGroup.refresh(false);
                return menu;
            }

            public final void mousePressed(final MouseEvent e) {
                // When modifier bit 0x4 is set, the cell under the pointer becomes the selection
                // before the popup opens, so the menu acts on the row that was clicked. A
                // selection of two or more rows is kept.
                if ((e.getModifiers() & 0x4) != 0x0) {
                    final int r, c;
                    r = QuoteManagerDialog.this.quoteTable.rowAtPoint(e.getPoint());
                    c = QuoteManagerDialog.this.quoteTable.columnAtPoint(e.getPoint());
                    if (QuoteManagerDialog.this.quoteTable.getSelectedRowCount() < 2) {
                        QuoteManagerDialog.this.quoteTable.changeSelection(r, c, false, false);
                    }
                }
                // The popup trigger is checked on both press and release, because Swing platforms
                // differ in which event reports it.
                if (e.isPopupTrigger()) {
                    this.showContextMenu(e);
                }
            }

            public final void mouseReleased(final MouseEvent e) {
                if (e.isPopupTrigger()) {
                    this.showContextMenu(e);
                }
            }

            private void showContextMenu(final MouseEvent e) {
                if (popupMenu == null) {
                    popupMenu = this.buildPopupMenu();
                }
                this.updateMenuState();
                popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }

            // The details and filter items are shown only when the selected column is 1, 2 or 3.
            // Their label gets the cell value appended in quotes. A null cell, such as a quote
            // with no building project in column 3, keeps the plain label and disables both
            // actions.
            private void updateMenuState() {
                boolean hasSelection;
                boolean enabled = hasSelection = (QuoteManagerDialog.this.quoteTable.getSelectedRowCount() > 0);
                boolean columnSelected = false;
                if (hasSelection) {
                    final int r = QuoteManagerDialog.this.quoteTable.getSelectedRow();
                    final int c;
                    if ((c = QuoteManagerDialog.this.quoteTable.getSelectedColumn()) == 3 || c == 1 || c == 2) {
                        columnSelected = true;
                        final JMenuItem menuItem = (JMenuItem) this.detailsItem.component;
                        final Object value;
                        if ((value = QuoteManagerDialog.this.quoteTable.getValueAt(r, c)) != null) {
                            menuItem.setText(QuoteManagerDialog.this.detailsAction.getValue("Name") + " \"" + value + "\"");
                        } else {
                            menuItem.setText(QuoteManagerDialog.this.detailsAction.getValue("Name").toString());
                            enabled = false;
                        }
                    }
                }
                this.detailsItem.visible = columnSelected;
                this.filterItem.visible = columnSelected;
                QuoteManagerDialog.this.detailsAction.setEnabled(enabled);
                QuoteManagerDialog.this.filterAction.setEnabled(enabled);
                this.menuGroup.refresh(true);
            }
        });
        // A double click runs the details action on the selected cell, so it behaves the same as
        // the bold first item in the popup menu.
        this.quoteTable.addMouseListener(new MouseAdapter() {
            public final void mouseClicked(final MouseEvent mouseEvent) {
                if (mouseEvent.getClickCount() == 2) {
                    QuoteManagerDialog.this.detailsAction.actionPerformed(new ActionEvent(QuoteManagerDialog.this.quoteTable, 0, null));
                }
            }
        });
        // Load, delete and PDF are enabled exactly while a row is selected. The selection mode
        // below allows at most one row.
        this.quoteTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public final void valueChanged(final ListSelectionEvent e) {
                final boolean enabled;
                if (enabled = (QuoteManagerDialog.this.quoteTable.getSelectedRowCount() > 0)) {
                    QuoteManagerDialog.this.loadAction.setEnabled(true);
                    QuoteManagerDialog.this.deleteAction.setEnabled(true);
                    QuoteManagerDialog.this.pdfAction.setEnabled(true);
                } else {
                    QuoteManagerDialog.this.loadAction.setEnabled(false);
                    QuoteManagerDialog.this.deleteAction.setEnabled(false);
                    QuoteManagerDialog.this.pdfAction.setEnabled(false);
                }
            }
        });
        // Each renderer wraps the table's existing default for its class, so striping is added
        // without losing the normal formatting.
        this.quoteTable.setDefaultRenderer(Object.class, new StripedCellRenderer(QuoteManagerDialog.LIGHT_BLUE, null, this.quoteTable.getDefaultRenderer(Object.class)));
        this.quoteTable.setDefaultRenderer(Date.class, new StripedCellRenderer(QuoteManagerDialog.LIGHT_BLUE, null, this.quoteTable.getDefaultRenderer(Date.class)));
        // Prices are right-aligned and shown with the client's price format. A null value stays
        // empty.
        this.quoteTable.setDefaultRenderer(BigDecimal.class, new StripedCellRenderer(QuoteManagerDialog.LIGHT_BLUE, null, new DefaultTableCellRenderer() {
            {
                this.setHorizontalAlignment(RIGHT);
            }

            public final void setValue(final Object o) {
                super.setValue(o == null ? null : QuoteManagerDialog.this.priceFormat.format(o));
            }
        }));
        final Object unusedRenderer = null;
        for (int i = 0; i < this.quoteTable.getColumnCount(); ++i) {
            final TableColumn column = this.quoteTable.getColumnModel().getColumn(i);
            // Column 4, the price, gets a narrower preferred width than the four text and date
            // columns.
            if (i == 4) {
                column.setPreferredWidth(40);
            } else {
                column.setPreferredWidth(100);
            }
        }
        // Header reordering stays off because detailsAction, filterAction and the popup treat view
        // column numbers as model columns.
        this.quoteTable.getTableHeader().setReorderingAllowed(false);
        this.quoteTable.setShowGrid(false);
        this.quoteTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Header clicks re-sort the shared sorted list, replacing the newest-first order. Because
        // sorting happens in the list rather than in a JTable sorter, table row indexes stay equal
        // to model indexes.
        new TableComparatorChooser(this.quoteTable, list, true);
        tablePanel.add(new JScrollPane(this.quoteTable), "Center");
        tablePanel.add(buttonPanel, "South");
        tablePanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        filterPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        filterPanel.add(comp, "Center");
        filterPanel.add(matcherPanel, "South");
        mainPanel.add(filterPanel, "North");
        mainPanel.add(tablePanel, "Center");

        // The filters are bound to the end of the chain, so the choices they offer follow the rows
        // that are actually shown.
        this.salesRepFilter.bindTo(searchFilteredList);
        this.customerFilter.bindTo(searchFilteredList);
        this.buildingProjectFilter.bindTo(searchFilteredList);

        // Fired once so tableChanged fills the category filters for the initial rows.
        this.tableModel.fireTableDataChanged();
        return mainPanel;
    }


    /**
     * Reuses the base button panel but relabels OK as the close button and removes Cancel, leaving
     * one button.
     */
    public final JComponent createButtonPanel() {
        final JComponent createButtonPanel;
        JComponent c = createButtonPanel = super.createButtonPanel();
        this.okButton.setText(getString("QuoteManagerDialog.closeDialog"));
        c.remove(this.cancelButton);
        return createButtonPanel;
    }

    /** writes the printout of the quote (report/quote.jrxml): its sections and lines with their prices, and the total */
    private void writePdf(final Quote quote, final String pdfFile) {
        // Each row is a map. A section header row holds only NAME, and each cost item row holds
        // NAME, QUANTITY, UNIT_PRICE and PRICE. Any null amount is stored as null rather than
        // formatted.
        final ArrayList lines = new ArrayList();
        for (int i = 0; i < quote.sections.size(); ++i) {
            final QuoteSection section = (QuoteSection) quote.sections.get(i);
            final HashMap header = new HashMap();
            header.put("NAME", section.name);
            lines.add(header);
            for (int j = 0; j < section.items.size(); ++j) {
                final CostItem item = (CostItem) section.items.get(j);
                final HashMap line = new HashMap();
                line.put("NAME", item.name);
                // the amount lies in unitPrice and the price of a unit in quantity (as QuoteDao stores them)
                line.put("QUANTITY", item.unitPrice == null ? null : this.priceFormat.format(item.unitPrice) + " " + item.unit);
                line.put("UNIT_PRICE", item.quantity == null ? null : this.priceFormat.format(item.quantity));
                line.put("PRICE", item.listPrice == null ? null : this.priceFormat.format(item.listPrice));
                lines.add(line);
            }
        }
        final HashMap parameters = new HashMap();
        // For id 42 this gives the localized quote label followed by 42 and the creation date in
        // the default date format.
        parameters.put("QUOTE", getString("QuoteManagerDialog.pdf.quote") + " " + quote.id + ", " + DateFormat.getDateInstance().format(quote.creationDate));
        parameters.put("CUSTOMER", CategoryFilter.nameOf(quote.customer));
        parameters.put("SALES_REPRESENTATIVE", CategoryFilter.nameOf(quote.salesRepresentative));
        parameters.put("BUILDING_PROJECT", CategoryFilter.nameOf(quote.buildingProject));
        // A null grand total leaves only the localized total label.
        parameters.put("TOTAL", getString("QuoteManagerDialog.pdf.total") + " " + (quote.grandTotal == null ? "" : this.priceFormat.format(quote.grandTotal)));
        try {
            // The report template is compiled from its jrxml file on every call. A JasperReports
            // error is only logged, so the caller still stores the PDF path even though no file
            // was written.
            JasperExportManager.exportReportToPdfFile(JasperFillManager.fillReport(JasperCompileManager.compileReport("report/quote.jrxml"), parameters, new JRMapCollectionDataSource(lines)), pdfFile);
        } catch (final JRException e) {
            log.log(Level.SEVERE, "Can't create report", e);
        }
    }

    /**
     * Returns null when no row is selected. A selected row index addresses the model directly,
     * because the table has no sorter of its own.
     */
    public final Quote getSelectedQuote() {
        Quote quoteAt = null;
        final int selectedRow;
        if ((selectedRow = this.quoteTable.getSelectedRow()) != -1) {
            quoteAt = (Quote) this.tableModel.getElementAt(selectedRow);
        }
        return quoteAt;
    }

    /**
     * Replaces the shared list's contents with a fresh load from the repository, treating a null
     * result as empty. The change flows through the filters to the table and to the tab panels.
     */
    public final void refreshQuotes() {
        this.sortedQuotes.clear();
        ArrayList list;
        if ((list = this.quoteRepository.listQuotes()) == null) {
            list = new ArrayList();
        }
        this.sortedQuotes.addAll(list);
    }

    /**
     * Resets every category filter to its first entry and clears the search, so the quote cannot
     * be hidden. It then selects every row whose id equals the quote's id and switches to the
     * quotes tab by its title.
     */
    public final void selectQuote(final Quote quote) {
        this.salesRepFilter.setSelectedIndex(0);
        this.customerFilter.setSelectedIndex(0);
        this.buildingProjectFilter.setSelectedIndex(0);
        this.searchField.setText("");
        for (int i = 0; i < this.tableModel.getRowCount(); ++i) {
            final Quote rowQuote;
            if ((rowQuote = (Quote) this.tableModel.getElementAt(i)).id == quote.id) {
                this.quoteTable.changeSelection(i, 0, false, false);
            }
        }
        for (int j = 0; j < this.tabbedPane.getTabCount(); ++j) {
            if (this.tabbedPane.getTitleAt(j).equals(this.quoteTabTitle)) {
                this.tabbedPane.setSelectedIndex(j);
            }
        }
    }

    /**
     * Runs on every change to the table model, including those caused by the filters themselves,
     * so the choices in each category filter follow the rows that are currently shown.
     */
    public final void tableChanged(final TableModelEvent tableModelEvent) {
        this.salesRepFilter.refresh();
        this.buildingProjectFilter.refresh();
        this.customerFilter.refresh();
    }

}

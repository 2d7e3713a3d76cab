/*
 * A modal Swing dialog that creates, edits or copies a recommended catalog entry: its key, its
 * name, and either a pattern from a supplied list or a pattern code plus a product row picked from
 * an assortment table. The constructor hands off to initialize, which stores the collaborators and
 * picks a mode. It then runs setup for the title and header, and refreshDialog to load the entry
 * and validate it. Text edits and selection changes re-run validateInput. The OK button writes the
 * fields back through applyToItem and leaves confirmed set to true, while Cancel or closing the
 * window leave it false.
 */
package com.belretra.assortment.dialog;

import com.belretra.assortment.AssortmentTableProductItemManager;
import com.belretra.assortment.TextureDatabase;
import com.belretra.parquet.pattern.InstallableItem;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.DefaultMessageResources;
import com.belretra.util.KeyValuePair;
import com.belretra.util.Marker;

import esign.AlignableItem;
import esign.Appearance2;
import esign.BaseDialog2;
import esign.Category;
import esign.CategoryEntry;
import esign.ComponentLookup;
import esign.ErrorMessagePanel;
import esign.Identifier;
import esign.InteriorManager;
import esign.MessageLog;
import esign.PatternListCellRenderer;
import esign.PatternManager;
import esign.PatternValidator;
import esign.Product2;
import esign.TextureBand;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * The dialog is its own listener for the OK, Cancel and search buttons, for text edits in the key
 * and name fields, and for selection changes in the pattern list or the item table; each of these
 * routes ends in validateInput or close.
 */
public class EditRecommendedItemDialog extends BaseDialog2 implements ActionListener,
    DocumentListener, ListSelectionListener {

    private InteriorManager recommendationManager;
    private TextureDatabase textureDatabase;
    /**
     * In the combo-and-table layout, createContentPanel casts this to
     * AssortmentTableProductItemManager, so that layout only works with that concrete type.
     */
    private ComponentLookup productManager;
    /**
     * Shared by the list cell renderer, pattern creation in loadItem, PatternValidator and the
     * pattern naming in valueChanged.
     */
    public PatternManager itemContext;

    private JTextField keyField;
    private JTextField nameField;
    private JComboBox patternCombo;
    /**
     * Stores pattern codes as string keys in an order that differs from their numbers, so the
     * combo index is never the stored code; loadItem and applyToItem always translate through this
     * array. Set only when no pattern list was supplied.
     */
    private KeyValuePair[] patternOptions;
    public JTable itemTable;
    public AssortmentTableAdapterModel itemTableModel;
    public JTextField searchField;
    public JButton searchButton;
    public JList patternList;
    /**
     * A new model that receives the caller's patterns, so a pattern that loadItem appends does not
     * reach the caller's list model; null selects the combo-and-table layout.
     */
    public DefaultListModel patternListModel;
    private JButton okButton;
    private JButton cancelButton;

    // 1 = new item, 2 = change item, 3 = copy item
    private int dialogMode;
    /**
     * Edited in place in mode 2; it is null in mode 1, and refreshDialog nulls it in mode 3, so OK
     * builds a fresh entry from the key field.
     */
    public CategoryEntry recommendedItem;

    /**
     * Takes one argument, the field label, and is used for both an empty key and an empty name.
     */
    public MessageFormat errorMessageFormat = new MessageFormat(
        getString("EditRecommendedItemDialog.error.no_field"));

    public ErrorMessagePanel keyValidator = new ErrorMessagePanel();
    public ErrorMessagePanel nameValidator = new ErrorMessagePanel();
    public ErrorMessagePanel itemValidator = new ErrorMessagePanel();

    /**
     * Passed as a whole to showValidationErrors, so every check's current state is shown together.
     */
    public ErrorMessagePanel[] validators = {keyValidator, nameValidator, itemValidator};

    /**
     * Only the OK button sets this to true; Cancel and the window-closing handler reset it to
     * false.
     */
    public boolean confirmed = false;

    public EditRecommendedItemDialog(JDialog owner, CategoryEntry item, boolean copyMode,
            InteriorManager itemManager, TextureDatabase dbase, ComponentLookup prodManager,
            PatternManager itemContext, ListModel patterns) {
        // The second argument makes the dialog modal.
        super(owner, true);
        new MessageFormat(getString("EditRecommendedItemDialog.error.invalid_field"));
        initialize(
            owner,
            item,
            copyMode,
            itemManager,
            dbase,
            prodManager,
            itemContext,
            patterns);
    }

    public final void initialize(Window owner, CategoryEntry item, boolean copyMode,
            InteriorManager itemManager, TextureDatabase dbase,
            ComponentLookup prodManager, PatternManager itemContext, ListModel patterns) {
        this.recommendedItem = item;
        this.recommendationManager = itemManager;
        this.textureDatabase = dbase;
        this.productManager = prodManager;
        this.itemContext = itemContext;

        // This null check decides the whole layout: a list here later gives a non-null
        // patternList, and every later method branches on that.
        if (patterns == null) {
            this.patternListModel = null;
        } else {
            this.patternListModel = new DefaultListModel();
            for (int i = 0; i < patterns.getSize(); i++) {
                this.patternListModel.addElement(patterns.getElementAt(i));
            }
        }

        // Worked cases: item null gives 1 whatever copyMode is; item present with copyMode true
        // gives 3; item present with copyMode false gives 2.
        dialogMode = (item == null) ? 1 : (copyMode) ? 3 : 2;
        setup();
        layoutDialog();
        refreshDialog();

        // The document listeners are attached only after refreshDialog, so the text set while
        // loading or copying does not fire validateInput; refreshDialog validates once on its own.
        keyField.getDocument().addDocumentListener(this);
        nameField.getDocument().addDocumentListener(this);

        pack();

        // Setting the size after pack replaces the packed size with a fixed 550 by 600.
        setSize(550, 600);
        setLocationRelativeTo(owner);

        // Closing is left to the window listener, so the title-bar close also goes through close()
        // and removes the listeners.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public final void windowClosing(WindowEvent e) {
                confirmed = false;
                close();
            }
        });
    }

    @Override
    public final void setup() {
        // Modes 1 and 3 share the add title, and every mode uses the same header key, from which
        // the text, description and icon resources are built by adding suffixes.
        String title;
        String key;
        switch (dialogMode) {
            case 1:
                title = getString("EditRecommendedItemDialog.addItem.title");
                key = "EditRecommendedItemDialog.header";
                break;

            case 3:
                title = getString("EditRecommendedItemDialog.addItem.title");
                key = "EditRecommendedItemDialog.header";
                break;

            default:
                title = getString("EditRecommendedItemDialog.changeItem.title");
                key = "EditRecommendedItemDialog.header";
                break;
        }
        setTitle(title);
        setHeader(
            getString(key + ".text"),
            getString(key + ".description"),
            loadIcon(getString(key + ".icon")),
            80);
    }

    @Override
    public final JComponent createContentPanel() {
        // One column in which each label sits above its field; gridy is raised once per component,
        // and only the search button moves to a second column.
        JPanel contentPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets.right = 5;
        gbc.insets.bottom = 5;
        gbc.anchor = GridBagConstraints.WEST;

        JLabel keyLabel = new JLabel(getString("EditRecommendedItemDialog.key"));
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.bottom = 0;
        contentPanel.add(keyLabel, gbc);

        // A width of one column keeps the preferred size small, and the horizontal fill with
        // weightx 1 stretches the field across the dialog.
        keyField = new JTextField(1);
        gbc.gridy++;
        gbc.weightx = 1;
        gbc.insets.bottom = 10;
        contentPanel.add(keyField, gbc);

        JLabel nameLabel = new JLabel(getString("EditRecommendedItemDialog.name"));
        gbc.gridy++;
        gbc.insets.bottom = 0;
        contentPanel.add(nameLabel, gbc);

        nameField = new JTextField(1);
        gbc.gridy++;
        gbc.weightx = 1;
        gbc.insets.bottom = 10;
        contentPanel.add(nameField, gbc);

        if (this.patternListModel != null) {
            JLabel patternLabel = new JLabel(getString("PatternSelection.patterns"));
            gbc.gridy++;
            gbc.insets.bottom = 0;
            contentPanel.add(patternLabel, gbc);

            this.patternList = new JList(this.patternListModel);
            // Only one row is requested, but the BOTH fill and weighty 1 let the scroll pane take
            // the spare height.
            this.patternList.setVisibleRowCount(1);
            this.patternList.setCellRenderer(
                new PatternListCellRenderer(
                    this.itemContext));
            this.patternList.addListSelectionListener(this);
            JScrollPane patternScroll = new JScrollPane(patternList);
            gbc.gridy++;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1;
            gbc.weighty = 1;
            contentPanel.add(patternScroll, gbc);
        } else {
            JLabel patternLabel = new JLabel(getString("EditRecommendedItemDialog.pattern"));
            gbc.gridy++;
            gbc.insets.bottom = 0;
            contentPanel.add(patternLabel, gbc);

            // Each key is the code written to the entry's "pattern" property; for example, the
            // first entry sits at combo index 0 but stores "3".
            this.patternOptions = new KeyValuePair[] {
                new KeyValuePair(Integer.toString(3), getString("Pattern.WilderVerband")),
                new KeyValuePair(Integer.toString(4), getString("Pattern.11Verband")),
                new KeyValuePair(Integer.toString(5), getString("Pattern.12Verband")),
                new KeyValuePair(Integer.toString(6), getString("Pattern.13Verband")),
                new KeyValuePair(Integer.toString(7), getString("Pattern.14Verband")),
                new KeyValuePair(Integer.toString(8), getString("Pattern.WuerfelVerband")),
                new KeyValuePair(Integer.toString(9), getString("Pattern.LeiterVerband")),
                new KeyValuePair(Integer.toString(0), getString("Pattern.Fischgraet")),
                new KeyValuePair(Integer.toString(1), getString("Pattern.DoppelFischgraet")),
                new KeyValuePair(Integer.toString(2), getString("Pattern.DreifachFischgraet"))};
            this.patternCombo = new JComboBox(this.patternOptions);
            gbc.gridy++;
            gbc.weightx = 1;
            gbc.insets.bottom = 10;
            contentPanel.add(this.patternCombo, gbc);

            JLabel itemLabel = new JLabel(getString("EditRecommendedItemDialog.item"));
            gbc.gridy++;
            gbc.insets.bottom = 0;
            contentPanel.add(itemLabel, gbc);


            // These names must match the later columnIndexOf lookups for "Textur" and
            // "Beschreibung", or the texture and description reads hit a wrong column.
            String[] columns = new String[] {
                "Textur",
                "ArtikelnummerIntern",
                "Beschreibung",
                "Holzart"};
            AssortmentTableProductItemManager prodMgr = (AssortmentTableProductItemManager) this.productManager;
            this.itemTableModel = new AssortmentTableAdapterModel(
                prodMgr.model, columns, 1);
            this.itemTable = new AssortmentAdapterTable(this.itemTableModel, prodMgr.table);
            // Row selection in the table reaches valueChanged, which may fill in the name and then
            // re-validate.
            this.itemTable.getSelectionModel().addListSelectionListener(this);
            JScrollPane itemScroll = new JScrollPane(this.itemTable);
            gbc.gridy++;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1;
            gbc.weighty = 1;
            gbc.insets.bottom = 10;
            contentPanel.add(itemScroll, gbc);

            this.searchField = new JTextField(1);
            gbc.gridy++;
            gbc.weightx = 1;
            gbc.weighty = 0;
            gbc.insets.bottom = 0;
            contentPanel.add(searchField, gbc);

            this.searchButton = new JButton(getString("EditRecommendedItemDialog.search.text"));
            this.searchButton.addActionListener(this);
            // Moving to the next grid column puts the search button on the same row as the search
            // field.
            gbc.gridx += 1;
            gbc.weightx = 0;
            contentPanel.add(searchButton, gbc);
        }

        // Enter in the dialog presses the search button.
        getRootPane().setDefaultButton(searchButton);
        return contentPanel;
    }

    @Override
    public final JComponent createButtonPanel() {
        // One row of two equal-width cells, so OK and Cancel are always the same size.
        JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 5, 5));
        okButton = new JButton(getString("OK"));
        okButton.addActionListener(this);
        buttonPanel.add(okButton);
        cancelButton = new JButton(getString("CANCEL"));
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
        setOKButton(okButton);
        return buttonPanel;
    }

    /**
     * Does nothing for a null entry, which is the case in mode 1. In the list layout it rebuilds a
     * pattern from the entry and selects an equal one already in the list, or appends it; for
     * example, with three patterns and no match it is added at index 3 and that index is selected.
     */
    public final void loadItem(CategoryEntry item) {
        if (item != null) {
            keyField.setText(item.key.value);
            nameField.setText(item.name);
            if (this.patternList != null) {
                Appearance2 pattern = InteriorManager.createPattern(item, this.itemContext,
                    this.productManager, this.textureDatabase);
                int position = -1;
                for (int i = 0; i < this.patternListModel.getSize(); i++) {
                    Appearance2 existingPattern = (Appearance2) this.patternListModel.getElementAt(i);
                    if (existingPattern.isEqualTo(pattern)) {
                        position = i;
                        break;
                    }
                }

                if (position == -1) {
                    this.patternListModel.addElement(pattern);
                    this.patternList.setSelectedIndex(this.patternListModel.getSize() - 1);
                } else {
                    this.patternList.setSelectedIndex(position);
                }

            } else {
                // In the combo layout a missing "pattern" property, or one that matches no option
                // key, clears the combo selection to -1.
                boolean selectionFound = false;

                String patternCode = (String) item.getProperty("pattern");
                if (patternCode != null) {
                    for (int i = 0; i < patternOptions.length; i++) {
                        if (patternOptions[i].key.equals(patternCode)) {
                            this.patternCombo.setSelectedIndex(i);
                            selectionFound = true;
                            break;
                        }
                    }
                }

                if (!selectionFound) {
                    this.patternCombo.setSelectedIndex(-1);
                }

                // The table row is found from the entry's "key" property, not from the key field.
                String key = (String) item.getProperty("key");
                int rowIndex = itemTableModel.findRowByKey(key);
                itemTable.changeSelection(rowIndex, 0, false, false);
            }
        }
    }

    /**
     * Copies the name in both layouts and always writes "texture" last, which may be null. The key
     * field is not read here; on OK it only becomes the key of a newly created entry.
     */
    public final void applyToItem(CategoryEntry item) {
        item.name = this.nameField.getText();
        String texture = null;
        if (this.patternList != null) {
            Appearance2 pattern = (Appearance2) this.patternList.getSelectedValue();
            if (pattern != null) {
                Appearance2 newPattern = new Appearance2();

                // The texture comes from the unit name of the pattern's first item; a pattern with
                // no items leaves it null.
                InteriorManager.storePattern(item, pattern);

                if (pattern.getItemCount() > 0) {
                    InstallableItem patternItem = pattern.getItem(0);
                    if (patternItem != null) {
                        texture = patternItem.getUnitName();
                    }
                }

            }

        } else {
            String key = null;
            // Key and texture both come from the selected table row; with no selection both stay
            // null, and "key" is still written as null.
            int rowIndex = this.itemTable.getSelectedRow();
            if (rowIndex != -1) {
                Object keyObj = this.itemTableModel.getKey(rowIndex);
                if (keyObj != null) {
                    key = keyObj.toString();
                }

                int textureIndex = this.itemTableModel.columnIndexOf("Textur");
                Object textureObj = this.itemTableModel.getValueAt(rowIndex, textureIndex);
                if (textureObj != null) {
                    texture = textureObj.toString();
                }
            }

            item.setProperty("key", key);

            // A chosen combo code is stored and any earlier "pattern-object" is removed. With no
            // code, an existing stored pattern keeps its place, and only its first item, if it is
            // a TextureBand, takes the newly selected key.
            if (this.patternCombo.getSelectedIndex() != -1) {

                String code = (String) this.patternOptions[this.patternCombo.getSelectedIndex()].key;
                item.setProperty("pattern", code);
                item.setProperty("pattern-object", null);
            } else {
                Object patternObj = item.getProperty("pattern-object");
                if (patternObj != null && patternObj instanceof Appearance2) {
                    Appearance2 pattern = (Appearance2) patternObj;
                    if (pattern.getItemCount() > 0) {
                        InstallableItem interiorItem = pattern.getItem(0);
                        if (interiorItem instanceof TextureBand) {
                            TextureBand textureBand = (TextureBand) interiorItem;
                            textureBand.key = key;
                        }
                    }
                }
            }
        }

        item.setProperty("texture", texture);
    }

    private void validateInput() {
        // Key
        if (dialogMode != 2) {
            String key = keyField.getText();
            if (key == null || key.equals("")) {
                keyValidator.setError(errorMessageFormat.format(
                    new Object[] {getString("EditRecommendedItemDialog.key")}));
            } else {
                // Any entry already in the catalog's product tree under this key is an error; this
                // is why refreshDialog gives a copy a unique key.
                Object dupItem = this.recommendationManager.catalog.getProductTree().getItem(new Identifier(key));
                if (dupItem != null) {
                    keyValidator.setError(getString("EditRecommendedItemDialog.error.duplicate_key"));
                } else {
                    keyValidator.clear();
                }
            }
        }

        // name
        String name = nameField.getText();
        if (name == null || name.equals("")) {
            nameValidator.setError(
                errorMessageFormat.format(
                    new Object[] {getString("EditRecommendedItemDialog.name")}));
        } else {
            nameValidator.clear();
        }

        // In the list layout, only the first message that PatternValidator logs is shown, and a
        // pattern with no messages passes.
        if (this.patternList != null) {
            Appearance2 pattern = (Appearance2) this.patternList.getSelectedValue();
            if (pattern == null) {
                this.itemValidator.setError(getString("EditRecommendedItemDialog.error.no_pattern"));
            } else {
                PatternValidator validator = new PatternValidator(this.itemContext);
                MessageLog log = new MessageLog();
                validator.validate(pattern, 0, log, new DefaultMessageResources(ApplicationConfig.instance));
                List messages = log.messages;
                if (messages.size() > 0) {
                    Marker message = (Marker) messages.get(0);
                    this.itemValidator.setError((String) message.getAttribute("message"));
                } else {
                    this.itemValidator.clear();
                }
            }
        } else {
            // In the table layout a row must be selected, and its key must not be empty.
            int rowIndex = this.itemTable.getSelectedRow();
            if (rowIndex == -1 || this.itemTableModel.getKey(rowIndex).equals("")) {
                itemValidator.setError(getString("EditRecommendedItemDialog.error.no_item"));
            } else {
                itemValidator.clear();
            }
        }

        showValidationErrors(this.validators);
    }

    @Override
    public final void refreshDialog() {
        // The entry is loaded before the copy changes, so the unique key is derived from the
        // original key and the copy template gets the original name as its argument.
        loadItem(recommendedItem);
        if (dialogMode == 3) {
            recommendedItem = null;
            String key = recommendationManager.createUniqueItemName(keyField.getText());
            keyField.setText(key);
            nameField.setText(
                MessageFormat.format(
                    getString("EditRecommendedItemDialog.copy.template"),
                    nameField.getText()));
        } else if (dialogMode == 2) {
            // Editing keeps the key fixed, since an existing entry is changed in place.
            keyField.setEnabled(false);
        }
        validateInput();
        // For a new entry or a copy, the first message is cleared so that empty fields are not
        // flagged before the user types; in edit mode any errors show at once.
        if (dialogMode != 2) {
            setErrorMessage(null);
        }
    }

    @Override
    public void close() {
        // The listeners are removed here because the fields and table outlive the closed dialog.
        keyField.getDocument().removeDocumentListener(this);
        nameField.getDocument().removeDocumentListener(this);
        if (itemTable != null) {
            // Swapping in an empty model detaches the table from the adapter over the shared
            // assortment model.
            itemTable.setModel(new DefaultTableModel());
            itemTable.getSelectionModel().removeListSelectionListener(this);
        }
        super.close();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == okButton) {
            confirmed = true;
            // A new or copied entry is created here with the key field text as its key, and then
            // filled in by applyToItem.
            if (recommendedItem == null) {
                recommendedItem = new CategoryEntry(keyField.getText());
            }
            applyToItem(recommendedItem);
            close();
        } else if (source == cancelButton) {
            confirmed = false;
            close();
        } else if (source == searchButton) {
            // The search starts after the selected row, for example at row 5 when row 4 is
            // selected; with no selection it stays at -1, which findMatchingRow treats as row 0.
            int row = itemTable.getSelectedRow();
            if (row >= 0) {
                row += 1;
            }
            searchFrom(row, searchField.getText());
        }
    }

    /**
     * Detaching the listener around the change sets the key text without firing validateInput.
     */
    public final void setKey(String key) {
        keyField.getDocument().removeDocumentListener(this);
        keyField.setText(key);
        keyField.getDocument().addDocumentListener(this);
    }

    /**
     * A miss that started past row 0 retries once from the top; that second call has start -1, so
     * the recursion ends, and a second miss shows the not-found message.
     */
    public final void searchFrom(int start, String key) {
        int row = findMatchingRow(start, key);
        if (row != -1) {
            itemTable.changeSelection(row, 0, false, false);
        } else {
            if (start > 0) {
                searchFrom(-1, key);
            } else {
                JOptionPane.showMessageDialog(
                    this,
                    MessageFormat.format(
                        getString("EditRecommendedItemDialog.search.stringNotFound"),
                        key),
                    getString("MESSAGE"),
                    JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    /**
     * The search is a case-insensitive substring match over every column, and it returns the first
     * row that has any matching cell. An empty search string matches the first row with a non-null
     * cell.
     */
    public final int findMatchingRow(int start, String key) {
        int rowCount = itemTableModel.getRowCount();
        int colCount = itemTableModel.getColumnCount();
        key = key.toLowerCase();
        for (int row = (start > 0) ? start : 0; row < rowCount; row++) {
            for (int col = 0; col < colCount; col++) {
                Object obj = itemTableModel.getValueAt(row, col);
                if (obj != null) {
                    String val = obj.toString().toLowerCase();
                    if (val.indexOf(key) != -1) {
                        return row;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Plain text fields fire no attribute changes that matter here, so only insert and remove
     * events re-validate.
     */
    @Override
    public void changedUpdate(DocumentEvent event) {
    }

    @Override
    public void insertUpdate(DocumentEvent event) {
        validateInput();
    }

    @Override
    public void removeUpdate(DocumentEvent event) {
        validateInput();
    }

    /**
     * A name is proposed only while the name field is empty, so typed names are never overwritten.
     * Both parts must be found, for example a description and a combo label giving "description,
     * label", or nothing is set.
     */
    @Override
    public void valueChanged(ListSelectionEvent event) {
        String name = this.nameField.getText();
        if (name == null || name.length() == 0) {
            Object[] tokens = new Object[2];
            if (this.patternList != null) {
                Appearance2 pattern;
                if ((pattern = (Appearance2) this.patternList.getSelectedValue()) != null) {
                    if (pattern.pattern != null) {
                        InstallableItem patternItem;
                        // Product data is read only from an AlignableItem, whose data is cast to
                        // Product2 for its name.
                        if (pattern.getItemCount() > 0 && (patternItem = pattern.getItem(0)) != null && (patternItem instanceof AlignableItem)) {
                            Product2 product = (Product2) patternItem.getData();
                            if (product != null) {
                                tokens[0] = product.getName();
                            }
                        }

                        tokens[1] = this.itemContext.getName(pattern.pattern);
                    }
                }
            } else {
                int selectionIndex = this.itemTable.getSelectedRow();
                // Both a table row and a combo choice are required. The combo has no listener of
                // its own, so changing only the pattern code does not propose a name.
                if (selectionIndex != -1 && this.patternCombo.getSelectedIndex() != -1) {
                    int column = this.itemTableModel.columnIndexOf("Beschreibung");
                    Object descrObj = this.itemTableModel.getValueAt(selectionIndex, column);
                    if (descrObj != null) {
                        tokens[0] = descrObj.toString();
                    }
                    tokens[1] = this.patternOptions[this.patternCombo.getSelectedIndex()].toString();
                }
            }
            if (tokens[0] != null && tokens[1] != null) {
                this.nameField.setText(tokens[0] + ", " + tokens[1]);
            }
        }

        // Validation runs after every selection change, whether or not a name was filled in.
        validateInput();
    }

    public static interface MaintenanceType {
    }
}

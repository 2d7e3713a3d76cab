/*
 * Non-modal dialog that searches the focused assortment table for text and, in replace mode,
 * replaces it through each column's parser. getSearchRange picks the remembered selection or the
 * whole table, getSearchStart picks the cell to begin at, and splitRange cuts the range into
 * rectangles in row-major order starting from that cell. findInRanges asks the TableSorter model
 * for a match in each rectangle and records it in matchPoint, which replaceCurrent and selectMatch
 * then use. replaceAll repeats find and replace inside one undo edit. Search and replace texts and
 * options live in static fields, so they carry over to the next dialog.
 */
package com.belretra.assortment.dialog;

import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.Utilities;
import com.belretra.assortment.component.AbstractAssortmentTable;
import com.belretra.assortment.model.AssortmentTableColumn;
import com.belretra.assortment.model.TableSorter;
import com.belretra.util.Log;

import esign.UndoHistory;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumnModel;

public class SearchReplaceDialog extends JDialog implements ActionListener {

    /**
     * Static so the options and texts survive closing the dialog; saveInputs refreshes them from
     * the widgets before every button action.
     */
    private static boolean caseSensitive = false;

    private static boolean wholeCell = true;

    private static String searchText = "";

    private static String replaceText = "";

    /**
     * Can switch from false to true through switchToReplaceMode; nothing sets it back.
     */
    private boolean replaceMode;

    private JTextField searchField, replaceField;

    private JLabel replaceLabel;

    private JCheckBox caseSensitiveBox, wholeCellBox;

    private JPanel buttonPanel;

    private JButton searchButton, closeButton, replaceButton, replaceAllButton;

    private AbstractAssortmentTable table;

    /**
     * Set by findInRanges on each match; getSearchStart compares it with searchText to decide
     * whether to step past the current cell.
     */
    private String lastSearchText = null;

    /**
     * Multi-cell selection remembered by getSearchRange(true), so repeated searches stay inside it
     * after selectMatch has shrunk the selection to one cell; null means the whole table.
     */
    private Rectangle searchRange;

    /**
     * View coordinates of the last match, with x as column and y as row.
     */
    private Point matchPoint;

    /**
     * setup must run before layoutComponents because createSearchPanel reads
     * table.selectionBounds, and pack must run before setLocationRelativeTo so the size is known
     * when the dialog is centred.
     */
    public SearchReplaceDialog(Frame frame, boolean replaceMode) {

        super(frame, false);

        this.replaceMode = replaceMode;

        setup();

        layoutComponents();

        pack();

        setLocationRelativeTo(frame);

    }

    public final void setup() {

        // The dialog stays bound to the table that had focus when it was built.
        table = DefaultAssortmentApp.instance.focusedTable;

        Object[] args = { table.getName() };

        // Builds a key such as SearchReplaceDialog.replace.title, with the table name as argument
        // {0}.
        setTitle(MessageFormat.format(Utilities.getString("SearchReplaceDialog"
                + (replaceMode ? ".replace" : ".search") + ".title"), args));

    }

    public final void layoutComponents() {

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        JComponent searchPanel = createSearchPanel();

        setPaddedBorder(searchPanel);

        JComponent buttonPanelWrapper = createButtonPanelWrapper();

        getContentPane().add(searchPanel, BorderLayout.CENTER);

        getContentPane().add(buttonPanelWrapper, BorderLayout.EAST);

    }

    public final JComponent createSearchPanel() {

        JPanel searchPanel = new JPanel(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = GridBagConstraints.REMAINDER;

        constraints.insets.bottom = 0;
        constraints.insets.right = 3;

        searchField = new JTextField(30);

        Rectangle selectionBounds = table.selectionBounds;

        Object cellValue;

        // A width and height of 0 means a single selected cell, whose value pre-fills the search
        // field.
        if (selectionBounds.width == 0 && selectionBounds.height == 0
                && (cellValue = table.getValueAt(selectionBounds.y, selectionBounds.x)) != null) {

            searchField.setText(cellValue.toString());

        }

        searchPanel.add(createLabel(".searchTo", searchField), constraints);

        ++constraints.gridy;

        constraints.insets.bottom = 10;

        searchPanel.add(searchField, constraints);

        ++constraints.gridy;

        // From the replace label on, weightx 1.0 lets the single column take the extra width.
        constraints.weightx = 1.0f;

        constraints.insets.bottom = 0;

        replaceField = new JTextField(30);

        replaceLabel = createLabel(".replaceWith", replaceField);

        searchPanel.add(replaceLabel, constraints);

        ++constraints.gridy;

        constraints.insets.bottom = 10;

        searchPanel.add(replaceField, constraints);

        // The replace row is laid out even in search mode and only hidden, so switchToReplaceMode
        // just shows it and repacks.
        if (!replaceMode) {

            replaceLabel.setVisible(false);

            replaceField.setVisible(false);

        }

        caseSensitiveBox = createCheckBox(".caseSensitive");

        ++constraints.gridy;

        constraints.insets.bottom = 0;

        // Checkboxes start from the options saved by the previous action.
        caseSensitiveBox.setSelected(caseSensitive);

        searchPanel.add(caseSensitiveBox, constraints);

        wholeCellBox = createCheckBox(".wholeCell");

        ++constraints.gridy;

        constraints.insets.bottom = 5;

        wholeCellBox.setSelected(wholeCell);

        searchPanel.add(wholeCellBox, constraints);

        return searchPanel;

    }

    /**
     * Text comes from the key's .text entry and the mnemonic from the first character of its
     * .mnemonic entry, if that is present; setLabelFor ties the mnemonic to the field.
     */
    private static JLabel createLabel(String key, JComponent labelFor) {

        JLabel label = new JLabel(Utilities.getString("SearchReplaceDialog" + key + ".text"));

        String mnemonicString = Utilities.getString("SearchReplaceDialog" + key + ".mnemonic");

        if (mnemonicString != null && mnemonicString.length() > 0) {

            label.setDisplayedMnemonic(mnemonicString.charAt(0));

        }

        label.setLabelFor(labelFor);

        return label;

    }

    private static JCheckBox createCheckBox(String key) {

        JCheckBox checkBox = new JCheckBox(Utilities.getString("SearchReplaceDialog" + key + ".text"));

        String mnemonicString = Utilities.getString("SearchReplaceDialog" + key + ".mnemonic");

        if (mnemonicString != null && mnemonicString.length() > 0) {

            checkBox.setMnemonic(mnemonicString.charAt(0));

        }

        return checkBox;

    }

    /**
     * Not static, unlike the other helpers, because it registers this dialog as the listener.
     */
    private JButton createButton(String key) {

        JButton button = new JButton(Utilities.getString("SearchReplaceDialog" + key + ".text"));

        String mnemonicString = Utilities.getString("SearchReplaceDialog" + key + ".mnemonic");

        if (mnemonicString != null && mnemonicString.length() > 0) {

            button.setMnemonic(mnemonicString.charAt(0));

        }

        button.addActionListener(this);

        return button;

    }

    public static void setPaddedBorder(JComponent component) {

        component.setBorder(new EmptyBorder(10, 30, 10, 30));

    }

    public final JComponent createButtonPanelWrapper() {

        JPanel wrapper = new JPanel(new BorderLayout());

        JComponent buttonPanel = createButtonPanel();

        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        wrapper.add(buttonPanel, BorderLayout.CENTER);

        return wrapper;

    }

    public final JComponent createButtonPanel() {

        buttonPanel = new JPanel(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = GridBagConstraints.REMAINDER;

        constraints.insets.top = 10;
        constraints.insets.bottom = 5;
        constraints.insets.right = 0;

        searchButton = createButton(".searchButton");
        buttonPanel.add(searchButton, constraints);

        closeButton = new JButton(Utilities.getString("CLOSE"));
        closeButton.addActionListener(this);
        constraints.insets.top = 5;
        ++constraints.gridy;
        buttonPanel.add(closeButton, constraints);

        // In search mode this button carries search-mode text, and clicking it switches the dialog
        // to replace mode instead of replacing.
        replaceButton = createButton((replaceMode ? ".replace" : ".search") + ".replaceButton");
        ++constraints.gridy;
        buttonPanel.add(replaceButton, constraints);

        replaceAllButton = createButton(".replace.replaceAllButton");
        constraints.insets.bottom = 10;
        ++constraints.gridy;
        buttonPanel.add(replaceAllButton, constraints);

        if (!replaceMode) {

            replaceAllButton.setVisible(false);

        }

        // Enter runs a search.
        getRootPane().setDefaultButton(searchButton);

        return buttonPanel;

    }

    @Override
    public void actionPerformed(ActionEvent e) {

        Object source = e.getSource();

        boolean focusAndSelect = false;

        if (source == searchButton) {

            saveInputs();

            focusAndSelect = searchAndReport(true, false);

        }
        else if (source == closeButton) {

            // Hides and disposes the dialog, then hands focus back to the table.
            setVisible(false);

            dispose();

            table.requestFocus();

        }
        else if (source == replaceButton) {

            saveInputs();

            if (!replaceMode) {

                switchToReplaceMode();

            }
            else if (!searchText.equals(replaceText)) {

                replaceCurrent(true);

                focusAndSelect = searchAndReport(true, false);

            }

        }
        else if (source == replaceAllButton) {

            saveInputs();

            if (!searchText.equals(replaceText)) {

                replaceAll();

            }

        }

        if (focusAndSelect) {

            selectMatch();

        }

    }

    private void saveInputs() {

        replaceText = replaceField.getText();

        searchText = searchField.getText();

        caseSensitive = caseSensitiveBox.isSelected();

        wholeCell = wholeCellBox.isSelected();

    }

    private void switchToReplaceMode() {

        replaceMode = true;

        replaceLabel.setVisible(true);

        replaceField.setVisible(true);

        String replaceButtonID = "SearchReplaceDialog.replace.replaceButton.";

        replaceButton.setText(Utilities.getString(replaceButtonID + "text"));

        String mnemonicString = Utilities.getString(replaceButtonID + "mnemonic");

        if (mnemonicString != null && mnemonicString.length() > 0) {

            replaceButton.setMnemonic(mnemonicString.charAt(0));

        }

        replaceAllButton.setVisible(true);

        pack();

    }

    private void replaceAll() {

        UndoHistory uh = DefaultAssortmentApp.instance.undoManager;

        Rectangle searchRange = getSearchRange(false);

        // Range fields are inclusive offsets, so a 5x10 table counts as whole only when width is 4
        // and height is 9; the result only picks the All or Sel message.
        boolean wholeDocument = searchRange.x == 0 && searchRange.y == 0
                && searchRange.width == table.getColumnCount() - 1
                && searchRange.height == table.getRowCount() - 1;

        // Starting at the range's top-left corner makes the first non-cyclic split return the
        // whole range.
        Point searchStart = new Point(searchRange.x, searchRange.y);

        int replaceCount = 0;

        // editableOnly is true here, so only cells that can be changed are found.
        Point match = findInRanges(splitRange(searchRange, searchStart, false), true);

        if (match != null) {

            uh.beginEdit();

            do {

                // Passes false so no edit is opened per cell, because the whole loop is one undo
                // edit; cells whose text fails to parse are not counted.
                if (replaceCurrent(false)) {

                    ++replaceCount;

                }

                // Stops at the range's last cell because nextCell would wrap to the first cell and
                // the search would start over.
                if (match.x == searchRange.x + searchRange.width &&

                        match.y == searchRange.y + searchRange.height) {

                    break;

                }

                // Searches the rest of the range after the match without wrapping, so each cell is
                // visited at most once.
                match = findInRanges(splitRange(searchRange, nextCell(match, searchRange), false),
                        true);

            }
            while (match != null);

            uh.endEdit(Utilities.getString("SearchReplaceDialog.undo.replaceAll"));

            selectMatch();

        }

        String message1 = Utilities.getString("SearchReplaceDialog.replaceAll.finished"
                + (wholeDocument ? "All" : "Sel"));

        String message2 = MessageFormat.format(
                Utilities.getString("SearchReplaceDialog.replaceAll.count"),
                String.valueOf(replaceCount));

        JOptionPane.showMessageDialog(this, message1 + " " + message2);

    }

    /**
     * Uses the view column in matchPoint to get the column, then switches to its model index, with
     * the row used as it is. The cell is re-checked before it is written, because the table may
     * have changed since the search.
     */
    private boolean replaceCurrent(boolean undoable) {

        TableSorter model = (TableSorter) table.getModel();

        if (matchPoint == null) {

            return false;

        }

        Point adjustedMatchPoint = (Point) matchPoint.clone();

        // The column is fetched while x still holds the view index, before the next line
        // overwrites x with the model index.
        AssortmentTableColumn stc = (AssortmentTableColumn) getTableColumnModel().getColumn(
                adjustedMatchPoint.x);

        adjustedMatchPoint.x = getTableColumnModel().getColumn(adjustedMatchPoint.x).getModelIndex();

        // Returns false when the cell is not editable or compareValues no longer reports a match
        // under the current options.
        if (!model.isCellEditable(adjustedMatchPoint.y, adjustedMatchPoint.x)
                || AssortmentTableColumn.compareValues(searchText, model.getValueAt(adjustedMatchPoint.y,
                        adjustedMatchPoint.x), caseSensitive, wholeCell) != 0) {

            return false;

        }

        Object replacementValue = null;

        // convert the replacement text into a cell value using the column's formatter
        if (wholeCell) {

            try {

                replacementValue = stc.parser.parse(replaceText);

            }
            catch (Exception e) {

                // just leave replacementValue null

            }

        }
        else {

            String valueText = model.getValueAt(adjustedMatchPoint.y, adjustedMatchPoint.x)
                    .toString();

            // Only the first occurrence is replaced: value abcabc, search bc and replace X give
            // aXabc.
            StringBuffer replacedText = new StringBuffer();

            int offs = -1;

            if (caseSensitive) {

                offs = valueText.indexOf(searchText);

            }
            else {

                Locale loc = DefaultAssortmentApp.instance.locale;

                // Both strings are lowercased with the application locale so that the match
                // ignores case; the offset is then applied to the original text.
                offs = valueText.toLowerCase(loc).indexOf(searchText.toLowerCase(loc));

            }

            if (offs >= 0) {

                replacedText.append(valueText.substring(0, offs));

                replacedText.append(replaceText);

                replacedText.append(valueText.substring(offs + searchText.length()));

            }
            else {

                Log.debug("SearchReplaceDialog.replace(..): '" + searchText + "' not found in '"

                + valueText + "'");

                return false;

            }

            try {

                replacementValue = stc.parser.parse(replacedText.toString());

            }
            catch (Exception e) {

                // just leave replacementValue null

            }

        }

        if (replacementValue != null) {

            UndoHistory uh = DefaultAssortmentApp.instance.undoManager;

            // A single replace opens its own undo edit, while replaceAll passes false and wraps
            // the whole loop in one edit.
            if (undoable) {

                uh.beginEdit();

            }

            model.setValueAt(replacementValue, adjustedMatchPoint.y, adjustedMatchPoint.x);

            if (undoable) {

                uh.endEdit(Utilities.getString("SearchReplaceDialog.undo.replace"));

            }

            return true;

        }
        else {

            // The warning appears only for a single replace; replaceAll skips cells that fail to
            // parse without any message.
            if (undoable) {

                JOptionPane.showMessageDialog(
                        DefaultAssortmentApp.instance.frame,
                        Utilities.getString("SearchReplaceDialog.illegalReplaceWithValue"),
                        DefaultAssortmentApp.instance.frame.getTitle(), JOptionPane.WARNING_MESSAGE);

            }

            return false;

        }

    }

    /**
     * Returns whether a match was found; findInRanges has already stored it in matchPoint. The
     * cyclic split searches the whole range, starting at the selection and wrapping back to it.
     * When nothing is found, a dialog with a single Close option is shown if selectMatch is true;
     * otherwise the message is only logged.
     */
    private boolean searchAndReport(boolean selectMatch, boolean editableOnly) {

        Rectangle searchRange = getSearchRange(true);

        Point searchStart = getSearchStart(searchRange);

        Point match = findInRanges(splitRange(searchRange, searchStart, true), editableOnly);

        if (match == null) {

            // The field, not the local variable, decides the message: null means no selection was
            // remembered, so the whole document was searched.
            String message = Utilities.getString("SearchReplaceDialog.notFoundIn"
                    + (this.searchRange == null ? "Document" : "Selection"));

            if (selectMatch) {

                String doneText = Utilities.getString("CLOSE");

                JOptionPane.showOptionDialog(DefaultAssortmentApp.instance.frame, message,
                        DefaultAssortmentApp.instance.frame.getTitle(), JOptionPane.DEFAULT_OPTION,
                        JOptionPane.INFORMATION_MESSAGE, null, new Object[] { doneText }, doneText);

            }
            else {

                Log.log(message);

            }

            return false;

        }

        return true;

    }

    /**
     * Begins at the selection's top-left cell, and steps one cell on when the text matches the
     * last successful search, so pressing Search again moves to the next match instead of finding
     * the same cell.
     */
    private Point getSearchStart(Rectangle searchRange) {

        Rectangle selectionBounds = table.selectionBounds;

        Point searchStart = new Point(selectionBounds.x, selectionBounds.y);

        if (lastSearchText != null && lastSearchText.equals(searchText)) {

            searchStart = nextCell(searchStart, searchRange);

        }

        return searchStart;

    }

    /**
     * Steps one cell in row-major order within the inclusive range, wrapping at the end. For x=0,
     * y=0, width=2, height=1, the cell after (2,1) becomes (0,2) and then wraps to (0,0).
     */
    private static Point nextCell(Point previous, Rectangle searchRange) {

        Point next = new Point(previous.x + 1, previous.y);

        if (next.x > searchRange.x + searchRange.width) {

            next.x = searchRange.x;

            ++next.y;

            if (next.y > searchRange.y + searchRange.height) {

                // wrap to the first row of the range

                next.y = searchRange.y;

            }

        }

        return next;

    }

    /**
     * With remember, a multi-cell selection is cloned into the field, and a single-cell selection
     * reuses the earlier one. Without remember, only the current selection counts. Both fall back
     * to the whole table.
     */
    private Rectangle getSearchRange(boolean remember) {

        Rectangle searchRange = null;

        Rectangle selectionBounds = table.selectionBounds;

        if (remember) {

            if (selectionBounds.width != 0 || selectionBounds.height != 0) {

                this.searchRange = (Rectangle) selectionBounds.clone();

            }

            searchRange = this.searchRange;

        }
        else {

            if (selectionBounds.width != 0 || selectionBounds.height != 0) {

                searchRange = selectionBounds;

            }

        }

        if (searchRange == null) {

            // width and height are inclusive offsets to the last column and row
            searchRange = new Rectangle(0, 0, table.getColumnCount() - 1, table.getRowCount() - 1);

        }

        return searchRange;

    }

    /**
     * Returns rectangles covering the cells from cutStart to the end of the range in row-major
     * order; with CYCLIC, the cells before cutStart follow. Height 0 means one row. For range
     * (0,0,3,3) and cut (2,1): row 1 columns 2-3, rows 2-3, row 0, then row 1 columns 0-1.
     */
    public static Rectangle[] splitRange(Rectangle range, Point cutStart,

    final boolean CYCLIC) {

        Rectangle[] splitRanges;

        // A cut in the first column leaves only whole rows; a cut at the top-left corner gives one
        // copy of the range, even when CYCLIC is set.
        if (cutStart.x == range.x) {

            if (cutStart.y == range.y) {

                splitRanges = new Rectangle[1];

                splitRanges[0] = (Rectangle) range.clone();

            }
            else {

                splitRanges = new Rectangle[CYCLIC ? 2 : 1];

                splitRanges[0] = new Rectangle(range.x, cutStart.y, range.width, range.height
                        - (cutStart.y - range.y));

                if (CYCLIC) {

                    splitRanges[1] = new Rectangle(range.x, range.y, range.width, cutStart.y
                            - range.y - 1);

                }

            }

        }
        else {

            // index 0 holds the rest of the start row; the wrapped-around parts
            // come last, ending with the start of the start row

            if (range.height == 0) {

                // Single-row range: index 0 is the part from the cut to the row end, and with
                // CYCLIC index 1 is the start of the row.
                splitRanges = new Rectangle[CYCLIC ? 2 : 1];

            }
            else {

                if (cutStart.y == range.y) {

                    // Cut in the first row: the rows below follow it, and no rows lie above to
                    // wrap to.
                    splitRanges = new Rectangle[CYCLIC ? 3 : 2];

                    splitRanges[1] = new Rectangle(range.x, cutStart.y + 1, range.width, range.height
                            - (cutStart.y - range.y) - 1);

                }
                else if (cutStart.y == range.y + range.height) {

                    // Cut in the last row: no rows lie below; with CYCLIC the rows above come
                    // next, then the start of the cut row.
                    splitRanges = new Rectangle[CYCLIC ? 3 : 1];

                    if (CYCLIC) {

                        splitRanges[1] = new Rectangle(range.x, range.y, range.width, cutStart.y
                                - range.y - 1);

                    }

                }
                else {

                    // Cut in a middle row: the rest of the row, the rows below, and with CYCLIC
                    // the rows above and then the start of the cut row.
                    splitRanges = new Rectangle[CYCLIC ? 4 : 2];

                    splitRanges[1] = new Rectangle(range.x, cutStart.y + 1, range.width, range.height
                            - (cutStart.y - range.y) - 1);

                    if (CYCLIC) {

                        splitRanges[2] = new Rectangle(range.x, range.y, range.width, cutStart.y
                                - range.y - 1);

                    }

                }

            }

            splitRanges[0] = new Rectangle(cutStart.x, cutStart.y, range.width
                    - (cutStart.x - range.x), 0);

            if (CYCLIC) {

                splitRanges[splitRanges.length - 1] = new Rectangle(range.x, cutStart.y, cutStart.x
                        - range.x - 1, 0);

            }

        }

        return (splitRanges);

    }

    /**
     * Checks the rectangles in order and returns the first hit, recording it in lastSearchText and
     * matchPoint; when nothing is found both stay unchanged. An empty search text is always sent
     * as a whole-cell search.
     */
    private Point findInRanges(Rectangle[] searchRanges, boolean editableOnly) {

        TableSorter model = (TableSorter) table.getModel();

        boolean fullMatch = wholeCell || searchText.length() == 0;

        Point match;

        for (int i = 0; i < searchRanges.length; i++) {

            if ((match = model.findCell(searchText, searchRanges[i], caseSensitive,

            fullMatch, editableOnly)) != null) {

                lastSearchText = searchText;

                matchPoint = match;

                return match;

            }

        }

        return null;

    }

    /**
     * Callers reach this only after a match has set matchPoint. Changing table.selectionBounds
     * directly makes the next getSearchStart begin at the match, and makes getSearchRange see a
     * single cell, so it falls back to the remembered range.
     */
    private void selectMatch() {

        Point adjustedMatchPoint = matchPoint;

        table.changeSelection(adjustedMatchPoint.y, adjustedMatchPoint.x,

        false, false);

        Rectangle selectionBounds = table.selectionBounds;

        selectionBounds.x = adjustedMatchPoint.x;

        selectionBounds.y = adjustedMatchPoint.y;

        selectionBounds.width = 0;

        selectionBounds.height = 0;

    }

    private TableColumnModel getTableColumnModel() {

        return table.getColumnModel();

    }

}

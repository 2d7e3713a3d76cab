/*
 * Builds a Swing panel for editing the CSV export settings and moves those settings between the
 * panel, ApplicationConfig and a Hashtable. createPanel creates the three one-character fields and
 * the header checkbox, then fills them from ApplicationConfig through loadSettings. Because the
 * fields stay null until then, createPanel must run before validateInput or applySettings.
 * applySettings writes the field contents back under the same four CsvExport keys. The static
 * storeState and restoreState copy those keys between ApplicationConfig and a Hashtable without
 * using the panel.
 */
package com.belretra.assortment.csv;

import com.belretra.assortment.Utilities;
import com.belretra.util.ApplicationConfig;

import esign.LimitedTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CsvPropertiesControl implements CsvConstants {

    /**
     * Backs the CsvExport.Header property, stored as the string produced by Boolean.toString.
     */
    private JCheckBox withHeadersBox;

    /**
     * Separator between table columns.
     */
    private LimitedTextField columnSeparatorField;

    /**
     * Decimal separator for numbers.
     */
    private LimitedTextField decimalSeparatorField;

    /**
     * Delimiter for values in CSV.
     */
    private LimitedTextField textLimiterField;

    /**
     * Creates a gui component for changing (saved) csv export
     * settings.
     *
     * @return a panel to load and save csv settings
     */
    public final JPanel createPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every component, so each row only resets gridx and
        // advances gridy; gridwidth stays 1 until the checkbox row changes it.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 0, 10, 10);
        c.gridwidth = 1;

        // column separator
        JLabel label = new JLabel(
                Utilities.getString(
                        "CsvPropertiesControl.columnSeparator.label"));
        // Labels sit in column 1 and their fields in column 2, so in row 0 the label is at x=1 and
        // the field at x=2.
        c.gridx = 1;
        c.gridy = 0;
        panel.add(label, c);
        columnSeparatorField = new LimitedTextField(1);
        // The field is limited to a single character, so the separator is always one character or
        // empty.
        columnSeparatorField.setMaxLength(1);
        c.gridx++;
        panel.add(columnSeparatorField, c);

        // decimal separator
        label = new JLabel(
                Utilities.getString(
                        "CsvPropertiesControl.decimalSeparator.label"));
        c.gridx = 1;
        c.gridy++;
        panel.add(label, c);
        decimalSeparatorField = new LimitedTextField(1);
        decimalSeparatorField.setMaxLength(1);
        c.gridx++;
        panel.add(decimalSeparatorField, c);

        // text limiter
        label = new JLabel(
                Utilities.getString(
                        "CsvPropertiesControl.textLimiter.label"));
        c.gridx = 1;
        c.gridy++;
        panel.add(label, c);
        textLimiterField = new LimitedTextField(1);
        textLimiterField.setMaxLength(1);
        c.gridx++;
        panel.add(textLimiterField, c);

        // header line option
        withHeadersBox = new JCheckBox(
                Utilities.getString(
                        "CsvPropertiesControl.withHeaders.label"));
        // The checkbox starts at column 0 and spans three columns (0 to 2) on the row after the
        // text limiter, which is row 3.
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 3;
        panel.add(withHeadersBox, c);

        // Runs only after every field exists, because loadSettings writes into all four
        // components.
        loadSettings();
        return panel;
    }

    /**
     * Sets current ApplicationConfig values in the according
     * settings components.
     */
    private void loadSettings() {
        columnSeparatorField.setText(
                ApplicationConfig.getProperty("CsvExport.ColumnSeparator"));

        // If the stored decimal separator is missing or empty, the field shows the separator from
        // Utilities.decimalSymbols instead. For example, a missing property with ',' there makes
        // the field show ",".
        char ds = Utilities.decimalSymbols.getDecimalSeparator();
        String decimalSep = ApplicationConfig.getProperty(
                                    "CsvExport.DecimalSeparator");
        decimalSeparatorField.setText(
                decimalSep != null && decimalSep.length() > 0
                ? decimalSep
                : String.valueOf(ds));

        textLimiterField.setText(
                ApplicationConfig.getProperty("CsvExport.TextLimiter"));

        String bool = ApplicationConfig.getProperty("CsvExport.Header");
        // Boolean.valueOf yields true only for "true", ignoring case, so a missing property or any
        // other text leaves the box unchecked.
        boolean addHeader = Boolean.valueOf(bool).booleanValue();
        withHeadersBox.setSelected(addHeader);
    }

    /**
     * Checks whether the settings so far are valid.
     *
     * @return null on success, otherwise an error message
     */
    public final String validateInput() {
        // Only the column and decimal separators must be non-empty, and they are checked in that
        // order, so only the first error found is returned.
        if (columnSeparatorField.getText().length() == 0) {
            return Utilities.getString("CsvPropertiesControl.columnSeparator.error");
        } else if (decimalSeparatorField.getText().length() == 0) {
            return Utilities.getString("CsvPropertiesControl.decimalSeparator.error");
        } else {
            return null;
        }
    }

    /**
     * Updates the new values into ApplicationConfig.
     *
     * @return returns true on success
     */
    public final boolean applySettings() {
        // apply values
        ApplicationConfig.setProperty("CsvExport.ColumnSeparator", columnSeparatorField.getText());
        // Each field's text is written unconditionally and validateInput is not called here, so a
        // caller that wants empty fields rejected must check them first.
        ApplicationConfig.setProperty("CsvExport.DecimalSeparator", decimalSeparatorField.getText());
        ApplicationConfig.setProperty("CsvExport.TextLimiter", textLimiterField.getText());
        ApplicationConfig.setProperty("CsvExport.Header", Boolean.toString(withHeadersBox.isSelected()));
        return true;
    }

    /**
     * Loads settings from the given key/value pairs.
     *
     * @param       state     key/value pairs
     */
    public static void restoreState(Hashtable state) {
        // Each key is copied only if it is present, so keys missing from the table leave the
        // current ApplicationConfig value unchanged. A value that is not a String fails the cast.
        if (state.containsKey("CsvExport.ColumnSeparator")) {
            ApplicationConfig.setProperty("CsvExport.ColumnSeparator", (String) state.get("CsvExport.ColumnSeparator"));
        }
        if (state.containsKey("CsvExport.DecimalSeparator")) {
            ApplicationConfig.setProperty("CsvExport.DecimalSeparator", (String) state.get("CsvExport.DecimalSeparator"));
        }
        if (state.containsKey("CsvExport.TextLimiter")) {
            ApplicationConfig.setProperty("CsvExport.TextLimiter", (String) state.get("CsvExport.TextLimiter"));
        }
        if (state.containsKey("CsvExport.Header")) {
            ApplicationConfig.setProperty("CsvExport.Header", (String) state.get("CsvExport.Header"));
        }
    }

    /**
     * Saves some properties/settings to a hashtable for saving.
     *
     * @param       state     "return" the key/value pairs in this hashtable,
     *                        which may be loaded later on
     *                        by calling {@link #restoreState(Hashtable)}.
     */
    public static void storeState(Hashtable state) {
        // Properties that are null are skipped, since Hashtable.put throws NullPointerException
        // for a null value. An absent setting therefore stays absent after a later restoreState.
        if (ApplicationConfig.getProperty("CsvExport.ColumnSeparator") != null) {
            state.put("CsvExport.ColumnSeparator", ApplicationConfig.getProperty("CsvExport.ColumnSeparator"));
        }
        if (ApplicationConfig.getProperty("CsvExport.DecimalSeparator") != null) {
            state.put("CsvExport.DecimalSeparator", ApplicationConfig.getProperty("CsvExport.DecimalSeparator"));
        }
        if (ApplicationConfig.getProperty("CsvExport.TextLimiter") != null) {
            state.put("CsvExport.TextLimiter", ApplicationConfig.getProperty("CsvExport.TextLimiter"));
        }
        if (ApplicationConfig.getProperty("CsvExport.Header") != null) {
            state.put("CsvExport.Header", ApplicationConfig.getProperty("CsvExport.Header"));
        }
    }

}

/*
 * Provides a modal Swing dialog that adds, edits or shows a tax record (ItemData) held in a
 * TaxRepository. The constructor picks a mode from its arguments, buildContentPanel creates the
 * form, and onShow fills it from the record, proposes a free key for a new entry, locks fields in
 * read-only mode and validates. Typing in the key or name field revalidates through the
 * DocumentListener callbacks. onSave copies the fields into the record, creating it if there is
 * none. hasCategoryChanged and saveCategories handle category membership separately, and
 * saveCategories reads tax.key, which in add mode is set only once onSave has run.
 */
package esign;

import com.belretra.assortment.Utilities;
import com.belretra.assortment.component.DecimalNumberField;
import com.belretra.util.KeyValuePair;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.math.BigDecimal;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class TaxEditDialog extends BaseDialog2 implements
		DocumentListener {
	/**
	 * Mode 1 adds a new tax, 2 edits an existing one and 3 shows it read-only.
	 */
	private int mode;
	public ItemData tax;
	private TaxRepository taxStore;
	private JTextField keyField;
	private JTextField nameField;
	private JTextField descriptionField;
	private DecimalNumberField rateField;
	private JComboBox countryBox;
	private JTextField regionField;
	private JCheckBox defaultCheck;
	private AttributeSet2 materialCategory;
	private JCheckBox materialCheck;
	/**
	 * Membership loaded by populateFields, compared with the checkbox in hasCategoryChanged.
	 */
	private boolean materialWasSelected;
	private AttributeSet2 serviceCategory;
	private JCheckBox serviceCheck;
	private boolean serviceWasSelected;
	public ErrorMessagePanel keyValidation;
	public ErrorMessagePanel nameValidation;
	/**
	 * Both panels are handed together to showValidations after each check.
	 */
	public ErrorMessagePanel[] validations;

	public TaxEditDialog(JDialog parent, ItemData tax, boolean readOnly,
			TaxRepository taxStore) {
		super(parent, true);
		this.keyValidation = new ErrorMessagePanel();
		this.nameValidation = new ErrorMessagePanel();
		this.validations = new ErrorMessagePanel[] { this.keyValidation,
				this.nameValidation };
		this.tax = tax;
		this.taxStore = taxStore;
		// A null tax always gives add mode, even when readOnly is true.
		mode = tax == null ? 1 : readOnly ? 3 : 2;
	}

	/**
	 * Enforces a minimum of 550 by 600; a current size of 400 by 700 becomes 550 by 700.
	 */
	public final Dimension getDialogSize() {
		Dimension size;
		if ((size = getSize()).width < 550)
			size.width = 550;
		if (size.height < 600)
			size.height = 600;
		return size;
	}

	public final void setup() {
		// Only edit mode uses the change title; add and read-only modes share the add title.
		setTitle(mode == 2 ? getString("EditTaxDialog.changeTax.title")
				: getString("EditTaxDialog.addTax.title"));
		setHeader(getString("EditTaxDialog.header.text"),
				getString("EditTaxDialog.header.description"),
				loadIcon(getString("EditTaxDialog.header.icon")), 80);
	}

	public final JComponent buildContentPanel() {
		JPanel p = new JPanel();
		FormLayout layout = new FormLayout("pref, 3dlu, fill:pref:grow", "");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout, p);
		keyField = new JTextField();
		keyField.getDocument().addDocumentListener(this);
		builder.append(getString("EditTaxDialog.key"), keyField);
		nameField = new JTextField();
		nameField.getDocument().addDocumentListener(this);
		builder.append(getString("EditTaxDialog.name"), nameField);
		descriptionField = new JTextField();
		builder.append(getString("EditTaxDialog.description"),
				descriptionField);
		rateField = new DecimalNumberField(new BigDecimal("0"), 2, false, true,
				false);
		rateField.setHorizontalAlignment(10);
		builder.append(getString("EditTaxDialog.rate"), rateField);
		builder.appendSeparator();
		builder.nextLine();
		// Builds one pair per ISO country, keyed by its code, with the display name as the value,
		// or the code when the locale has no name for it.
		String countries[] = Locale.getISOCountries();
		ArrayList countryPairs = new ArrayList(countries.length);
		for (int i = 0; i < countries.length; i++) {
			Locale locale = new Locale("", countries[i]);
			String displayCountry;
			if ((displayCountry = locale.getDisplayCountry()).length() == 0)
				displayCountry = locale.getCountry();
			countryPairs.add(new KeyValuePair(locale.getCountry(),
					displayCountry));
		}

		// Sorts by display name with the default-locale Collator, so the list follows the user's
		// alphabetical rules rather than raw character order.
		final Collator collator = Collator.getInstance();
		Collections.sort(countryPairs, new Comparator() {
			private int compareValues(KeyValuePair kvp1, KeyValuePair kvp2) {
				return collator.compare((String) kvp1.value,
						(String) kvp2.value);
			}

			public int compare(Object obj1, Object obj2) {
				return compareValues((KeyValuePair) obj1, (KeyValuePair) obj2);
			}

		});

		countryBox = new JComboBox((KeyValuePair[]) countryPairs
				.toArray(new KeyValuePair[countryPairs.size()]));
		builder.append(getString("EditTaxDialog.country"), countryBox);
		regionField = new JTextField();
		builder.append(getString("EditTaxDialog.region"), regionField);
		defaultCheck = new JCheckBox(getString("EditTaxDialog.default"));
		builder.append(defaultCheck, 3);
		builder.appendSeparator(getString("EditTaxDialog.categories"));
		builder.nextLine();
		// The checkbox is created even when the category is absent, so later code can call it
		// without null checks; it is added to the form only if the category exists.
		materialCheck = new JCheckBox();
		if ((materialCategory = taxStore.findCategory("material")) != null) {
			String s;
			// The label uses the category name, falling back to its key when the name is null or
			// empty.
			if ((s = materialCategory.name) == null || s.length() == 0)
				s = materialCategory.key;
			materialCheck.setText(s);
			builder.append(materialCheck, 3);
		}
		serviceCheck = new JCheckBox();
		if (
			(serviceCategory = taxStore.findCategory("service")) != null) {
			String s;
			if ((s = serviceCategory.name) == null || s.length() == 0)
				s = serviceCategory.key;
			serviceCheck.setText(s);
			builder.append(serviceCheck, 3);
		}
		return p;
	}

	/**
	 * The key is checked only outside edit mode, where it can still be typed: empty gives no_key,
	 * an existing key gives duplicate_key.
	 */
	private void validateFields() {
		if (mode != 2) {
			String s;
			if ((s = keyField.getText()) == null || s.equals(""))
				keyValidation.setError(getString("EditTaxDialog.error.no_key"));
			else if (taxStore.findTax(s) != null)
				keyValidation
						.setError(getString("EditTaxDialog.error.duplicate_key"));
			else
				keyValidation.clear();
		}
		String s;
		if ((s = nameField.getText()) == null || s.equals(""))
			nameValidation
					.setError(getString("EditTaxDialog.error.no_name"));
		else
			nameValidation.clear();
		showValidations(validations);
	}

	public final void onShow() {
		populateFields(tax);
		if (mode == 1) {
			String userCountry = Locale.getDefault().getCountry();
			String prefix = userCountry + "_";
			int suffix;
			String code;
			// Tries the default country code with suffixes 1, 2, … until the repository has no tax
			// with that key; with DE_1 and DE_2 taken, the key becomes DE_3.
			for (code = prefix + (suffix = 1); taxStore.findTax(code) != null;) {
				suffix++;
				code = prefix + suffix;
			}

			// Setting the text fires insertUpdate, which runs validateFields before the explicit
			// call below.
			keyField.setText(code);
			selectCountry(userCountry);
		} else if (mode == 2)
			keyField.setEnabled(false);
		else if (mode == 3) {
			keyField.setEnabled(false);
			nameField.setEnabled(false);
			descriptionField.setEnabled(false);
			rateField.setEnabled(false);
			countryBox.setEnabled(false);
			regionField.setEnabled(false);
			defaultCheck.setEnabled(false);
			materialCheck.setEnabled(false);
			serviceCheck.setEnabled(false);
		}
		validateFields();
		if (mode != 2)
			setErrorMessage(null);
	}

	public final void onSave() {
		// Only add mode creates a record and takes its key from the field; otherwise the existing
		// key stays unchanged.
		if (tax == null) {
			tax = new ItemData();
			tax.key = keyField.getText();
		}
		saveFields(tax);
		super.onSave();
	}

	private void populateFields(ItemData taxItem) {
		if (taxItem != null) {
			keyField.setText(taxItem.key);
			nameField.setText(taxItem.name);
			descriptionField.setText(taxItem.description);
			// A null amount leaves the rate field at its initial zero.
			if (taxItem.amount != null)
				rateField.setText(taxItem.amount.toString());
			// The unit field holds the ISO country code shown in the country box.
			selectCountry(taxItem.unit);
			regionField.setText(taxItem.region);
			// The record's visible flag backs the default checkbox.
			defaultCheck.setSelected(taxItem.visible);
			String cats[];
			// Each stored category key that matches the material or service category ticks its
			// checkbox and records that it started selected.
			if ((cats = taxStore.getCategoryKeys(taxItem.key)) != null
					&& cats.length > 0) {
				for (int i = 0; i < cats.length; i++)
					if (materialCategory != null
							&& materialCategory.key.equals(cats[i])) {
						materialCheck.setSelected(true);
						materialWasSelected = true;
					} else if (serviceCategory != null
							&& serviceCategory.key.equals(cats[i])) {
						serviceCheck.setSelected(true);
						serviceWasSelected = true;
					}

			}
		}
	}

	/**
	 * Leaves the selection unchanged when the code is null or not in the list.
	 */
	private void selectCountry(String iso2) {
		if (iso2 != null)
			for (int i = 0; i < countryBox.getItemCount(); i++)
				if (iso2.equals(((KeyValuePair) countryBox
						.getItemAt(i)).key)) {
					countryBox.setSelectedIndex(i);
					break;
				}

	}

	private void saveFields(ItemData taxItem) {
		taxItem.name = nullIfEmpty(nameField.getText());
		taxItem.description = nullIfEmpty(descriptionField
				.getText());
		BigDecimal amount = null;
		String s;
		// Empty text or a parse failure leaves amount null, so the stored rate is cleared rather
		// than an error being shown.
		if ((s = rateField.getText()) != null && s.length() > 0)
			try {
				amount = Utilities.parseDecimal(s);
			} catch (Exception exception) {
			}
		taxItem.amount = amount;
		KeyValuePair countryPair = (KeyValuePair) countryBox
				.getSelectedItem();
		// The unit becomes null only when no country is selected.
		taxItem.unit = countryPair != null ? (String) countryPair.key
				: (String) null;
		taxItem.region = nullIfEmpty(regionField.getText());
		taxItem.visible = defaultCheck.isSelected();
	}

	/**
	 * In add mode both flags start false, so any ticked box counts as a change.
	 */
	public final boolean hasCategoryChanged() {
		if (materialWasSelected != materialCheck.isSelected()
				|| serviceWasSelected != serviceCheck.isSelected())
			return true;
		else
			return false;
	}

	public final void saveCategories() {
		// Each existing category gets an explicit add or remove call whether or not its checkbox
		// changed; a missing category is skipped.
		if (materialCategory != null)
			if (materialCheck.isSelected())
				taxStore.addTaxToCategory(materialCategory.key,
						tax.key);
			else
				taxStore.removeTaxFromCategory(materialCategory.key,
						tax.key);
		if (serviceCategory != null)
			if (serviceCheck.isSelected())
				taxStore.addTaxToCategory(serviceCategory.key,
						tax.key);
			else
				taxStore.removeTaxFromCategory(serviceCategory.key,
						tax.key);
	}

	/**
	 * Only the empty string becomes null; whitespace-only text is kept as is.
	 */
	private static String nullIfEmpty(String value) {
		if (value != null && value.length() == 0)
			return null;
		else
			return value;
	}

	/**
	 * Attribute changes leave the text unchanged, so no revalidation is needed.
	 */
	public final void changedUpdate(DocumentEvent evt) {
	}

	/**
	 * Each insertion or removal in the key or name field revalidates, so errors update as the user
	 * types.
	 */
	public final void insertUpdate(DocumentEvent evt) {
		validateFields();
	}

	public final void removeUpdate(DocumentEvent evt) {
		validateFields();
	}
}

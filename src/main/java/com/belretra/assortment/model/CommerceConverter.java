package com.belretra.assortment.model;

import com.belretra.assortment.Texture;
import com.belretra.assortment.Utilities;
import com.belretra.assortment.editor.ComboBoxCellEditor;
import com.belretra.assortment.parser.TableCellParser;
import com.belretra.assortment.renderer.TextureCellRenderer;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.MessageResources;

import esign.CatalogManager;
import esign.Product2;

import java.awt.Color;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;

/**
 * Base for converters between catalog products and assortment table rows; user-facing problems are
 * collected as strings in warnings.
 */
public abstract class CommerceConverter {
	private static Logger log = Logger.getLogger("com.belretra.assortment.model.CommerceConverter");

	/**
	 * Warnings collected during processing.
	 */
	public Vector warnings = new Vector();

	/**
	 * Holds the item number color as tag-conform hex string for generating tooltips.
	 */
	public String colorHex;
	public MessageResources messages;

	public final void loadColors(ApplicationConfig config) {
		Color primary;
		// if the item number text color isn't defined use the secondary color instead
		if ((primary = config.getColorPropertyM("itemnumberTextColor")) == null) {
			primary = config.getColorPropertyM("primaryColor2");
		}
		if (primary != null) {
			// getRGB returns ARGB. For an opaque color, toHexString gives eight digits and
			// substring(2) drops the alpha byte: opaque red 0xFFFF0000 gives "ffff0000", then
			// "ff0000". If neither property is set, colorHex keeps its previous value.
			colorHex = Integer.toHexString(primary.getRGB()).substring(2);
		}
	}

	public final void setMessages(MessageResources messages) {
		// A missing key must come back as null, because getString, setParsedCell and addMessage
		// test for null to detect it. Passing null for messages is allowed and makes keys stand
		// for themselves.
		if (messages != null && !messages.returnNull) {
			throw new IllegalArgumentException("returnNull must be set");
		}
		this.messages = messages;
	}

	/**
	 * Fills {@code destination} from the catalog.
	 * <p/>
	 * @param manager Source of the catalog data.
	 * @param destination The table model to fill.
	 * @see #saveItems
	 * @see #collectItems
	 */
	abstract public boolean loadItems(CatalogManager manager,
											AssortmentTableModel destination);

	/**
	 * Queries and converts the selected products.
	 * <p/>
	 * @param manager Source of the catalog data.
	 * @return A vector of rows.
	 * @see #loadItems
	 * @see #collectItems
	 */
	abstract public Vector saveItems(CatalogManager manager, AssortmentTableModel destination,
		HashMap keyRegister, Hashtable productMap);

	/**
	 * Converts rows of a table model into a business object.
	 * <p/>
	 * @param table The table to take the rows from.
	 * @param keyRegister Can be used to remember given cell contents and generate new unique id strings.
	 * @param selectedOnly Whether only selected rows are processed.
	 */
	abstract public Vector collectItems(AssortmentTableModel table, HashMap keyRegister, boolean selectedOnly);

	/**
	 * Returns the price of a product, preferring the variable quantities price.
	 * <p/>
	 * @param product The product object that the data is read from.
	 * @param key The property key of the standard price.
	 * @param variableKey The property key of the variable quantities price.
	 * @return the formatted price; a price of 100 if the product has none.
	 */
	public static String resolvePrice(Product2 product, String key, String variableKey) {
		String price;
		String variablePrice;
		// A non-empty variable-quantities price wins over the standard price. The price suffix is
		// appended only to the variable price and to the fallback of 100.
		variablePrice = (String) product.getProperty(variableKey);
		price = (String) product.getProperty(key);
		if (variablePrice != null && variablePrice.length() > 0) {
			// there's a price for variable quantity
			return Utilities.formatPrice(variablePrice + Utilities.getPriceSuffix(),
							   false);
		}
		if (price != null && price.length() > 0) {
			return Utilities.formatPrice(price, false);
		}
		// no price given: fall back to 100 units
		return Utilities.formatPrice("100" +
						   Utilities.getPriceSuffix(),
						   false);
	}

	public static void setCell(TableRow row, String columnName, Object value) {
		AssortmentTableModel table;
		int column;
		// Unknown column names are silently ignored here, unlike setParsedCell and setCellValue.
		if ((column = (table = row.table).getColumnIndex(columnName)) != -1) {
			row.setValue(value, column);
		}
	}

	/**
	 * Sets the value of the specified cell by letting the {@code TableCellParser} of the column
	 * parse another object.
	 * <p/>
	 * If an id is given, the value is looked up in the messages with the key
	 * <code>&lt;columnName&gt;.&lt;id&gt;</code> first, and the id is set on a resulting
	 * {@code KeyValueModel}.
	 * <p/>
	 * If parsing fails, the column default is used instead.
	 * <p/>
	 * @param row The row containing the cell to be set.
	 * @param id ID of the entry. Can be {@code null}.
	 * @param value Value to parse.
	 * @param columnName Name of the column to set.
	 */
	public final void setParsedCell(TableRow row, String id,
									String value, String columnName) {
		AssortmentTableModel table;
		// The column must exist in the row's table; the index is used without a -1 check.
		int column = (table = row.table).getColumnIndex(columnName);

		AssortmentTableColumn column0;
		TableCellParser parser = (column0 = table.getTableColumn(column)).parser;

		try {
			if (id == null || id.length() <= 0) {
				// use directly
				row.setValue(parser.parse(value), column);
				return;
			}
			// The translated text for "<columnName>.<id>" is preferred, and the raw value is
			// parsed only when no message exists.
			String catalogManagerValue = messages != null ? messages.getMessage(columnName +
				"." + id) : null;

			Object converted =
				parser.parse(catalogManagerValue != null ? catalogManagerValue : value);
			row.setValue(converted, column);
			// The id is attached after the value is stored in the row; the same instance is
			// modified.
			if (converted instanceof KeyValueModel) {
				((KeyValueModel) converted).setId(id);
			}
			// Both successful paths return here, so only an exception from the lookup or parse
			// reaches the default fallback below.
			return;
		} catch (Exception e) {
			// catch any Exception thrown by parse()
			log.log(Level.WARNING, "Cannot set cell, using default instead", e);
		}
		// fall back to the column default
		row.setValue(table.rowTemplate.getValue(column),
				  column);
	}

	/**
	 * Add items not contained in combo boxes of the column model yet.
	 * <p/>
	 * Only editable combo box columns that are not rendered as textures are processed.
	 * <p/>
	 * @param model The model that contains the comboboxes to process.
	 */
	public final void populateComboBoxes(AssortmentTableModel model) {
		int columnCount = model.getColumnCount();
		for (int column = 0; column < columnCount; column++) {
			// check values in column
			AssortmentTableColumn dialogDataField;
			TableCellEditor criterium = (dialogDataField = model.getTableColumn(column)).
											getCellEditor();
			// Texture columns are skipped even when they use a combo box editor, and non-editable
			// combos are left as they are.
			if (criterium instanceof ComboBoxCellEditor &&
				!(dialogDataField.getCellRenderer() instanceof TextureCellRenderer)) {
				ComboBoxCellEditor comboBoxCellEditor;
				if ((comboBoxCellEditor = (ComboBoxCellEditor) criterium).
					isEditable()) {
					addMissingItems(comboBoxCellEditor, model, column);
				}
				// else not editable. We trust these values to be complete.
			}
			// else not a drop-down list
		}
	}

	/**
	 * Add items not contained in combo box yet.
	 * <p/>
	 * Empty strings and zero values are skipped. New items are inserted at their
	 * alphabetical position.
	 * <p/>
	 * @param combo Drop-down list to add new entries to.
	 * @param table Table containing the values to look for.
	 * @param column Column to search new values in.
	 */
	public static void addMissingItems(ComboBoxCellEditor combo,
										  AssortmentTableModel table, int column) {
		JComboBox editorComp = (JComboBox) combo.getComponent();
		HashMap itemsInEditor = new HashMap();
		int itemCount;
		// The map is keyed by display text, so a table value counts as present when an item with
		// the same toString exists.
		for (int i = (itemCount = editorComp.getItemCount()) - 1; i >= 0; i--) {
			Object value;
			itemsInEditor.put((value = editorComp.getItemAt(i)).toString(), value);
		}
		// for each value found in table with given column
		int rowCount = table.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			// get item from this particular table cell
			Object value;
			if ((value = table.getValueAt(i, column)) == null) {
				// empty cell, nothing to add
			} else {
				Object convertedValue = value;
				if (value instanceof KeyValueModel) {
					convertedValue = ((KeyValueModel) value).getValue();
				}
				// A KeyValueModel is unwrapped only for this emptiness test. The item inserted and
				// its text key are taken from the original value.
				if (convertedValue instanceof String ?
					convertedValue.toString().length() == 0 :
					convertedValue instanceof Number &&
					((Number) convertedValue).doubleValue() == 0) {
					// empty string or zero value. do not add as value in editor list.
					continue;
				}
				String stringRepresentation;
				if (!itemsInEditor.containsKey(stringRepresentation =
											   value.toString())) {
					int index;
					// keep the values sorted alphabetically
					for (index = 0; index < itemCount &&
						 editorComp.getItemAt(index).toString().compareTo(stringRepresentation) <= 0;
						 index++) ;
					editorComp.insertItemAt(value, index);
					// increment because editorComp item count changed
					itemCount++;
					itemsInEditor.put(stringRepresentation, value);
				}
			}
		}
	}

	/**
	 * Like setParsedCell without an id or message lookup. A parse exception prints its stack
	 * trace, and the column default is stored instead.
	 */
	public static void setCellValue(TableRow destination, String value,
									String columnName) {
		AssortmentTableModel table;
		int column = (table = destination.table).getColumnIndex(columnName);
		AssortmentTableColumn column0;
		TableCellParser parser = (column0 = table.getTableColumn(column)).parser;
		try {
			destination.setValue(parser.parse(value),
						  column);
		} catch (Exception e) {
			e.printStackTrace();
			// fall back to the column default
			destination.setValue(table.rowTemplate.getValue(column),
						  column);
		}
	}

	/**
	 * Get a string, logging a warning if it's missing.
	 */
	public final String getString(String key) {
		// With messages set, a missing key yields null after a warning. Without messages, the key
		// itself is returned.
		String text = null;
		if (messages != null) {
			if ((text = messages.getMessage(key)) == null) {
				log.warning("missing key \"" + key +
							"\"");
			}
		} else {
			// return key itself
			text = key;
		}
		return text;
	}

	/**
	 * Like {@code setParsedCell} without id, but uses the message
	 * <code>&lt;column&gt;.Other</code> if the value is {@code null}.
	 * <p/>
	 * @see #setParsedCell
	 * @param destination Row containing the cell to be set.
	 * @param value The value to set. May be {@code null}.
	 * @param otherColumnName Name of the column to set.
	 */
	public final void setCellOrOther(TableRow destination, String value,
									 String otherColumnName) {
		if (value == null) {
			// If the "<column>.Other" message is missing, value stays null and is passed to the
			// parser as null.
			value = getString(otherColumnName +
								   ".Other");
		}
		setParsedCell(destination, null, value, otherColumnName);
	}

	/**
	 * Returns the names of all columns of the row that are not flagged as default,
	 * connected by ";" characters in the sequence of columns.
	 */
	public static String joinColumns(TableRow row) {
		// Counterpart of markColumns. Columns a, b, c with only b default give "a;c" (column keys,
		// in column order).
		String names = "";
		AssortmentTableModel table0 = row.table;

		for (int column = 0, columnCount = row.getSize();
			 column < columnCount; column++) {
			if (!row.isDefault(column)) {
				if (names.length() > 0)names += ";";
				names += table0.getColumnKey(column);
			}
		}
		return names;
	}

	/**
	 * Clears the default flag of the given cells.
	 * <p/>
	 * A missing column name results in a log entry.
	 * <p/>
	 * @param destination Row to set the cells in.
	 * @param freshColumns An ";" separated list of column names. An empty string
	 * and {@code null} can be used to set no fresh columns.
	 */
	public static void markColumns(TableRow destination,
								   String freshColumns) {
		// StringTokenizer skips empty tokens, so "a;;b" marks a and b. An unknown name is logged
		// and the remaining names are still applied.
		if (freshColumns == null || freshColumns.length() == 0)return;

		AssortmentTableModel table0 = destination.table;
		for (StringTokenizer tokenizer = new StringTokenizer(freshColumns,
				";"); tokenizer.hasMoreTokens(); ) {
			int column;
			String columnName = tokenizer.nextToken();

			if ((column = table0.getColumnIndex(columnName)) != -1) {
				destination.setDefault(false,
							  column);
			} else {
				log.severe("unknown column \'" +
						   columnName + "\'.");
			}
		}
	}

	/**
	 * Registers the given key in a map (case-insensitively) and returns {@code null},
	 * or returns the key if it was registered before.
	 * <p/>
	 * If {@code makeUnique} is set, a registered key is prefixed with {@code autoPrefix}
	 * until the result is not registered yet, and that result is registered and returned.
	 * <p/>
	 * @param autoPrefix Prefix for duplicate keys. Nothing is registered if it is
	 * {@code null} or zero-length.
	 * @param usedKeys The map to register keys in. The keys are lower-case.
	 * @return {@code null} for a new key, otherwise the (prefixed) key.
	 */
	public static String registerKey(String key,
									 String autoPrefix,
									 HashMap usedKeys, boolean makeUnique) {
		// With a null or empty key or prefix, nothing is registered and null is returned. Only the
		// presence of a map entry is tested; the stored prefix value is not read.
		if (!(autoPrefix == null || autoPrefix.length() == 0 || key == null || key.length() == 0)) {
			String oldKey = null;
			String lowerCaseKey = key.
					toLowerCase();
			if (usedKeys.get(lowerCaseKey) == null) {
				usedKeys.put(lowerCaseKey, autoPrefix);
			} else {
				oldKey = key;
				if (makeUnique) {
					Object existing;
					do {
						// The prefix accumulates. With "a1" and "xa1" registered, key "A1" and
						// prefix "X" try "XA1" (taken), then register and return "XXA1". Lookups
						// are case-insensitive, and the returned key keeps the case of its parts.
						String newLowerCaseKey = (oldKey = autoPrefix + oldKey).toLowerCase();
						if ((existing = usedKeys.get(newLowerCaseKey)) == null) {
							usedKeys.put(newLowerCaseKey, autoPrefix);
						}
					} while (existing != null);
				}
			}
			// Without makeUnique, a duplicate returns the original key and registers nothing new.
			return oldKey;
		}
		return null;
	}

	/**
	 * Check whether a value exists. Adds a user message if not.
	 * <p/>
	 * @param value String value to test.
	 * @param message User message that is collected in case of a missing value.
	 * @param rowWarnings Collector for notification about unset values.
	 * @return Whether the value is set.
	 * @see #requireNumber
	 */
	public static boolean requireString(String value, String message,
										List rowWarnings) {
		if (value == null || value.length() == 0) {
			if (message != null) {
				// collect text for report
				rowWarnings.add(message);
			}
			return false;
		}
		return true;
	}

	/**
	 * Check whether a number exists and is not zero. Adds a user message if not.
	 * <p/>
	 * @param value Number value to test.
	 * @param message User message that is collected in case of a missing number.
	 * @param rowWarnings Collector for notification about unset values.
	 * @return Whether the number is set.
	 * @see #requireString
	 */
	public static boolean requireNumber(Number value, String message,
										List rowWarnings) {
		// Zero counts as unset, like null.
		if (value == null || value.floatValue() == 0) {
			// check number
			if (message != null) {
				// collect text for report
				rowWarnings.add(message);
			}
			return false;
		}
		return true;
	}

	/**
	 * Check a texture for "not empty". Adds a user message if it is empty.
	 * <p/>
	 * @param value Texture value.
	 * @param message User message that is collected in case of a missing texture.
	 * @param rowWarnings Collector for notification about unset values.
	 * @return Whether the value was set.
	 * @see #requireString
	 */
	public static boolean requireTexture(Texture value, String message,
										 List rowWarnings) {
		// A texture without file names counts as missing.
		if (value == null || value.fileNames.size() == 0) {
			if (message != null) {
				// collect text for report
				rowWarnings.add(message);
			}
			return false;
		}
		return true;
	}

	/**
	 * Returns the id of a combo-box value: a value typed into an editable
	 * column has none and is its own id.
	 */
	public static String getId(KeyValueModel value) {
		String id = value.id;
		if (id == null || id.length() == 0) {
			id = value.getValue().toString();
		}
		return id;
	}

	/**
	 * Returns the items of the combo-box editor in the column <i>columnName</i>.
	 */
	public static Object[] getComboItems(AssortmentTableModel destination,
										 String columnName) {
		// The column must exist and use a ComboBoxCellEditor, otherwise the lookup or the cast
		// throws.
		AssortmentTableColumn column = destination.getTableColumn(destination.getColumnIndex(columnName));
		ComboBoxCellEditor editor = (ComboBoxCellEditor)
									  column.getCellEditor();
		Object[] items = editor.getItems();
		return items;
	}

	/**
	 * Returns null unless value is a String ending in the locale's percent symbol. The number
	 * before the symbol is parsed.
	 */
	public static BigDecimal parsePercent(Object value) {
		BigDecimal percentValue = null;
		if (value instanceof String &&
			((String) value).endsWith(String.valueOf(Utilities.decimalSymbols.getPercent()))) {
			percentValue = Utilities.parseDecimal(((String) value).substring(0, ((String) value).length() - 1));
		}
		return percentValue;
	}

	/**
	 * Returns null for types other than BigDecimal and String. referenceValue is used only for
	 * percent strings, and then must be non-null.
	 */
	public static BigDecimal toDecimal(Object value, BigDecimal
									   referenceValue) {
		BigDecimal decimal = null;
		if (value instanceof BigDecimal) {
			// just cast
			decimal = (BigDecimal) value;
		} else if (value instanceof String) {
			BigDecimal percentValue;
			String stringValue = (String) value;
			if (!stringValue.endsWith(
					String.valueOf(Utilities.decimalSymbols.getPercent()))) {
				decimal = Utilities.parseDecimal(stringValue);
			} else {
				// calculate percent value
				// percentValue = 0.. 100
				percentValue = Utilities.parseDecimal(stringValue.substring(0, stringValue.length() - 1));
				// fractionValue = 0.. 1
				BigDecimal fractionValue = percentValue.divide(new BigDecimal(100),
					10, BigDecimal.ROUND_HALF_UP);
				decimal = referenceValue.multiply(fractionValue).setScale(2, BigDecimal.ROUND_HALF_UP);
			}
		}
		return decimal;
	}

	/**
	 * Creates a hyper-text tooltip.
	 * <p/>
	 * The item number is colored with {@code colorHex} set by
	 * {@link #loadColors(com.belretra.util.ApplicationConfig) loadColors}.
	 * <p/>
	 * @param singleValue Used if {@code rangeFrom} is {@code null}.
	 * @param rangeFrom May be {@code null}. Then {@code singleValue} is used instead of a range.
	 * @param rangeTo Upper end of the range.
	 * @param suffix Optional, can be {@code null}.
	 * @see #loadColors
	 */
	public final String buildTooltip(String itemNumber, String name,
										   KeyValueModel primaryFilter,
										   KeyValueModel secondaryFilter,
										   BigDecimal singleValue,
										   BigDecimal rangeFrom,
										   BigDecimal rangeTo,
										   KeyValueModel suffix) {
		StringBuffer tooltipBuffer;
		tooltipBuffer = new StringBuffer();
		// Both filters must be non-null; they are appended through toString.
		tooltipBuffer.append("<html><font face=\"Helvetica\" size=\"3\"><b>");
		tooltipBuffer.append("<font");
		if (colorHex != null) {
			tooltipBuffer.append(" color=\"");
			tooltipBuffer.append(colorHex);
			tooltipBuffer.append("\"");
		}
		tooltipBuffer.append("><b>[ ");
		tooltipBuffer.append(itemNumber);
		tooltipBuffer.append(" ] </b></font>");
		tooltipBuffer.append(name);
		tooltipBuffer.append("</b><br>");
		tooltipBuffer.append(primaryFilter.toString());
		tooltipBuffer.append(" x ");
		tooltipBuffer.append(secondaryFilter.toString());
		tooltipBuffer.append(" x ");
		if (rangeFrom == null) {
			// use single value
			tooltipBuffer.append(singleValue);
		} else {
			// create range notation
			tooltipBuffer.append(rangeFrom);
			tooltipBuffer.append("-");
			tooltipBuffer.append(rangeTo);
		}
		if (suffix != null) {
			tooltipBuffer.append(", ");
			tooltipBuffer.append(suffix.toString());
		}
		tooltipBuffer.append("</font></html>");
		return tooltipBuffer.toString();
	}

	/**
	 * @param itemNumber Item number of previously existing row.
	 * @param row Line number to insert into the message.
	 */
	public final void addItemNumberExists(String itemNumber, int row) {
		// The item number is passed as the message key, so it is looked up in messages and used
		// literally if absent. The fetched text serves as the pattern, with {0} set to the row.
		String currentMessage = getString(
											"AbstractAssortmentCatalogConverter.ItemNumberAlreadyExists");
		addMessage(itemNumber, currentMessage, row);
	}

	/**
	 * Adds a message about an incomplete row, listing the missing columns.
	 * <p/>
	 * @param itemNumber Key of the row.
	 * @param lineNumber Line number to insert into the message.
	 * @param currentTable Needed to resolve the translated column names.
	 * @param rowWarnings Names of missing columns.
	 */
	public final void addIncompleteRow(String itemNumber, int lineNumber,
										   AssortmentTableModel currentTable,
										   List rowWarnings) {
		String key =
			"AbstractAssortmentCatalogConverter.RowIsIncomplete";
		String message = getString(key);
		// A missing message text is shown as "??? " plus the key.
		StringBuffer columns = new StringBuffer(message != null ?
			message : "??? " + key);
		if (rowWarnings.size() > 0) {
			columns.append(" (");
			for (int i = 0; i < rowWarnings.size(); i++) {
				if (i > 0)columns.append(", ");
				String columnName = (String) rowWarnings.get(i);
				int column;
				// Column keys are replaced by display names where the column exists; unknown keys
				// are shown as given.
				if ((column = currentTable.getColumnIndex(columnName)) != -1) {
					columnName = currentTable.getColumnName(column);
				}
				columns.append(columnName);
			}
			columns.append(")");
		}
		addMessage(itemNumber,
				   columns.
				   toString(), lineNumber);
	}

	/**
	 * Adds a warning consisting of the message for {@code key} (or {@code key} itself
	 * if there is no such message) and the pattern formatted with the line number as <code>{0}</code>.
	 * <p/>
	 * @see java.text.MessageFormat
	 */
	public final void addMessage(String key, String pattern,
										 int lineNumber) {
		String messagePattern = messages != null ? messages.getMessage(key) : null;
		if (messagePattern == null) {
			messagePattern = key;
		}
		// The line number is passed as a String so MessageFormat applies no digit grouping (1234
		// stays "1234").
		String message = messagePattern + ": " +
						 MessageFormat.
						 format(
						   pattern,
						   String.valueOf(lineNumber));
		warnings.add(message);
	}

	/**
	 * Collects a warning formatted with the line number as <code>{0}</code>
	 * and the given column names (translated where known) as further arguments.
	 * <p/>
	 * @param templateRow Table model used to translate column names.
	 * @param insertsText Columns to display in message.
	 */
	public final void addFormattedMessage(AssortmentTableModel
										   templateRow,
										   String fixedMessage, String expandMessage,
										   int lineNumber, String[] insertsText) {
		Object[] inserts = new Object[insertsText.length + 1];
		// Unlike addMessage, this is boxed as an Integer, so MessageFormat applies locale
		// grouping: 1234 may appear as "1,234".
		inserts[0] = lineNumber;
		for (int i = 0; i < insertsText.length; i++) {
			String columnName = insertsText[i];
			int column;
			if ((column = templateRow.getColumnIndex(columnName)) != -1) {
				columnName = templateRow.getColumnName(column);
			}
			inserts[i + 1] = columnName;
		}
		String message =
		  getString(fixedMessage) +
		  ": " + MessageFormat.format(getString(expandMessage), inserts);
		warnings.add(message);
	}

	/**
	 * Deletes the list of warnings / messages.
	 */
	public final void clearMessages() {
		warnings.clear();
	}
}

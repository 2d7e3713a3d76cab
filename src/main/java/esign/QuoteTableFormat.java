/*
 * Glazed Lists table format for Quote rows with three columns: creation date, sales representative
 * as "last, first", and building project name. Header texts are localized strings from
 * ApplicationConfig.
 */
package esign;

import ca.odell.glazedlists.gui.TableFormat;

import com.belretra.util.ApplicationConfig;

public final class QuoteTableFormat implements TableFormat {

	public final int getColumnCount() {
		return 3;
	}

	public final String getColumnName(int column) {
		if (column == 0) {
			return ApplicationConfig
					.getLocalizedString("QuoteManagerDialog.table.quote.colname.creationdate");
		} else if (column == 1) {
			return ApplicationConfig
					.getLocalizedString("QuoteManagerDialog.table.quote.colname.nameofsalesrepresentative");
		} else if (column == 2) {
			return ApplicationConfig
					.getLocalizedString("QuoteManagerDialog.table.quote.colname.nameofbuildingProject");
		} else {
			// Any index outside 0 to 2, negative ones included, throws IllegalArgumentException.
			throw new IllegalArgumentException("Column index out of bounds! ("
					+ column + ">" + getColumnCount() + ")");
		}
	}

	public final Object getColumnValue(Object elm, int column) {
		Quote quote = (Quote) elm;
		if (column == 0) {
			return quote.creationDate;
		} else if (column == 1) {
			// A null salesRepresentative is not caught here and throws NullPointerException.
			return quote.salesRepresentative.lastName
					+ ", "
					+ quote.salesRepresentative.firstName;
		} else if (column == 2) {
			// A missing building project makes this access throw NullPointerException, which is
			// turned into an empty cell.
			try {
				return quote.buildingProject.name;
			} catch (NullPointerException e) {
				return "";
			}
		} else {
			throw new IllegalArgumentException("Column index out of bounds! ("
					+ column + ">" + getColumnCount() + ")");
		}
	}

}

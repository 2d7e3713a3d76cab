/*
 * Turns address parts into one string laid out by country. The formats table holds a template or,
 * in a two-letter entry, the code of another country whose template is reused. init resolves the
 * locale's country to a row index, and the format methods substitute the parts into that row's
 * template. tidySpaces then drops markers left around empty parts and turns the rest into spaces
 * and the configured line separator.
 */
package com.belretra.util;

import java.util.Locale;

public class AddressFormat {
	/**
	 * A second column exactly two characters long is an alias, not a template, which is how init
	 * tells them apart. Countries not listed keep row 0, the German layout.
	 */
	public static String[][] formats = {
		{ "DE", "{1}{SP}{0}{LF}{2}{LF}{3}{SP}{4}{LF}{7}" }, // German
		{ "AR", "DE" },
		{ "AT", "DE" },
		{ "BE", "DE" },
		{ "BA", "DE" },
		{ "BG", "DE" },
		{ "CL", "DE" },
		{ "HR", "DE" },
		{ "CZ", "DE" },
		{ "DK", "DE" },
		{ "EE", "DE" },
		{ "FI", "DE" },
		{ "FR", "DE" },
		{ "GE", "DE" },
		{ "GR", "DE" },
		{ "IL", "DE" },
		{ "LT", "DE" },
		{ "LU", "DE" },
		{ "MK", "DE" },
		{ "MD", "DE" },
		{ "NL", "DE" },
		{ "NO", "DE" },
		{ "PL", "DE" },
		{ "PT", "DE" },
		{ "RO", "DE" },
		{ "SK", "DE" },
		{ "SI", "DE" },
		{ "SE", "DE" },
		{ "CH", "DE" },
		{ "TR", "DE" },
		{ "YU", "DE" },
		{ "BR", "{1}{SP}{0}{LF}{2}{LF}{4}{SP}{5}{LF}{3}{LF}{7}" }, // Brazilian
		{ "CN", "{3}{LF}{4}{LF}{2}{LF}{0}{SP}{1}{LF}{7}" }, // Chinese
		{ "HU", "{1}{SP}{0}{LF}{4}{LF}{2}{LF}{3}{LF}{7}" }, // Hungarian
		{ "GB", "{1}{SP}{0}{LF}{2}{LF}{4}{LF}{6}{LF}{3}{LF}{7}" }, // Anglosaxon
		{ "IE", "{1}{SP}{0}{LF}{2}{LF}{4}{LF}{6}{LF}{7}" },
		{ "IT", "{1}{SP}{0}{LF}{2}{LF}{3}{SP}{4}{SP}{5}{LF}{7}" }, // Italian
		{ "MX", "IT" },
		{ "ES", "IT" },
		{ "JP", "{1}{SP}{0}{LF}{2}{LF}{6}{SP}{4}{LF}{3}{LF}{7}" }, // Japanese
		{ "LV", "{1}{SP}{0}{LF}{2}{LF}{4}{SP}{3}{LF}{7}" }, // Latvian
		{ "MY", "{1}{SP}{0}{LF}{2}{LF}{3}{SP}{4}{LF}{5}{LF}{7}" },
		{ "MN", "{1}{SP}{0}{LF}{2}{LF}{4}{LF}{7}{SP}{3}" }, // Mongolian
		{ "ID", "{1}{SP}{0}{LF}{2}{LF}{4}{SP}{3}{LF}{7}" }, // South-East Asian
		{ "NZ", "ID" },
		{ "SG", "ID" },
		{ "KR", "ID" },
		{ "TW", "ID" },
		{ "TH", "ID" },
		{ "RU", "{1}{SP}{0}{LF}{2}{LF}{4}{LF}{3}{LF}{7}" }, // Russian
		{ "UA", "RU" },
		{ "ZA", "RU" },
		{ "US", "{1}{SP}{0}{LF}{2}{LF}{4}{SP}{5}{SP}{3}{LF}{7}" }, // US
		{ "AU", "US" },
		{ "CA", "US" },
	};
	// {0}..{7} are replaced by the address parts,
	// {SP} becomes a space and {LF} the line separator

	public int formatIndex;
	/**
	 * Defaults to a single space, so addresses come out on one line unless a caller sets another
	 * separator.
	 */
	public String lineSeparator;

	public AddressFormat() {
		this(Locale.getDefault());
	}

	public AddressFormat(Locale locale) {
		formatIndex = 0;
		lineSeparator = " ";
		init(locale.getCountry());
	}

	public final void init(String country) {
		if (country == "") {
			return;
		}
		// The whole table is scanned, and an alias recurses into its target. "AT" resolves through
		// "DE" to row 0, and "MX" resolves through "IT" to the Italian row.
		for (int i = 0; i < formats.length; i++) {
			if (formats[i][0].equals(country)) {
				if (formats[i][1].length() == 2) {
					init(formats[i][1]);
				} else {
					formatIndex = i;
				}
			}
		}
	}

	/**
	 * Fills both {5} and {6} with city; formatAddressWithEight is the variant that takes a
	 * separate zipCode for {6}.
	 */
	public final String formatAddress(String firstName, String lastName, String companyName, String eMail, String street, String city, String country) {
		StringBuffer buf = new StringBuffer(formats[formatIndex][1]);
		replacePlaceholder(buf, "{0}", firstName);
		replacePlaceholder(buf, "{1}", lastName);
		replacePlaceholder(buf, "{2}", companyName);
		replacePlaceholder(buf, "{3}", eMail);
		replacePlaceholder(buf, "{4}", street);
		replacePlaceholder(buf, "{5}", city);
		replacePlaceholder(buf, "{6}", city);
		replacePlaceholder(buf, "{7}", country);
		tidySpaces(buf);
		return buf.toString();
	}

	public final String formatAddressWithEight(String firstName, String lastName, String companyName, String eMail, String street, String city, String zipCode, String country) {
		StringBuffer buf = new StringBuffer(formats[formatIndex][1]);
		replacePlaceholder(buf, "{0}", firstName);
		replacePlaceholder(buf, "{1}", lastName);
		replacePlaceholder(buf, "{2}", companyName);
		replacePlaceholder(buf, "{3}", eMail);
		replacePlaceholder(buf, "{4}", street);
		replacePlaceholder(buf, "{5}", city);
		replacePlaceholder(buf, "{6}", zipCode);
		replacePlaceholder(buf, "{7}", country);
		tidySpaces(buf);
		return buf.toString();
	}

	public static void replacePlaceholder(StringBuffer buf, String placeholder, String value) {
		// A null part becomes empty and leaves adjacent markers for tidySpaces to collapse.
		if (value == null) {
			value = "";
		}
		int start;
		// Replaces every occurrence, not just the first.
		while ((start = buf.indexOf(placeholder)) != -1) {
			buf.replace(start, start + placeholder.length(), value);
		}
	}

	public final void tidySpaces(StringBuffer buf) {
		int index = 0;
		// Example: "{1}{SP}{0}{LF}{2}{LF}{3}" with an empty company becomes "B{SP}A{LF}{LF}C", and
		// the first {LF} is deleted to give "B{SP}A{LF}C". The index is not advanced after a
		// deletion, so a run of three or more markers also shrinks to one.
		while (index < buf.length() - 1) {
			// search for {SP} that precedes {SP} or {LF}
			if (matchesAt(buf, index, "{SP}")
					&& (matchesAt(buf, index + "{SP}".length(), "{SP}") || matchesAt(buf, index + "{SP}".length(), "{LF}"))) {
				// A space before another space or a line break is dropped, so the later marker
				// wins; the same holds for a line break below.
				buf.delete(index, index + "{SP}".length());
				continue;
			}
			// search for {LF} that precedes {SP} or {LF}
			if (matchesAt(buf, index, "{LF}")
					&& (matchesAt(buf, index + "{LF}".length(), "{SP}") || matchesAt(buf, index + "{LF}".length(), "{LF}"))) {
				buf.delete(index, index + "{LF}".length());
				continue;
			}
			index++;
		}
		// search for a trailing {SP}
		if (buf.length() > 0
				&& matchesAt(buf, buf.length() - "{SP}".length(), "{SP}")) {
			// Runs are already collapsed, so at most one marker can trail. An empty last part,
			// such as a missing country, leaves a final {LF} that is cut here.
			buf.delete(buf.length() - "{SP}".length(), buf.length());
		} else // search for a trailing {LF}
		if (buf.length() > 0
				&& matchesAt(buf, buf.length() - "{LF}".length(), "{LF}")) {
			buf.delete(buf.length() - "{LF}".length(), buf.length());
		}
		// search for a leading {SP}
		if (buf.length() > 0
				&& matchesAt(buf, 0, "{SP}")) {
			// An empty first part, such as an empty lastName in most templates, leaves a leading
			// {SP} that is cut here.
			buf.delete(0, "{SP}".length());
		} else // search for a leading {LF}
		if (buf.length() > 0
				&& matchesAt(buf, 0, "{LF}")) {
			buf.delete(0, "{LF}".length());
		}
		// remove all remaining {SP} and replace by spaces
		int sp;
		while ((sp = buf.indexOf("{SP}")) != -1) {
			buf.replace(sp, sp + "{SP}".length(), " ");
		}
		// remove all remaining {LF} and replace by the configured line separator
		String sep = lineSeparator;
		int lf;
		while ((lf = buf.indexOf("{LF}")) != -1) {
			buf.replace(lf, lf + "{LF}".length(), sep);
		}
	}

	public static boolean matchesAt(StringBuffer buf, int index, String substring) {
		int count = substring.length();
		int labelIndex = index;
		int substrIndex = 0;
		// Returns false when the substring would start before index 0 or run past the end of buf,
		// so callers can probe beyond either end without their own bounds checks.
		if (index < 0 || index > (long) buf.length() - count || 0L > (long) substring.length() - count)
			return false;
		while (count-- > 0) {
			if (buf.charAt(labelIndex++) != substring.charAt(substrIndex++)) {
				return false;
			}
		}
		return true;
	}
}

/*
 * XML element named UnitData that collects items into typed lists, keyed properties and settings,
 * and table rows, filled through its add and set methods.
 */
package esign;

import com.belretra.xml.Document;
import com.belretra.xml.Element;

import java.util.Hashtable;
import java.util.Vector;

public final class UnitData extends Element {
	/**
	 * The vectors keep duplicates and nulls in insertion order.
	 */
	private Vector points, lines, curves, texts, images, groups, markers, extras;

	/**
	 * Hashtable throws NullPointerException for a null key or value; a repeated key replaces the
	 * earlier value.
	 */
	private Hashtable properties, settings;

	// Rows of two or three strings each
	private Vector rows;

	public UnitData(Document doc) {
		super("UnitData", doc);

		points = new Vector();
		lines = new Vector();
		curves = new Vector();
		texts = new Vector();
		images = new Vector();
		groups = new Vector();
		markers = new Vector();

		new Vector();
		extras = new Vector();

		properties = new Hashtable();
		settings = new Hashtable();

		rows = new Vector();
	}

	@Override
	public final boolean parseAttributes(Hashtable attrs) {
		return true;
	}

	public final void addPoint(UnitItem item) {
		points.addElement(item);
	}

	public final void addLine(UnitItem item) {
		lines.addElement(item);
	}

	public final void addCurve(UnitItem item) {
		curves.addElement(item);
	}

	public final void addText(UnitItem item) {
		texts.addElement(item);
	}

	public final void addImage(UnitItem item) {
		images.addElement(item);
	}

	public final void addGroup(UnitItem item) {
		groups.addElement(item);
	}

	public final void addMarker(UnitItem item) {
		markers.addElement(item);
	}

	public final void addExtra(UnitItem item) {
		extras.addElement(item);
	}

	public final void setProperty(String key, String value) {
		properties.put(key, value);
	}

	public final void setSetting(String key, String value) {
		settings.put(key, value);
	}

	/**
	 * The image name becomes a third column only when it is non-null and non-empty: addRow("A",
	 * "B", "") stores two strings, while addRow("A", "B", "x.png") stores three.
	 */
	public final void addRow(String leftColumn, String rightColumn, String imageName) {
		Vector row = new Vector();
		row.add(leftColumn);
		row.add(rightColumn);
		if (imageName != null && imageName.length() > 0)
			row.add(imageName);
		rows.add(row);
	}
}

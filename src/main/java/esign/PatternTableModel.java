package esign;

import com.belretra.assortment.Texture;
import com.belretra.assortment.TextureDatabase;
import com.belretra.parquet.pattern.InstallableItem;
import com.belretra.util.IMarker;
import com.belretra.util.Marker;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Table model listing the visible rows of a {@link Pattern} together with
 * their items and markers. Use
 * {@link #applyTextures(Appearance2, TextureDatabase)} to write the items back
 * to a slot.
 */
public final class PatternTableModel extends AbstractTableModel {

	/**
	 * The pattern whose rows are listed.
	 */
	public Pattern pattern;

	/**
	 * Source of the markers for rows without an item; may be
	 * <code>null</code>.
	 */
	public MarkerSource host;

	/**
	 * Model indices of the visible rows.
	 */
	public ArrayList visibleRows = new ArrayList();

	/**
	 * Row states, indexed by model row.
	 */
	public RowState[] rows = new RowState[0];

	public PatternTableModel(MarkerSource host) {
		this.host = host;
	}

	/**
	 * Takes the pattern and the items of the slot. Items of hidden rows are
	 * dropped.
	 */
	public final void setItems(Appearance2 slot) {
		pattern = slot.pattern;
		rebuildRows();
		InstallableItem[] items = slot.items;
		for (int i = 0, min = Math.min(rows.length, items.length); i < min; i++) {
			Product2 item = null;
			if (items[i] != null) {
				Object data;
				if ((data = items[i].getData()) != null
						&& data instanceof Product2) {
					item = (Product2) data;
				}
			}
			if (rows[i].viewIndex == -1) {
				item = null;
			}
			rows[i].item = item;
		}

		updateMarkers();

		fireTableDataChanged();
	}

	/**
	 * Writes the pattern and the row items, with the textures named by their
	 * "texture" property, to the slot.
	 * 
	 * @param slot the slot to fill
	 * @param database the database the textures are looked up in
	 */
	public final void applyTextures(Appearance2 slot, TextureDatabase database) {
		slot.setPattern(pattern);

		AlignableItem[] aligns = new AlignableItem[rows.length];
		for (int i = 0; i < rows.length; i++) {
			if (rows[i].item != null) {
				Texture texture = null;
				String refid;
				if ((refid = (String) rows[i].item
						.getProperty("texture")) != null) {
					texture = database.getTexture(refid);
				}
				aligns[i] = new AlignableItem(rows[i].item, texture, database);
			} else {
				aligns[i] = null;
			}
		}

		slot.setItems(aligns);
	}

	/**
	 * Sets the pattern and rebuilds the rows.
	 * 
	 * @param pattern the pattern to list
	 */
	public final void setPattern(Pattern pattern) {
		this.pattern = pattern;
		rebuildRows();
		
		updateMarkers();
		
		fireTableDataChanged();
	}

	/**
	 * Updates the parent index of each row and resolves the marker of rows
	 * that have no item but a parent.
	 */
	private void updateMarkers() {
		if (pattern == null)
			return;
		
		ArrayList selections = pattern.elements;
		for (int i = 0; i < selections.size(); i++) {
			RowState selection = rows[i];
			selection.parentIndex = pattern.findEqualIndex(i);
			selection.resolvedMarker = null;
			if (selection.item == null && selection.parentIndex >= 0) {
				selection.resolvedMarker = markerFor(selection.parentIndex);
			}
		}
	}

	private IMarker markerFor(int index) {
		if (host != null) {
			return host.getMarker(index);
		}
		Marker marker = new Marker("com.belretra.util.textmarker");
		marker.setAttribute("message", Integer.toString(index));
		return marker;
	}

	/**
	 * Resizes the row states to the pattern and recomputes the visible rows.
	 */
	private void rebuildRows() {
		visibleRows.clear();
		if (pattern == null) {
			rows = new RowState[0];
			return;
		}
		int size;
		if ((size = pattern.elementCount()) != rows.length) {
			int currentSize = rows.length;
			RowState[] previous = rows;
			rows = new RowState[size];
			currentSize = rows.length < currentSize ? rows.length : currentSize;
			System.arraycopy(previous, 0, rows, 0, currentSize);
			for (int i = 0; i < rows.length; i++) {
				if (rows[i] == null)
					rows[i] = new RowState();
			}
		}

		int[] models = pattern.computeIndexMap(false);
		for (int i = 0, m = pattern.elementCount(); i < m; i++) {
			RowState state = rows[i];
			int modelIndex;
			if ((modelIndex = models[i]) == i) {
				state.viewIndex = visibleRows.size();
				visibleRows.add(Integer.valueOf(modelIndex));
			} else {
				state.viewIndex = -1;
				state.item = null;
			}
			state.modelIndex = modelIndex;
		}
	}

	/**
	 * Translates the view index to model index.
	 * 
	 * @param row the view row
	 * @return the model row
	 * @see #toViewRow( int)
	 */
	public final int toModelRow(int row) {
		return ((Integer) (visibleRows.get(row))).intValue();
	}

	/**
	 * Translates the model index to view index.
	 * 
	 * @param row the model row
	 * @return the view row
	 * @see #toModelRow( int)
	 */
	public final int toViewRow(int row) {
		return rows[rows[row].modelIndex].viewIndex;
	}

	@Override
	public final int getRowCount() {
		return visibleRows.size();
	}

	@Override
	public final int getColumnCount() {
		return 4;
	}

	@Override
	public final Object getValueAt(int row, int column) {

		int modelIndex = ((Integer) visibleRows.get(row)).intValue();

		RowState s = rows[modelIndex];
		Object resultRow;
		if (column == 0) {
			resultRow = Integer.toString(s.viewIndex + 1);
		} else {
			if (column == 3) {
				return s.resolvedMarker != null ? s.resolvedMarker : s.marker;
			}
			resultRow = s.resolvedMarker != null ? rows[s.parentIndex].item : s.item;
		}
		return resultRow;
	}

	public final Product2 getItemAt(int row) {
		int modelIndex = ((Integer) visibleRows.get(row)).intValue();
		RowState s = rows[modelIndex];
		return s.resolvedMarker != null ? rows[s.parentIndex].item : s.item;
	}

	public final void setItemAt(Product2 item, int row) {
		int modelIndex = ((Integer) visibleRows.get(row)).intValue();
		RowState s = rows[modelIndex];
		s.item = item;
		if (item == null && s.parentIndex >= 0) {
			s.resolvedMarker = markerFor(s.parentIndex);
		} else {
			s.resolvedMarker = null;
		}
	}

	public final IMarker getMarkerAt(int row) {
		RowState s = rows[row];
		return s.marker;
	}

	public final void setMarkerAt(IMarker marker, int row) {
		RowState s = rows[row];
		s.marker = marker;
	}
}

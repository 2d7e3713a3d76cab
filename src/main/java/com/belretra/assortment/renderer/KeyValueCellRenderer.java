/*
 * List cell renderer for combo boxes of KeyValueModel items. It shows an item in italics when the
 * item has no id or the editor does not contain it.
 */
package com.belretra.assortment.renderer;

import com.belretra.assortment.editor.ComboBoxCellEditor;
import com.belretra.assortment.model.KeyValueModel;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class KeyValueCellRenderer extends DefaultListCellRenderer
{
	public ComboBoxCellEditor editor;
	public Font italicFont;

	public KeyValueCellRenderer(ComboBoxCellEditor editor)
	{
		this.editor = editor;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		Component cellComponent = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Any non-null value is cast, so the list must hold only KeyValueModel items.
		if (value != null && (((KeyValueModel) value).id == null || !editor.containsItem(value)))
		{
			// The italic font is derived once from the list's font and then reused for every later
			// call.
			if (italicFont == null)
				italicFont = list.getFont().deriveFont(Font.ITALIC);
			cellComponent.setFont(italicFont);
		}
		return cellComponent;
	}
}

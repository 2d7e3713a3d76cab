package com.belretra.eroom.editor;

import com.belretra.assortment.Texture;
import com.belretra.parquet.pattern.InstallableItem;
import com.belretra.util.KeyValuePair;

import esign.AlignableItem;
import esign.Appearance2;
import esign.PatternListCellRenderer;
import esign.PatternManager;

import java.awt.Component;
import java.awt.image.BufferedImage;

import javax.swing.JList;

/**
 * Renders pattern entries with a pattern renderer inside the popup list, and
 * with the texture image of the pattern's first item in the combo box display.
 */
public class ArrayListCellRenderer extends KeyValueCellRenderer {
    public PatternListCellRenderer delegateRenderer;
    public KeyValuePair imagePair = new KeyValuePair(null, null);

    public ArrayListCellRenderer(PatternManager pm) {
        delegateRenderer = new PatternListCellRenderer(pm);

    }

    public Component getListCellRendererComponent(
        JList list,
        Object value,
        int index,
        boolean isSelected,
        boolean cellHasFocus) {

        if ( value instanceof Appearance2) {
            if ( index == -1 && list.isVisible() ) {
                Appearance2 pattern = (Appearance2) value;
                BufferedImage paletteImage = null;
                InstallableItem item;
                if ( pattern.getItemCount() > 0 &&
                     (item = pattern.getItem(0)) != null &&
                     item instanceof AlignableItem) {
                    AlignableItem delegate = (AlignableItem) item;
                    Texture paletteTexture = delegate.texture;
                    if ( paletteTexture != null )
                        paletteImage = paletteTexture.getImage();
                }
                if ( paletteImage != null ) {
                    // this is the display of a combo box, shown through the
                    // standard key/value rendering
                    imagePair.key = paletteImage;
                    value = imagePair;
                }
            } else
                // popup list entries use the pattern renderer
                return delegateRenderer.getListCellRendererComponent(
                    list, value, index, isSelected, cellHasFocus);
        }
        return super.getListCellRendererComponent(
            list, value, index, isSelected, cellHasFocus);
    }
}

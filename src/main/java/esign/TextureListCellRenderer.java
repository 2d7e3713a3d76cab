/*
 * Renders list entries that are products as a text label with a texture thumbnail. Swing reuses
 * the one returned component for every cell, so each call resets colors, text, icon, font,
 * enablement and border from the list and the state of the current cell.
 */
package esign;

import com.belretra.assortment.Texture;
import com.belretra.assortment.TextureDatabase;

import java.awt.Component;
import java.awt.image.BufferedImage;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.UIManager;

public final class TextureListCellRenderer extends DefaultListCellRenderer {
	
	public TextureDatabase textureDatabase;
	
	public boolean showIndex;
	
	public TextureListCellRenderer (TextureDatabase textureDatabase) {
		this(textureDatabase, true);
	}
	
	public TextureListCellRenderer (TextureDatabase textureDatabase, boolean showIndex) {
		this.textureDatabase = textureDatabase;
		this.showIndex = showIndex;
	}

	/**
	 * The two flags are Swing's selected and focused states: selection picks the list's selection
	 * colors, and focus picks the focus border.
	 */
	public final Component getListCellRendererComponent (JList list, Object object, int index, boolean is, boolean has) {
		this.setComponentOrientation(list.getComponentOrientation());
		if (is) {
			this.setBackground(list.getSelectionBackground());
			this.setForeground(list.getSelectionForeground());
		} else {
			this.setBackground(list.getBackground());
			this.setForeground(list.getForeground());
		}
		if (object == null) {
			this.setIcon(null);
			this.setText("");
		} else {
			Product2 product = (Product2) object;
			// With showIndex set, the label comes from getLabel(0); otherwise it is the product
			// name.
			if (showIndex) {
				this.setText(null);
				this.setText(product.getLabel(0));
			} else this.setText(product.getName());
			BufferedImage image = null;
			// The icon is the texture named by the product's "texture" property; a missing
			// property or an unknown texture leaves no icon, so an earlier cell's icon is not
			// carried over.
			java.lang.String textureName = (java.lang.String) product.getProperty("texture");
			Texture texture;
			if (textureName != null) {
				if ((texture = textureDatabase.getTexture(textureName)) != null) {
					image = texture.getImage();
				}
			}
			if (image != null)
				this.setIcon(new ImageIcon(image));
			else this.setIcon(null);
		}
		this.setEnabled(list.isEnabled());
		this.setFont(list.getFont());
		this.setBorder(has ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);
		return this;
	}
}

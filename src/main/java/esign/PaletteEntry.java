package esign;

import java.awt.Image;

/**
 * A specialized {@link PaletteTool} for tools that create items.
 * The {@link ItemCreationTool#itemKindKey} property will be set to determine the
 * kind of item that will be created.
 */
public class PaletteEntry extends PaletteTool {

	/**
	 * A newly created PaletteEntry.
	 * @param label  The entry label
	 * @param shortDesc  A short description of the entry
	 * @param itemKind  The kind of new item
	 * @param iconSmall  Icon for the entry
	 * @param iconLarge  Large icon for the entry
	 */
	public PaletteEntry(String label, String shortDesc, ItemKind itemKind, Image iconSmall, Image iconLarge) {
		super(label, shortDesc, iconSmall, iconLarge, ItemCreationTool.class);
		setProperty(ItemCreationTool.itemKindKey, itemKind);
	}

}

package esign;

import java.awt.Image;

/**
 * A palette entry that additionally carries a data object.
 */
public final class IconItem extends PaletteEntry
{

	/**
	 * Construct a new IconItem named <var>nm</var>, described by
	 * <var>desc</var>, carrying the data object <var>l</var>.
	 *  
	 * @param nm
	 * @param desc
	 * @param l
	 * @param k
	 * @param base
	 * @param rollover
	 */
	public IconItem(
		String nm,
		String desc,
		Object l,
		ItemKind k,
		Image base,
		Image rollover)
	{
		super(nm, desc, k, base, rollover);
		data = l;
	}

	public Object data;

}

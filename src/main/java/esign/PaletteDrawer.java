package esign;

import java.awt.Image;

/**
* The very specific drawer for the palette of palette_groups available in a palette window.
*/
public final class PaletteDrawer extends Drawer
{
	public static final Object DRAWER_KEY = "$Palette Drawer";
	
	//===========================================================================================
	//		Palette
	//===========================================================================================
	
	public PaletteDrawer(String title)
	{
		this(title, (Image)null);
	}

	private PaletteDrawer(String title, Image openIcon)
	{
		super(title, null, openIcon, DRAWER_KEY);
	}
	
	@Override
	public final boolean acceptsChild(Object type)
	{
		if(type.equals(DRAWER_KEY) || type.equals("Palette_Group"))
			return false;
		else
			return super.acceptsChild(type);
	}
}

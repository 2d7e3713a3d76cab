/*
 * Resolves cell values to Texture objects and falls back to a default texture. parse returns
 * Texture inputs as they are and looks other values up by their string form in the TextureDatabase
 * singleton. While the application instance is in deferred mode, it discards textures that have a
 * non-empty owner. canParse applies that owner check only to Texture values and accepts everything
 * else.
 */
package com.belretra.assortment.parser;

import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.Texture;
import com.belretra.assortment.TextureDatabase;

public class TextureCellParser implements TableCellParser
{
	private Texture defaultTexture;

	public TextureCellParser(Texture defaultTexture)
	{
		this.defaultTexture = defaultTexture;
	}

	@Override
	public final boolean canParse(Object value)
	{
		// The owner check applies only when an application instance exists and is deferred.
		if (value instanceof Texture && DefaultAssortmentApp.instance != null && DefaultAssortmentApp.instance.deferred)
		{
			String owner = ((Texture) value).owner;
			if (owner != null && owner.length() > 0)
				return false;
		}
		return true;
	}
	
	@Override
	public final Object parse(Object value)
	{
		/** A null value is allowed */
		if (value == null)
		{
			return defaultTexture;
		}
		if (value instanceof Texture)
			return value;

		Texture texture = TextureDatabase.getInstance().getTexture(value.toString());
		if (texture != null && DefaultAssortmentApp.instance != null)
		{
			if (DefaultAssortmentApp.instance.deferred)
			{
				String owner = texture.owner;
				if (owner != null && owner.length() > 0)
					texture = null;
			}
		}

		// An unknown name and an owned texture in deferred mode both end up as the default
		// texture.
		return texture != null ? texture : defaultTexture;
	}
}

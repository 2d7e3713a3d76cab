/*
 * XStream converter that writes a pattern or installable item only as its key in the "external"
 * attribute and resolves that key back to an object when reading. On reading, the required type
 * picks the path. Installable items are looked up in the CatalogManager's product tree and paired
 * with their texture from the TextureDatabase. Patterns are looked up in the PatternManager. A
 * failed lookup shows a MessageResources message through the AssortmentSource and returns null.
 * With no model or store, key-only placeholders are returned instead.
 */
package esign;

import com.belretra.assortment.Texture;
import com.belretra.assortment.TextureDatabase;
import com.belretra.parquet.pattern.InstallableItem;
import com.belretra.util.MessageResources;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public final class PatternConverter implements Converter {
	public CatalogManager projectModel;
	public TextureDatabase textureDatabase;
	public PatternManager patternStore;
	public AssortmentSource errorReporter;
	public MessageResources messageResources;

	/**
	 * With every collaborator null, installable items come back as TextureBand and patterns as
	 * bare Pattern objects, with no lookups.
	 */
	public PatternConverter() {
		this(null, null, null, null, null);
	}

	public PatternConverter(CatalogManager projectModel,
			TextureDatabase textureDatabase, PatternManager patternStore,
			AssortmentSource errorReporter, MessageResources messageResources) {
		this.projectModel = projectModel;
		this.textureDatabase = textureDatabase;
		this.patternStore = patternStore;
		this.errorReporter = errorReporter;
		this.messageResources = messageResources;
	}

	public final boolean canConvert(Class type) {
		if (Pattern.class.isAssignableFrom(type)
				|| InstallableItem.class.isAssignableFrom(type)) {
			return true;
		} else {
			return false;
		}
	}

	public final void marshal(Object object, HierarchicalStreamWriter writer,
			MarshallingContext context) {
		// InstallableItem is checked first, so an object that is both takes its key from getKey
		// rather than the key field.
		if (object instanceof InstallableItem) {
			writer.addAttribute("external", ((InstallableItem) object).getKey());
		} else if (object instanceof Pattern) {
			writer.addAttribute("external", ((Pattern) object).key);
		}
	}

	public final Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {
		Pattern book;
		String key = reader.getAttribute("external");

		if (InstallableItem.class.isAssignableFrom(context.getRequiredType())) {
			CatalogItem item;

			// lookup actual product instance for this alignable item
			if (projectModel == null) {
				return new TextureBand(key);

			} else if ((item = projectModel.getProductTree().getItem(
					new Identifier(key))) == null) {
				// Whenever projectModel is set, messageResources and errorReporter must be set as
				// well, since they are used here without null checks.
				String message = messageResources.getMessage(
						"ParkettstudioClient.missing.item", key);
				errorReporter.showError(message);
				return null;

			} else {
				// instantiate alignable item
				Texture texture = null;
				String textureName;
				// The texture is optional: an item without a "texture" property gets a null
				// texture.
				if ((textureName = (String) item.getProperty("texture")) != null) {
					texture = textureDatabase.getTexture(textureName);
				}
				return new AlignableItem((Product2) item, texture, textureDatabase);
			}
		} else if (patternStore != null) {
			if ((book = patternStore.findPattern(key)) == null) {
				String message = messageResources.getMessage(
						"ParkettstudioClient.missing.patternDefinition", key);
				errorReporter.showError(message);
				return null;
			}
		} else {
			// no pattern store: create a bare pattern holding only the key
			book = new Pattern();
			book.key = key;
		}

		return book;
	}

}

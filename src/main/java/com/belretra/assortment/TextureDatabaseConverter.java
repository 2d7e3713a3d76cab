/*
 * Serializes a TextureDatabase for XStream as a series of Texture child nodes, one for each
 * element of its texturesView list and in that list's order. The context writes each element with
 * whatever converter it selects for that element. Reading fills the database XStream is currently
 * populating if there is one, or else a new TextureDatabase, and resolves each texture's
 * properties before adding it.
 */
package com.belretra.assortment;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.List;

/**
 * A serializer for TextureDatabase objects.
 * The format uses nodes to hold the Texture objects.
 * @see com.belretra.assortment.TextureConverter
 */
public class TextureDatabaseConverter
        implements Converter
        {
    public boolean canConvert(Class type)
            {
            return type.equals(TextureDatabase.class);
            }

    public void marshal(java.lang.Object source, HierarchicalStreamWriter writer,
            MarshallingContext context)
            {
            // write all the texture entries according the list
            TextureDatabase h = (TextureDatabase) source;
            List texturesView = h.texturesView;
            for(int i = 0; i < texturesView.size(); ++i)
                {
                writer.startNode("Texture");
                // The texture is written inside the Texture node opened just above.
                context.convertAnother(texturesView.get(i));
                writer.endNode();
                }
            }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
            {
            TextureDatabase h;
            // Reusing the current object lets unmarshalling fill an existing database instead of
            // creating a new one.
            Object obj = context.currentObject();
            if(obj != null &&
                    obj instanceof TextureDatabase)
                h = (TextureDatabase) obj;
            else
                h = new TextureDatabase();

            // all children should be <Texture> nodes
            String name;
            Texture e;
            while(reader.hasMoreChildren())
                {
                reader.moveDown();
                name = reader.getNodeName();
                // Children with any other name are skipped.
                if(name.equals("Texture"))
                    {
                    e = (Texture) context.convertAnother(null, Texture.class);
                    if(e != null) {
                        // Property values are read as strings and are converted before the texture
                        // is added to the database.
                        e.resolveProperties();
                        h.addTexture(e);
                    }
                    }
                reader.moveUp();
                }

            return h;
            }

        };

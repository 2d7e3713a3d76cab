/*
 * Serializes a Texture for XStream: id, preview file name and owner become attributes of the
 * current node, the file names a List node and the properties a Map node, each with one Entry
 * child per element. Reading reverses this by walking the child nodes and passing each to
 * readChild by node name. status and priority are not written, so a texture that is read back has
 * both set to 0. Values are written with toString, so every property value comes back as a string.
 */
package com.belretra.assortment;

import com.belretra.xml.CachingConverter;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A serializer for Texture objects. The id, the preview file name
 * and the owner are written as attributes, the file names and the
 * properties as child nodes.
 */
public class TextureConverter
        extends CachingConverter
        implements Converter
        {
    /**
     * Only an exact class match is accepted; subclasses of Texture are not handled here.
     */
    public boolean canConvert(Class type)
            {
            return type.equals(Texture.class);
            }

    public void marshal(java.lang.Object source, HierarchicalStreamWriter writer,
            MarshallingContext context)
            {
            // write the simple fields as attributes
            Texture t = (Texture) source;
            writer.addAttribute("id", t.id);
            // An empty preview name is left out, so it reads back as null rather than "".
            if(t.previewFileName != null
                    && t.previewFileName.length() > 0)
                {
                writer.addAttribute("previewFileName",
                        t.previewFileName);
                }
            // owner is written whenever it is non-null, even when it is empty, unlike the preview
            // name.
            if(t.owner != null)
                {
                writer.addAttribute("owner",
                        t.owner);
                }
            Map.Entry entry;
            Iterator i;

            // write fileNames list
            writer.startNode("List");
            // readChild uses this name attribute to decide which Texture list the node belongs to.
            writer.addAttribute("name", "fileNames");
            for(i = t.fileNames.iterator(); i.hasNext(); )
                {
                writer.startNode("Entry");
                Object o = (Object) i.next();
                // A null element still produces an Entry node without a value attribute; readChild
                // skips such entries, so nulls are lost on a round trip.
                if(o != null)
                    {
                    writer.addAttribute("value",
                            o.toString());
                    }
                writer.endNode();
                }
            writer.endNode();

            // write all properties as Entry nodes
            writer.startNode("Map");
            writer.addAttribute("name", "properties");
            for(i = t.properties.entrySet().iterator();
                    i.hasNext(); )
                {
                writer.startNode("Entry");
                entry = (Map.Entry) i.next();
                // An entry written without a key attribute is dropped when it is read back.
                if(entry.getKey() != null)
                    {
                    writer.addAttribute("key",
                            entry.getKey().toString());
                    }
                if(entry.getValue() != null)
                    {
                    writer.addAttribute("value",
                            entry.getValue().toString());
                    }
                writer.endNode();
                }
            writer.endNode();
            }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
            {
            // The no-argument constructor derives no preview name, so previewFileName stays null
            // unless the attribute is present.
            Texture t = new Texture();
            String name, val;
            if((val = reader.getAttribute("id")) != null)
                {
                // setId only assigns the id, so no preview name is derived from it.
                t.setId(val);
                }
            if((val = reader.getAttribute("previewFileName")) != null)
                {
                t.previewFileName = val;
                }
            if((val = reader.getAttribute("owner")) != null)
                {
                t.owner = val;
                }

            // read all child nodes
            while(reader.hasMoreChildren())
                {
                reader.moveDown();
                name = reader.getNodeName();
                // The result of readChild is not checked, so unknown child nodes are passed over;
                // each moveDown is paired with a moveUp so the reader goes back to the texture
                // node.
                readChild(t, name, reader);
                reader.moveUp(); // done with child node
                }

            return t;
            }

    /**
     * Returns false only for a node that is neither List nor Map; a List or Map with any other
     * name attribute returns true but its children are not read.
     */
    public final boolean readChild(Texture t, String name, HierarchicalStreamReader reader)
            {
            boolean success = true;

            // List item
            if(name.equals("List"))
                {
                String n1 = reader.getAttribute("name");
                String val;
                if("fileNames".equals(n1))
                    {
                    // Entries are appended to the texture's existing list, so file names already
                    // present stay in front.
                    ArrayList alist = t.fileNames;
                    while(reader.hasMoreChildren())
                        {
                        reader.moveDown();
                        // Children not named Entry are stepped over, and the moveUp below runs for
                        // every child either way.
                        if("Entry".equals(reader.getNodeName()))
                            {
                            val = reader.getAttribute("value");
                            if(val != null) alist.add(val);
                            }
                        reader.moveUp();
                        }
                    }
                }
            // Map item
            else if(name.equals("Map"))
                {
                String n1 = reader.getAttribute("name");
                if("properties".equals(n1))
                    {
                    LinkedHashMap map = t.properties;
                    while(reader.hasMoreChildren())
                        {
                        reader.moveDown();
                        if("Entry".equals(reader.getNodeName()))
                            {
                            n1 = reader.getAttribute("key");
                            String v2 = reader.getAttribute("value");
                            // Entries without a key are skipped; a repeated key keeps its last
                            // value but stays in its first position in the LinkedHashMap.
                            if(n1 != null)
                                {
                                map.put(
                                        internString(n1),
                                        internString(v2));
                                }
                            }
                        reader.moveUp();
                        }
                    }
                }
            else
                {
                success = false;
                }

            return success;
            }

        };

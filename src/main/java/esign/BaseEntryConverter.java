/*
 * Writes a BaseEntry for XStream as a flat list of child nodes and reads those nodes back one at a
 * time. marshal() writes the key and the name only when they are non-null, and writes each
 * non-null label and description with its array index. Each property becomes a "property" node
 * named by its map key. A string property is stored as the node's text, and any other value is
 * nested under a node named by the mapper for its class. readField() takes one child node by name
 * and returns false for any name it does not know, leaving that node to the caller. Strings that
 * are read back pass through internString().
 */
package esign;

import com.belretra.xml.CachingConverter;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.Iterator;
import java.util.Map;

/**
 * Writes and reads the data of a {@link BaseEntry} as child nodes: key, name,
 * labels and descriptions (with their index) and the properties. A property
 * that is no string is written as a node of its own class.
 */
public abstract class BaseEntryConverter extends CachingConverter implements Converter
{
   public Mapper mapper;

   public BaseEntryConverter(Mapper mapper)
   {
      this.mapper = mapper;
   }

   public void marshal(Object source,HierarchicalStreamWriter writer,MarshallingContext context)
   {
      BaseEntry entry = (BaseEntry) source;
      // The key must be non-null here, because its value is read directly. writeField() then skips
      // the node only when that value is null.
      writeField(entry,writer,"key",entry.key.value);
      writeField(entry,writer,"name",entry.name);
      writeIndexed(writer,"label",entry.labels);
      writeIndexed(writer,"description",entry.descriptions);
      for (Iterator i = entry.properties.entrySet().iterator(); i.hasNext(); )
      {
         Map.Entry e = (Map.Entry) i.next();
         writer.startNode("property");
         // Property keys are cast to String, so a property map with any other kind of key fails at
         // this line.
         writer.addAttribute("name",(String) e.getKey());
         if (e.getValue() instanceof String)
            writer.setValue((String) e.getValue());
         else
         {
            // The node name records the value's class, so that readField() can recover it with
            // mapper.realClass() and convert the nested node back.
            writer.startNode(mapper.serializedClass(e.getValue().getClass()));
            context.convertAnother(e.getValue());
            writer.endNode();
         }
         writer.endNode();
      }
   }

   public final void writeField(Object entry,HierarchicalStreamWriter writer,String name,Object value)
   {
      if (value == null)
         return;
      writer.startNode(name);
      writer.setValue(value.toString());
      writer.endNode();
   }

   public final void writeIndexed(HierarchicalStreamWriter writer,String name,String[] values)
   {
      for (int i = 0; i < values.length; i++)
      {
         if (values[i] == null)
            continue;
         writer.startNode(name);
         // The index attribute keeps gaps in the array. For example, labels [null, "A"] write a
         // single label node with index 1, which is read back into slot 1.
         writer.addAttribute("index",Integer.toString(i));
         writer.setValue(values[i]);
         writer.endNode();
      }
   }

   public final void readIndexed(HierarchicalStreamReader reader,String[] values)
   {
      // The stored index is used as written. A missing attribute makes parseInt fail with
      // NumberFormatException, and an index beyond the array length throws
      // ArrayIndexOutOfBoundsException.
      values[Integer.parseInt(reader.getAttribute("index"))] = internString(reader.getValue());
   }

   /**
    * Reads a node written by {@link #marshal}.
    * @return <code>false</code> if the node is none of them.
    */
   public final boolean readField(BaseEntry entry,String nodeName,HierarchicalStreamReader reader,UnmarshallingContext context)
   {
      if (nodeName.equals("key"))
         entry.key = new Identifier(internString(reader.getValue()));
      else if (nodeName.equals("name"))
         entry.name = internString(reader.getValue());
      else if (nodeName.equals("label"))
         readIndexed(reader,entry.labels);
      else if (nodeName.equals("description"))
         readIndexed(reader,entry.descriptions);
      else if (nodeName.equals("property"))
      {
         String name = internString(reader.getAttribute("name"));
         // A child node means marshal() wrote a non-string value. moveDown() and moveUp() must
         // stay paired so that the reader returns to the level of the property node.
         if (reader.hasMoreChildren())
         {
            reader.moveDown();
            entry.properties.put(name,context.convertAnother(entry,mapper.realClass(reader.getNodeName())));
            reader.moveUp();
         }
         else
            entry.properties.put(name,internString(reader.getValue()));
      }
      else
         return false;
      return true;
   }
}

/*
 * Converts a Category2 and its whole subtree to and from XStream nodes, and leaves the common
 * entry fields to BaseEntryConverter. marshal writes the base fields, then the preview slots
 * through writeIndexed, then one nested Category node per child, which the context converts
 * recursively. unmarshal accepts children in any order and rebuilds the subtree as it reads.
 */
package esign;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.Iterator;

/**
 * Writes a category with its previews and, nested, its sub categories.
 */
public final class CategoryConverter extends BaseEntryConverter
{
   public CategoryConverter(Mapper mapper)
   {
      super(mapper);
   }

   @Override
   public final void marshal(Object source,HierarchicalStreamWriter writer,MarshallingContext context)
   {
      Category2 category = (Category2) source;
      // The base fields come first in the output, but reading does not depend on this order.
      super.marshal(source,writer,context);
      writeIndexed(writer,"preview",category.previews);
      for (Iterator i = category.getChildren().iterator(); i.hasNext(); )
      {
         writer.startNode("Category");
         context.convertAnother(i.next());
         writer.endNode();
      }
   }

   public final Object unmarshal(HierarchicalStreamReader reader,UnmarshallingContext context)
   {
      Category2 category = new Category2();
      while (reader.hasMoreChildren())
      {
         reader.moveDown();
         String nodeName = reader.getNodeName();
         // Nested categories go through attachChild, which sets the child's parent link as well as
         // adding it to the children.
         if (nodeName.equals("Category"))
            category.attachChild((Category2) context.convertAnother(category,Category2.class));
         else if (nodeName.equals("preview"))
            readIndexed(reader,category.previews);
         else
            readField(category,nodeName,reader,context);
         reader.moveUp();
      }
      return category;
   }

   public final boolean canConvert(Class clazz)
   {
      return clazz.equals(Category2.class);
   }
}

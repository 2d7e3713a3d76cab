/*
 * Converts a CatalogContainer to and from XStream nodes. marshal writes one child node per list
 * entry: all Product nodes first, then Category, then CategoryItems, and the context converts each
 * entry with its own registered converter. unmarshal reads children in any order, sends each to
 * the matching list by node name and ignores other names. canConvert claims only the exact
 * CatalogContainer class.
 */
package esign;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Iterator;
import java.util.List;

/**
 * Writes the content of a catalog file: Product, Category and CategoryItems
 * nodes. Nodes of other names are skipped when reading.
 */
public final class CatalogContainerConverter implements Converter
{
   public final void marshal(Object source,HierarchicalStreamWriter writer,MarshallingContext context)
   {
      CatalogContainer cc = (CatalogContainer) source;
      writeNodes(cc.products,"Product",writer,context);
      writeNodes(cc.categories,"Category",writer,context);
      writeNodes(cc.categoryItems,"CategoryItems",writer,context);
   }

   private static void writeNodes(List list,String name,HierarchicalStreamWriter writer,MarshallingContext context)
   {
      // An empty list writes no node, so reading the output gives an empty list again.
      for (Iterator i = list.iterator(); i.hasNext(); )
      {
         writer.startNode(name);
         context.convertAnother(i.next());
         writer.endNode();
      }
   }

   public final Object unmarshal(HierarchicalStreamReader reader,UnmarshallingContext context)
   {
      CatalogContainer cc = new CatalogContainer();
      while (reader.hasMoreChildren())
      {
         reader.moveDown();
         String name = reader.getNodeName();
         if (name.equals("Product"))
            cc.add((CategoryEntry) context.convertAnother(cc,CategoryEntry.class));
         else if (name.equals("Category"))
            cc.add((Category2) context.convertAnother(cc,Category2.class));
         else if (name.equals("CategoryItems"))
            cc.add((KeyedNode) context.convertAnother(cc,KeyedNode.class));
         // moveUp runs for skipped nodes too, so an unknown node still leaves the reader ready for
         // the next sibling.
         reader.moveUp();
      }
      return cc;
   }

   public final boolean canConvert(Class clazz)
   {
      return clazz.equals(CatalogContainer.class);
   }
}

/*
 * XStream converter for Appearance2. marshal writes an optional pattern-definition node followed
 * by one item node per element. unmarshal rebuilds an Appearance2 from the same child names.
 * Nested values go through whatever converters the context holds for Pattern and InstallableItem.
 */
package esign;

import com.belretra.parquet.pattern.InstallableItem;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Writes a pattern in use (the pattern property of an interior item): a
 * <code>pattern-definition</code> node and one <code>item</code> node per
 * element, which the {@link PatternConverter} writes as references. An
 * element without item is an empty <code>item</code> node.
 */
public final class PatternObjectConverter implements Converter
{
   public final boolean canConvert(Class type)
   {
      // The class must match exactly, so subclasses of Appearance2 are not handled here.
      return type.equals(Appearance2.class);
   }

   public final void marshal(Object source,HierarchicalStreamWriter writer,MarshallingContext context)
   {
      Appearance2 pattern = (Appearance2) source;
      if (pattern.pattern != null)
      {
         writer.startNode("pattern-definition");
         context.convertAnother(pattern.pattern);
         writer.endNode();
      }
      for (int i = 0; i < pattern.getItemCount(); i++)
      {
         writer.startNode("item");
         // A null element still gets an empty item node, which keeps the index of every later
         // item.
         if (pattern.getItem(i) != null)
            context.convertAnother(pattern.getItem(i));
         writer.endNode();
      }
   }

   public final Object unmarshal(HierarchicalStreamReader reader,UnmarshallingContext context)
   {
      Appearance2 pattern = new Appearance2();
      for (int i = 0; reader.hasMoreChildren(); )
      {
         reader.moveDown();
         // Child nodes with other names are skipped. i counts every item node, so empty ones still
         // take a slot. An item node without attributes is read as a null element, which is how
         // the empty node written by marshal comes back. Reading a stored item therefore depends
         // on its node carrying at least one attribute.
         if (reader.getNodeName().equals("pattern-definition"))
            pattern.setPattern((Pattern) context.convertAnother(pattern,Pattern.class));
         else if (reader.getNodeName().equals("item"))
            pattern.setItem(i++,reader.getAttributeCount() == 0 ? null
               : (InstallableItem) context.convertAnother(pattern,InstallableItem.class));
         reader.moveUp();
      }
      return pattern;
   }
}

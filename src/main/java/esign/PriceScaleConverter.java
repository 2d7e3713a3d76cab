/*
 * Converts PriceScale objects to and from XStream nodes. marshal writes key and name as attributes
 * when they are non-null, plus one step child per entry of the factors map. unmarshal rebuilds the
 * scale from those nodes. When referenceUpdater is set, unmarshal then finds its public
 * updateReference method by reflection and returns whatever that method gives back. The call
 * passes the scale read, this converter and the column on top of the converter stack.
 */
package esign;

import com.belretra.assortment.model.BaseConverter;
import com.belretra.util.MessageResources;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

/**
 * Writes a price scale: key and name as attributes, one <code>step</code>
 * node per minimum quantity and factor.
 */
public class PriceScaleConverter extends BaseConverter
{
   /**
    * If set, an object with a public method
    * <code>PriceScale updateReference(PriceScale, PriceScaleConverter, column)</code>:
    * it gets each scale read (and the column on top of the converter stack, if any)
    * and returns the scale to use instead.
    */
   public Object referenceUpdater;

   public PriceScaleConverter(AssortmentSource source,MessageResources messages,Mapper mapper)
   {
      super(source,messages);
      this.mapper = mapper;
   }

   public boolean canConvert(Class type)
   {
      return type.equals(PriceScale.class);
   }

   public void marshal(Object source,HierarchicalStreamWriter writer,MarshallingContext context)
   {
      PriceScale ps = (PriceScale) source;
      if (ps.key != null)
         writer.addAttribute("key",ps.key);
      if (ps.name != null)
         writer.addAttribute("name",ps.name);
      // Step nodes come out in the iteration order of the factors map.
      for (Iterator i = ps.factors.entrySet().iterator(); i.hasNext(); )
      {
         Map.Entry e = (Map.Entry) i.next();
         writer.startNode("step");
         writer.addAttribute("quantity",e.getKey().toString());
         writer.addAttribute("factor",e.getValue().toString());
         writer.endNode();
      }
   }

   public Object unmarshal(HierarchicalStreamReader reader,UnmarshallingContext context)
   {
      PriceScale ps = new PriceScale();
      ps.key = reader.getAttribute("key");
      ps.name = reader.getAttribute("name");
      while (reader.hasMoreChildren())
      {
         reader.moveDown();
         // Each child is read as a step whatever its node name. A missing quantity or factor
         // attribute reaches new BigDecimal(null), which throws NullPointerException.
         ps.factors.put(new BigDecimal(reader.getAttribute("quantity")),new BigDecimal(reader.getAttribute("factor")));
         reader.moveUp();
      }
      if (referenceUpdater == null)
         return ps;

      // getMethods lists only public methods, inherited ones included. The first method named
      // updateReference that the loop reaches is the one invoked.
      Method[] methods = referenceUpdater.getClass().getMethods();
      for (int i = 0; i < methods.length; i++)
      {
         if (!methods[i].getName().equals("updateReference"))
            continue;
         Stack stack = getStack(context);
         // The column is the top of the converter stack, or null when there is no stack or it is
         // empty.
         Object column = stack != null && !stack.isEmpty() ? stack.peek() : null;
         // A top that is not an instance of the method's third parameter type is passed as null.
         // isInstance(null) is false, so a null column stays null.
         if (!methods[i].getParameterTypes()[2].isInstance(column))
            column = null;
         try
         {
            // setAccessible lets the call go through when the updater's class itself is not
            // public.
            methods[i].setAccessible(true);
            return methods[i].invoke(referenceUpdater,new Object[] { ps,this,column });
         }
         catch (Exception e)
         {
            // Any failure becomes a ConversionException that names the scale key. This includes an
            // exception thrown inside the updater, which arrives wrapped in an
            // InvocationTargetException.
            throw new ConversionException("cannot update price scale " + ps.key,e);
         }
      }
      // Without an updateReference method, the parsed scale is returned unchanged.
      return ps;
   }
}

/*
 * Converts CategoryEntry objects to and from XStream's hierarchical form. On write, the base
 * converter emits the common fields first and then this class adds the item's format, type, tax
 * code, price and availability, and adds visibility only when it is not '1'. On read, each child
 * node is matched by name, item-specific names are filled in here, and every other name is passed
 * to the base converter's readField.
 */
package esign;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.math.BigDecimal;

public final class ItemConverter extends BaseEntryConverter {

    public ItemConverter(Mapper mapper) {
        super(mapper);
    }

    @Override
    public final void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        CategoryEntry item = (CategoryEntry)source;
        super.marshal(source, writer, context);
        writeField(item, writer, "format", item.format);
        writeField(item, writer, "type", item.type);
        writeField(item, writer, "taxCode", item.taxCode);
        writeField(item, writer, "currentPrice", item.currentPrice);
        writeField(item, writer, "availability", item.availability);
        // When visible is '1' no node is written, so reading that data back leaves whatever value
        // a new CategoryEntry starts with.
        if(item.visible != '1')
            writeField(item, writer, "visible", Character.toString(item.visible));
    }

    public final Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        CategoryEntry item = new CategoryEntry();
        // Each moveDown is paired with a moveUp so the reader returns to the parent before the
        // next child. The handled flag returned by unmarshalField is not used here.
        while(reader.hasMoreChildren()) {
            reader.moveDown();
            String nodeName = reader.getNodeName();
            unmarshalField(item, nodeName, reader, context);
            reader.moveUp();
        }
        return item;
    }

    /**
     * For each known name, a null value leaves the item's field unchanged, and text fields are
     * interned before they are stored.
     */
    private boolean unmarshalField(CategoryEntry item, String nodeName, HierarchicalStreamReader reader, UnmarshallingContext context) {
        boolean handled = true;
        if(nodeName.equals("format")) {
            String format;
            if((format = reader.getValue()) != null)
                item.format = internString(format);
        } else
        if(nodeName.equals("type")) {
            String type;
            if((type = reader.getValue()) != null)
                item.type = internString(type);
        } else
        if(nodeName.equals("taxCode")) {
            String taxCode;
            if((taxCode = reader.getValue()) != null)
                item.taxCode = internString(taxCode);
        } else
        if(nodeName.equals("currentPrice")) {
            String currentPrice;
            // Text that is not a valid decimal makes BigDecimal throw NumberFormatException, which
            // stops the whole unmarshal.
            if((currentPrice = reader.getValue()) != null)
                item.currentPrice = new BigDecimal(currentPrice);
        } else
        if(nodeName.equals("availability")) {
            String availability;
            if((availability = reader.getValue()) != null)
                item.availability = internString(availability);
        } else
        if(nodeName.equals("visible")) {
            String visible;
            // Only the first character is kept, so "10" reads as '1', and an empty value throws
            // StringIndexOutOfBoundsException.
            if((visible = reader.getValue()) != null)
                item.visible = internString(visible).charAt(0);
        } else
        {
            handled = super.readField(item, nodeName, reader, context);
        }
        return handled;
    }

    /**
     * This is an exact class match, so subclasses of CategoryEntry are not handled by this
     * converter.
     */
    @Override
    public final boolean canConvert(Class clazz) {
        return clazz.equals(CategoryEntry.class);
    }

}

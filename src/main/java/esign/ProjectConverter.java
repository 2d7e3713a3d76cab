/*
 * Converts DiamondFigure objects to and from XStream's hierarchical stream using the attribute and
 * child helpers inherited from AbstractConverter2. Marshalling writes attributes before children.
 * Unmarshalling builds a fresh figure, reads its attributes, walks each child element in order,
 * and calls finish before returning it.
 */
package esign;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

/**
 * XStream converter for DiamondFigure.
 */
public final class ProjectConverter extends AbstractConverter2 {

    public ProjectConverter(Mapper mapper) {
        super(mapper);
    }

    public final boolean canConvert(Class type) {
        // Matches the exact class only, so subclasses of DiamondFigure are not claimed by this
        // converter.
        return type.equals(DiamondFigure.class);
    }

    public final void marshal(Object object,
                              HierarchicalStreamWriter writer,
                              MarshallingContext context) {
        DiamondFigure view = (DiamondFigure)object;
        writeAttributes(view, writer);
        writeChildren(view, writer, context);
    }

    public final Object unmarshal(HierarchicalStreamReader reader,
                                  UnmarshallingContext context) {
        DiamondFigure object = new DiamondFigure();
        readAttributes(object, reader);
        while (reader.hasMoreChildren()) {
            // Each moveDown is paired with a moveUp so the reader returns to the parent before
            // checking for the next child.
            reader.moveDown();
            readChild(object, reader.getNodeName(), reader, context);
            reader.moveUp();
        }
        // Runs only after every child element has been read.
        object.finish();
        return object;
    }

}

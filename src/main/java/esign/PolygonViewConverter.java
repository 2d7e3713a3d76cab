/*
 * XStream converter for PolygonView. Marshalling writes attributes and then child elements through
 * inherited helpers. Unmarshalling builds a fresh PolygonView, reads its attributes, hands each
 * child element in order to readChild, and finally calls postUnmarshal.
 */
package esign;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

public final class PolygonViewConverter extends AbstractConverter2 {

    public PolygonViewConverter( Mapper mapper ) {
        super( mapper );
    }

    public final boolean canConvert( Class type ) {
        // Uses an exact class match, so subclasses of PolygonView are not claimed.
        return type.equals( PolygonView.class );
    }

    public final void marshal( Object source, HierarchicalStreamWriter writer, MarshallingContext context ) {
        PolygonView polygonView = (PolygonView) source;
        writeAttributes( polygonView, writer );
        writeChildren( polygonView, writer, context );
    }

    public final Object unmarshal( HierarchicalStreamReader reader, UnmarshallingContext context ) {
        PolygonView poly = new PolygonView();
        readAttributes( poly, reader );
        while ( reader.hasMoreChildren() ) {
            // Each moveDown is paired with moveUp, so the reader is back on the polygon element
            // before the next child.
            reader.moveDown();
            readChild( poly, reader.getNodeName(), reader, context );
            reader.moveUp();
        }
        // Runs only after every child has been read, so it sees the complete state.
        poly.postUnmarshal();
        return poly;
    }
}

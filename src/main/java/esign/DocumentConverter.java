package esign;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

/**
 * A document converter for storing documents in a xml like format.<br>
 * It will be used to serialize the element tree.
 */
public final class DocumentConverter extends AbstractConverter2
{
	public DocumentConverter(final Mapper mapper)
	{
		super(mapper);
	}

	public final boolean canConvert(final Class type)
	{
		return type.equals(PolygonBase.class);
	}

	public final void marshal(final Object source, final HierarchicalStreamWriter writer, final MarshallingContext context)
	{
		final PolygonBase document = (PolygonBase)source;
		writeAttributes(document, writer);
		writeChildren(document, writer, context);
	}

	public final Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context )
	{
		final PolygonBase document = new PolygonBase();
		readAttributes(document, reader);
		while(reader.hasMoreChildren())
		{
			reader.moveDown();
			readChild(document, reader.getNodeName(), reader, context);
			reader.moveUp();
		}

		/* additionally update the transformation polygon regions */
		document.postUnmarshal();
		return document;
	}
}

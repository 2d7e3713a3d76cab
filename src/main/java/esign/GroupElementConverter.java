/*
 * XStream converter for GroupElement that leaves the work on each child to the inherited
 * ChildrenConverter. Marshalling passes the whole element to writeChildren. Unmarshalling creates
 * an empty GroupElement and hands each child XML node to readChildren under its node name, so this
 * class only fixes the element type and the child loop.
 */
package esign;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

public final class GroupElementConverter extends ChildrenConverter {

	public GroupElementConverter(Mapper mapper) {
		super(mapper);
	}

	/**
	 * @see com.thoughtworks.xstream.converters.ConverterMatcher#canConvert(java.lang.Class)
	 */
	public final boolean canConvert(Class clazz) {
		// The match is on the exact class, so subclasses of GroupElement are not claimed by this
		// converter.
		return clazz.equals(GroupElement.class);
	}

	/**
	 * @see com.thoughtworks.xstream.converters.Converter#marshal(java.lang.Object,
	 *      com.thoughtworks.xstream.io.HierarchicalStreamWriter,
	 *      com.thoughtworks.xstream.converters.MarshallingContext)
	 */
	public final void marshal(Object source, HierarchicalStreamWriter writer,
			MarshallingContext context) {
		writeChildren((GroupElement) source, writer, context);
	}

	/**
	 * @see com.thoughtworks.xstream.converters.Converter#unmarshal(com.thoughtworks.xstream.io.HierarchicalStreamReader,
	 *      com.thoughtworks.xstream.converters.UnmarshallingContext)
	 */
	public final Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {
		final GroupElement node = new GroupElement();

		while (reader.hasMoreChildren()) {
			// Each child is entered with moveDown and left with moveUp, so the reader is back at
			// group level before the next hasMoreChildren check.
			reader.moveDown();
			readChildren(node, reader.getNodeName(), reader, context);
			reader.moveUp();
		}

		return node;
	}

}

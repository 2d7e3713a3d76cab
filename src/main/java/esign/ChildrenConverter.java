/*
 * Writes a container's child shapes as one "children" element and reads them back with XStream's
 * hierarchical reader and writer, handing each child to the inherited node read and write methods.
 * readChildren acts only when given the "children" element name.
 */
package esign;

import com.belretra.xml.MappingConverter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.Iterator;

public abstract class ChildrenConverter extends MappingConverter {
	
	public ChildrenConverter(Mapper mapper) {
		super.mapper = mapper;
	}

	public final void writeChildren(ContainerNode pane, HierarchicalStreamWriter writer, MarshallingContext context) {
		// An empty container writes no "children" element at all, so readers must cope with its
		// absence.
		if (pane.children.size() > 0) {
			writer.startNode("children");
			for(Iterator i = pane.children.iterator(); i.hasNext();)
				writeNode((Object) (DiagramShape) i.next(), writer, context);
			writer.endNode();
		}
	}
	
	public final void readChildren(ContainerNode pane, String nodeName, HierarchicalStreamReader reader, UnmarshallingContext context) {
		if (nodeName.equals("children"))
			while (reader.hasMoreChildren()) {
				// Each moveDown is paired with moveUp, so the reader returns to the "children"
				// level before checking for more entries.
				reader.moveDown();
				Object object = readNode(reader, context, null);
				// Decoded objects that are not DiagramShape instances are dropped without error.
				if (object instanceof DiagramShape)
					pane.addChild((DiagramShape) object);
				reader.moveUp();
			}
	}

}

/*
 * Converts quote sections to and from XStream's hierarchical format. The id becomes an attribute,
 * the name a child element, and the cost items a nested quoteLines list that XStream's own
 * converters handle.
 */
package esign;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.ArrayList;

public final class QuoteSectionConverter implements Converter {

	public final boolean canConvert(Class type) {
		return QuoteSection.class.isAssignableFrom(type);
	}

	public final void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
		QuoteSection section;
		section = (QuoteSection) value;
		// An id of -1 and a null or empty name are not written, and when they are absent on
		// reading, the new section keeps its own defaults.
		if (section.id != -1) writer.addAttribute("id", Integer.toString(section.id));
		if (section.name != null && section.name.length() > 0) {
			writer.startNode("name");
			writer.setValue(section.name);
			writer.endNode();
		}
		writer.startNode("quoteLines");
		context.convertAnother(section.items);
		writer.endNode();
	}

	public final Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		QuoteSection section;
		String attr;
		section = new QuoteSection();
		if ((attr = reader.getAttribute("id")) != null)
			section.id = Integer.parseInt(attr);
		// Each child is entered and left in turn, so unknown elements are skipped; quoteLines is
		// read as an ArrayList, and each element is cast to CostItem and added.
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String nodeName;
			nodeName = reader.getNodeName();
			if (nodeName.equals("name")) section.name = reader.getValue();
			else if (nodeName.equals("quoteLines")) {
				ArrayList lines;
				lines = (ArrayList) context.convertAnother(null, ArrayList.class);
				for (int i = 0; i < lines.size(); i++)
					section.addItem((CostItem) lines.get(i));
			}
			reader.moveUp();
		}
		return section;
	}
}

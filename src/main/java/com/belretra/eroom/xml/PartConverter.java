/*
 * Writes a Part as its id and name, followed by its identifier and the index of the edge it
 * belongs to. Reading puts these back into a new Part. FloorRegionConverter relies on the edge
 * index to place edge accessories.
 */
package com.belretra.eroom.xml;

import com.belretra.eroom.Part;
import com.belretra.eroom.RepresentationFactory;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class PartConverter extends RoomObjectConverter {
	public boolean canConvert(Class type) {
		return type.equals(Part.class);
	}
	
	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer,
			MarshallingContext context) {
		super.marshal(source, writer, context);  		
				
		Part part = (Part)source;
		
		writer.startNode("identifier");
		// The identifier is written as plain text; FloorRegionConverter pairs it with the edge to
		// detect duplicates.
		writer.setValue(part.getIdentifier());
		writer.endNode();
		
		writer.startNode("edge");
		writer.setValue(Integer.toString(part.getEdge()));
		writer.endNode();
	}
	
	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {
		Part part = new Part();
		
		RepresentationFactory.getInstance().createRepresentations(part);
		
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String fieldName = reader.getNodeName();
				
			readPartField(part, fieldName, reader, context);				
	
				
			reader.moveUp();
		}
		
		return part;
	}
	
	public final boolean readPartField(Part part, String fieldName, 
			HierarchicalStreamReader reader, UnmarshallingContext context) {
		boolean readField = true;
		
		if (fieldName.equals("identifier")) {
			// The identifier is set even when the element has no text, whereas an empty edge
			// element leaves the current edge unchanged.
			part.setIdentifier(reader.getValue());
		} else if (fieldName.equals("edge")) {
			String value = reader.getValue();
			if (value != null) {
				// A non-numeric edge throws NumberFormatException.
				int edge = Integer.parseInt(value);
				part.setEdge(edge);
			}
		} else {
			readField = RoomObjectConverter.readObjectField(part, 
				fieldName, reader);
		}
		
		return readField;
	}
}

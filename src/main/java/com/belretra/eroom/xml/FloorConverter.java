/*
 * Writes a Floor as its id and name, the ID of its wall and its floor regions, and reads these
 * back. Reading links neither the wall nor the regions. It keeps the wall ID in pendingWallId and
 * the region Vector in pendingRegions.
 */
package com.belretra.eroom.xml;

import com.belretra.eroom.Floor;
import com.belretra.eroom.RepresentationFactory;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Vector;

public class FloorConverter extends RoomObjectConverter {
	public boolean canConvert(Class type) {
		return type.equals(Floor.class);
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer,
		MarshallingContext context) {
		super.marshal(source, writer, context);

		Floor floor = (Floor) source;
		
		// Only the wall's ID is written, so reading recovers a number, not a wall object.
		if (floor.getWall() != null) {
			writer.startNode("wall");
			writer.setValue(Integer.toString(floor.getWall().getID()));
			writer.endNode();
		}
		
		// The regions are nested under floor-regions, and each is written by the converter
		// registered for FloorRegion. The node is omitted when the list is empty.
		if (floor.getFloorRegions().size() > 0) {
			writer.startNode("floor-regions");
			context.convertAnother(floor.getFloorRegions());
			writer.endNode();
		}
	}
	
	public Object unmarshal(HierarchicalStreamReader reader,
		UnmarshallingContext context) {
		Floor floor = new Floor(null, false);
		
		RepresentationFactory.getInstance().createRepresentations(floor);
		
		while (reader.hasMoreChildren()) {
			reader.moveDown(); 
			String fieldName = reader.getNodeName();
			
			readFloorField(floor, fieldName, reader, context);
								
			reader.moveUp();
		}		
		
		return floor;
	}
	
	public final boolean readFloorField(Floor floor, String fieldName, 
		HierarchicalStreamReader reader, UnmarshallingContext context) {
		boolean readField = true;
		
		if (fieldName.equals("wall")) {
			String valueString = reader.getValue();
			if (valueString != null) {
				int wallID = Integer.parseInt(valueString);
				// Stored as pending; no wall is looked up here.
				floor.pendingWallId = wallID;
			}
		} else if (fieldName.equals("floor-regions")) {
			// The nested list is read as a Vector and kept in pendingRegions instead of being
			// added to the floor.
			floor.pendingRegions = (Vector)context.convertAnother(floor, Vector.class);
		} else {
			readField = RoomObjectConverter.readObjectField(floor, fieldName, reader);
		}
				
		return readField;
	}
}

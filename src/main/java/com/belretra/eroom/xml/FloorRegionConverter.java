/*
 * Writes and reads a FloorRegion: alignment settings, the start point, the floor installation,
 * frieze settings, the outline path, per-edge fixed and border lists, bars and edge accessories.
 * Lists of simple values are joined into comma-separated strings. Nested objects go through
 * context.convertAnother. Edge accessories are stored per edge but written as one flat list, with
 * each Part carrying its edge index, and reading sorts them back onto their edges. Reading builds
 * a new region, creates its representations, then applies each child through readRegionField.
 */
package com.belretra.eroom.xml;

import com.belretra.eroom.Bar;
import com.belretra.eroom.FloorRegion;
import com.belretra.eroom.Part;
import com.belretra.eroom.RepresentationFactory;
import com.belretra.eroom.geom.Path;
import com.belretra.eroom.geom.PathProducer;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import esign.ItemGroup;
import esign.PointCodec;

import java.util.ArrayList;
import java.util.Vector;

public class FloorRegionConverter extends RoomObjectConverter {
	public boolean canConvert(Class type) {
		return type.equals(FloorRegion.class);
	}
	
	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer,
		MarshallingContext context) {
		super.marshal(source, writer, context);  		
				
		FloorRegion floorRegion = (FloorRegion)source;
		
		// -1 means no reference edge. The element is then omitted, and reading leaves
		// referenceSegment as the new region has it.
		if (floorRegion.referenceSegment != -1) {
			writer.startNode("reference-edge");
			writer.setValue(Integer.toString(floorRegion.referenceSegment));
			writer.endNode();
		}
		
		writer.startNode("reference-angle");
		writer.setValue(Double.toString(floorRegion.referenceAngle));
		writer.endNode();
		
		writer.startNode("automatic-alignment");
		writer.setValue(Boolean.toString(floorRegion.automaticAlignment));
		writer.endNode();

		// The start point is written only when present; on reading it also marks the start point
		// as manual.
		if (floorRegion.getStartPoint() != null) {
			writer.startNode("start-point");
			writer.setValue(PointCodec.format(floorRegion.getStartPoint()));
			writer.endNode();
		}

		if (floorRegion.getFloorInstallation() != null) {
			writer.startNode("floor-installation");
			context.convertAnother(floorRegion.getFloorInstallation());
			writer.endNode();
		}
		
		writer.startNode("frieze-width");
		writer.setValue(Double.toString(floorRegion.friezeWidth));
		writer.endNode();
		
		writer.startNode("frieze-width-strict");
		writer.setValue(Boolean.toString(floorRegion.friezeWidthStrict));
		writer.endNode();
		
		writer.startNode("path");
		// The path is written as its toString form, and PathProducer.createPath parses it back.
		writer.setValue(floorRegion.getPath().toString());
		writer.endNode();
		
		StringBuffer fixedStr = null;
		// Joins the values with ", "; for example, fixed points true and false give "true, false".
		// constructBooleanList reads that string back.
		for (int i=0; i<floorRegion.fixedPoints.length; i++) {
			if (fixedStr != null) {
				fixedStr.append(", ");
			} else {
				fixedStr = new StringBuffer();
			}
			
			fixedStr.append(floorRegion.fixedPoints[i]);			
		}
		
		writer.startNode("fixed");
		writer.setValue(fixedStr.toString());
		writer.endNode();
		
		StringBuffer bordersStr = null;
		for (int i=0; i<floorRegion.borders.length; i++) {
			if (bordersStr != null) {
				bordersStr.append(", ");				
			} else {
				bordersStr = new StringBuffer();
			}

			bordersStr.append(floorRegion.borders[i]);
		}
		
		writer.startNode("borders");		
		writer.setValue(bordersStr.toString());
		writer.endNode();
		
		// Bars are nested under bars only when at least one exists.
		if (floorRegion.getBars().size() > 0) {
			writer.startNode("bars");
			context.convertAnother(floorRegion.getBars());
			writer.endNode();
		}
		
		// flatten the per-edge accessories, remembering each part's edge
		ArrayList[] accessories = floorRegion.getEdgeAccessories();
		ArrayList partList = new ArrayList();
		for (int i=0; i<accessories.length; i++) {
			ArrayList list = accessories[i];
			if (list == null) {
				continue;
			}
			
			for (int j=0; j<list.size(); j++) {
				Part part = (Part)list.get(j);
				// setEdge changes the Part itself. PartConverter writes the index i, and
				// readRegionField uses it to put the part back on edge i.
				part.setEdge(i);
				partList.add(part);
			}
		}
		
		// No edge-accessories node is written when every edge list is null or empty.
		if (partList.size() > 0) {
			writer.startNode("edge-accessories");
			context.convertAnother(partList);
			writer.endNode();
		}
	}
	
	public Object unmarshal(HierarchicalStreamReader reader,
		UnmarshallingContext context) {
		FloorRegion floorRegion = new FloorRegion();
		
		RepresentationFactory.getInstance().createRepresentations(floorRegion);
		
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String fieldName = reader.getNodeName();
				
			readRegionField(floorRegion, fieldName, reader, context);
				
			reader.moveUp();
		}
		
		return floorRegion;
	}
	
	public final boolean readRegionField(FloorRegion floorRegion, String fieldName, 
		HierarchicalStreamReader reader, UnmarshallingContext context) {		
		boolean readField = true;
		
		if (fieldName.equals("reference-edge")) {
			String value = reader.getValue();
			if (value != null) {
				int referenceEdge = Integer.parseInt(value);
				floorRegion.referenceSegment = referenceEdge;
			}
		} else if (fieldName.equals("reference-angle")) {
			String value = reader.getValue();
			if (value != null) {
				double referenceAngle = Double.parseDouble(value);
				floorRegion.referenceAngle = referenceAngle;
			}
		} else if (fieldName.equals("automatic-alignment")) {
			String value = reader.getValue();
			if (value != null) {
				floorRegion.automaticAlignment = Boolean.valueOf(value);
			}
		} else if (fieldName.equals("start-point")) {
			String value = reader.getValue();
			if (value != null) {
				// The parsed point goes into lastStartPoint, and the manual flag is set with it; a
				// region read without this element keeps its default flag.
				floorRegion.lastStartPoint = PointCodec.parse(value);
				floorRegion.setManualStartPoint(true);
			}
		} else if (fieldName.equals("floor-installation")) {
			// The installation is rebuilt as an ItemGroup by whatever converter XStream picks for
			// that type.
			ItemGroup installation = (ItemGroup)context.convertAnother(floorRegion,
				ItemGroup.class);
			floorRegion.setFloorInstallation(installation);
		} else if (fieldName.equals("frieze-width")) {
			String value = reader.getValue();
			if (value != null) {
				double friezeWidth = Double.parseDouble(value);
				floorRegion.friezeWidth = friezeWidth;
			}
		} else if (fieldName.equals("frieze-width-strict")) {
			String value = reader.getValue();
			if (value != null) {
				floorRegion.friezeWidthStrict = Boolean.valueOf(value);
			}
		} else if (fieldName.equals("path")) {			
			String value = reader.getValue();
			if (value != null) {		
				Path path = null;
				// Any parse failure is wrapped in ConversionException, so it reaches the caller as
				// an XStream error. A null path leaves the region's outline unchanged.
				try {
					path = PathProducer.createPath(value);
				} catch (Exception ex) {
					throw new ConversionException(ex);				
				}
				if (path != null) {
					floorRegion.set(path);
				}
			}
		} else if (fieldName.equals("fixed")) {
			String fixedStr = reader.getValue();
			if (fixedStr != null) {
				floorRegion.fixedPoints = floorRegion.constructBooleanList(fixedStr);
			}
		} else if (fieldName.equals("borders")) {
			String bordersStr = reader.getValue();
			if (bordersStr != null) {
				// constructList parses the comma-separated string that marshal wrote for borders.
				floorRegion.borders = floorRegion.constructList(bordersStr);
			}
		} else if (fieldName.equals("bars")) {
			Vector list = (Vector)context.convertAnother(floorRegion, Vector.class);
			for (int i=0; i<list.size(); i++) {
				Bar bar = (Bar)list.get(i);
				// Each bar is added through add, in the order read.
				floorRegion.add(bar);
			}
		} else if (fieldName.equals("edge-accessories")) {			
			ArrayList list = (ArrayList)context.convertAnother(floorRegion, ArrayList.class);
			for (int i=0; i<list.size(); i++) {
				Part part = (Part)list.get(i);
				// A part is skipped when its edge already holds an accessory with the same
				// identifier. For example, two parts with the same identifier on edge 2 yield one
				// accessory, and the first one wins.
				if (floorRegion.getAccessory(part.getEdge(), part.getIdentifier()) == null) {
					floorRegion.addPart(part.getEdge(), part);
				}
			}
		} else {
			readField = RoomObjectConverter.readObjectField(floorRegion, 
				fieldName, reader);
		}
									
		return readField;
	}
}

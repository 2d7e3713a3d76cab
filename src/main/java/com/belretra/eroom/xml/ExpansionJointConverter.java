/*
 * Writes and reads an ExpansionJoint: the base id and name, its two end points as p1 and p2, and
 * its depth. Reading builds a new joint, creates its representations, then applies each child
 * through readJointField. Unknown children are skipped, because that method's result is ignored.
 */
package com.belretra.eroom.xml;

import com.belretra.eroom.ExpansionJoint;
import com.belretra.eroom.RepresentationFactory;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import esign.Vector2d;
import esign.PointCodec;

public class ExpansionJointConverter extends RoomObjectConverter {
	public boolean canConvert(Class type) {
		return type.equals(ExpansionJoint.class);
	}
	
	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer,
		MarshallingContext context) {
		super.marshal(source, writer, context);  		
				
		ExpansionJoint expansionJoint = (ExpansionJoint)source;
		
		// p1 and p2 hold points 0 and 1, each written as one PointCodec string.
		writer.startNode("p1");
		writer.setValue(PointCodec.format(expansionJoint.getPoint(0)));
		writer.endNode();
		
		writer.startNode("p2");
		writer.setValue(PointCodec.format(expansionJoint.getPoint(1)));
		writer.endNode();
		
		writer.startNode("depth");
		// Depth goes through the internal accessor, and readJointField sets it back with
		// setDepthInternal.
		writer.setValue(Double.toString(expansionJoint.getDepthInternal()));
		writer.endNode();
	}
	
	public Object unmarshal(HierarchicalStreamReader reader,
		UnmarshallingContext context) {
		ExpansionJoint expansionJoint = new ExpansionJoint();
		
		// Representations are created before any field is set, so every setter below acts on a
		// joint that already has them.
		RepresentationFactory.getInstance().createRepresentations(expansionJoint);
		
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String fieldName = reader.getNodeName();
				
			readJointField(expansionJoint, fieldName, reader, context);
				
			reader.moveUp();
		}
		
		return expansionJoint;
	}
	
	/**
	 * Returns true for p1, p2, depth, or an id or name handled by readObjectField. A child with no
	 * text leaves the joint unchanged, while a non-numeric depth throws NumberFormatException.
	 */
	public final boolean readJointField(ExpansionJoint expansionJoint, String fieldName, 
		HierarchicalStreamReader reader, UnmarshallingContext context) {		
		boolean readField = true;
		
		if (fieldName.equals("p1")) {
			String value = reader.getValue();
			if (value != null) {
				Vector2d p1 = PointCodec.parse(value);
				expansionJoint.setPoint(0, p1);
			}
		} else if (fieldName.equals("p2")) {
			String value = reader.getValue();
			if (value != null) {
				Vector2d p2 = PointCodec.parse(value);
				expansionJoint.setPoint(1, p2);
			}
		} else if (fieldName.equals("depth")) {
			String value = reader.getValue();
			if (value != null) {
				double depth = Double.parseDouble(value);
				expansionJoint.setDepthInternal(depth);
			}
		} else {
			readField = RoomObjectConverter.readObjectField(expansionJoint, 
				fieldName, reader);
		}
		
		return readField;
	}
}

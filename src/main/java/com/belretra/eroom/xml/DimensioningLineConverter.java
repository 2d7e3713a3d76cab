package com.belretra.eroom.xml;

import com.belretra.eroom.DimensioningLine;
import com.belretra.eroom.RepresentationFactory;
import com.belretra.eroom.RoomObject;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import esign.PointCodec;
import esign.Vector2d;

/**
 * Converter for DimensioningLine objects.
 */
public class DimensioningLineConverter extends RoomObjectConverter {
	public boolean canConvert(Class type) {
		return type.equals(DimensioningLine.class);
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		super.marshal(source, writer, context);
		DimensioningLine dl = (DimensioningLine)source;
		// Write out properties. First the target data.
		RoomObject target;
		int targetID = -1;
		if ((target = dl.getTarget(0)) != null) {
			targetID = target.getID();
		}
		writer.startNode("left-target");
		writer.setValue(Integer.toString(targetID));
		writer.endNode();
		writer.startNode("left-target-point");
		writer.setValue(Integer.toString(dl.getTargetPointsIndex(0)));
		writer.endNode();
		targetID = -1;
		if ((target = dl.getTarget(1)) != null) {
			targetID = target.getID();
		}
		writer.startNode("right-target");
		writer.setValue(Integer.toString(targetID));
		writer.endNode();
		writer.startNode("right-target-point");
		writer.setValue(Integer.toString(dl.getTargetPointsIndex(1)));
		writer.endNode();
		
		// Write out points.
		writer.startNode("p1");
		writer.setValue(PointCodec.format(dl.getPoint(0)));
		writer.endNode();
		writer.startNode("p2");
		writer.setValue(PointCodec.format(dl.getPoint(1)));
		writer.endNode();
		writer.startNode("distance");
		writer.setValue(Double.toString(dl.getDistanceInternal()));
		writer.endNode();
		writer.startNode("text-position");
		writer.setValue(PointCodec.format(dl.getTextPosition()));
		writer.endNode();
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		/*
		 * Called by XStream to create a DimensioningLine and read in its properties.
		 */
		// Create current object instance.
		DimensioningLine dimLine = new DimensioningLine();
		
		// Create the object's representations.
		RepresentationFactory.getInstance().createRepresentations(dimLine);

		// Scan the subnodes of this node and read each property.
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String nodeName = reader.getNodeName();
			// Unknown properties are passed on to the RoomObject reader.
			readDimensioningLineProperty(dimLine, nodeName, reader, context);
			reader.moveUp();
		}
		return dimLine;
	}

	/**
	 * Read in and set one property with the given name.
	 * @param dimensioningLine The DimensioningLine to set the property on.
	 * @param propertyName The property that we are reading.
	 * @param reader The XML source
	 * @param context The context in which we are working.
	 * @return whether the property was handled
	 */
	public final boolean readDimensioningLineProperty(DimensioningLine dimensioningLine, String propertyName, HierarchicalStreamReader reader, UnmarshallingContext context) {
		boolean rc = true;
		String value;
		
		if (propertyName.equals("left-target")) {
			value = reader.getValue();
			if (value != null) {
				dimensioningLine.setTargetId(0, Integer.parseInt(value));
			}
		} else if (propertyName.equals("left-target-point")) {
			value = reader.getValue();
			if (value != null) {
				dimensioningLine.setTargetPointsIndex(0, Integer.parseInt(value));
			}
		} else if (propertyName.equals("right-target")) {
			value = reader.getValue();
			if (value != null) {
				dimensioningLine.setTargetId(1, Integer.parseInt(value));
			}
		} else if (propertyName.equals("right-target-point")) {
			value = reader.getValue();
			if (value != null) {
				dimensioningLine.setTargetPointsIndex(1, Integer.parseInt(value));
			}
		} else if (propertyName.equals("p1")) {
			value = reader.getValue();
			if (value != null) {
				dimensioningLine.setPoint(0, PointCodec.parse(value));
			}
		} else if (propertyName.equals("p2")) {
			value = reader.getValue();
			if (value != null) {
				dimensioningLine.setPoint(1, PointCodec.parse(value));
			}
		} else if (propertyName.equals("distance")) {
			value = reader.getValue();
			if (value != null) {
				dimensioningLine.setDistanceInternal(Double.parseDouble(value));
			}
		} else if (propertyName.equals("text-position")) {
			value = reader.getValue();
			if (value != null) {
				Vector2d textPos = PointCodec.parse(value);
				dimensioningLine.setTextPosition(textPos.x, textPos.y);
			}
		} else { // We did not recognize this property, forward to RoomObject.
			rc = readObjectField(dimensioningLine, propertyName, reader);
		}
		return rc;
	}

}

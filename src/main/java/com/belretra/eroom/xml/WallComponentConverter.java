/*
 * Shared base for wall-component converters. marshal adds an optional front shape and three niche
 * dimensions after the id and name. readComponentField reads these back and falls through to
 * readObjectField for the id and name. Subclasses supply canConvert and unmarshal.
 */
package com.belretra.eroom.xml;

import com.belretra.eroom.WallComponent;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import esign.BoundsCodec;

public abstract class WallComponentConverter extends RoomObjectConverter {
  @Override
  public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
    super.marshal(source, writer, context);

    WallComponent wallComponent = (WallComponent)source;

    // The shape is written only when present, as one BoundsCodec rectangle string.
    if (wallComponent.getFrontShape() != null) {
			writer.startNode("shape");
			writer.setValue(BoundsCodec.formatDoubleRect(wallComponent.getFrontShape()));
			writer.endNode();
		}

		// The array is indexed 0 for front depth, 1 for back depth and 2 for height. Reading maps
		// these to setNicheDepth(0), setNicheDepth(1) and setNicheHeightInternal. All three values
		// are always written.
		double[] nicheDepth = wallComponent.getNicheParams();
		writer.startNode("niche-depth-front");
		writer.setValue(Double.toString(nicheDepth[0]));
		writer.endNode();
		writer.startNode("niche-depth-back");
		writer.setValue(Double.toString(nicheDepth[1]));
		writer.endNode();
		writer.startNode("niche-height");
		writer.setValue(Double.toString(nicheDepth[2]));
		writer.endNode();
	}

	/**
	 * Returns true for shape, the three niche elements, or an id or name. A child with no text
	 * changes nothing, while a non-numeric value throws NumberFormatException.
	 */
	public final boolean readComponentField(WallComponent wallComponent, String fieldName, HierarchicalStreamReader reader, UnmarshallingContext context) {
		boolean readField = true;

    if (fieldName.equals("shape")) {
			String shape = reader.getValue();
			if (shape != null) {
				wallComponent.setFrontShape(BoundsCodec.parseDoubleRect(shape));
			}
		} else if (fieldName.equals("niche-depth-front")) {
			String value = reader.getValue();
			if (value != null) {
				double depth = Double.parseDouble(value);
				wallComponent.setNicheDepth(0, depth);
			}
		} else if (fieldName.equals("niche-depth-back")) {
			String value = reader.getValue();
			if (value != null) {
				double depth = Double.parseDouble(value);
				wallComponent.setNicheDepth(1, depth);
			}
		} else if (fieldName.equals("niche-height")) {
			String value = reader.getValue();
			if (value != null) {
				double height = Double.parseDouble(value);
				wallComponent.setNicheHeightInternal(height);
			}
		} else {
			readField = RoomObjectConverter.readObjectField(wallComponent, fieldName, reader);
		}

		return readField;
	}
}

package com.belretra.eroom.xml;

import com.belretra.eroom.Bar;
import com.belretra.eroom.RepresentationFactory;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import esign.BoundsCodec;

/**
 * Converter for Bar objects.
 */
public class BarConverter extends RoomObjectConverter {
	public boolean canConvert(Class type) {
		return type.equals(Bar.class);
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		super.marshal(source, writer, context);
		Bar bar = (Bar)source;
		writer.startNode("index");
		writer.setValue(Integer.toString(bar.getIndex()));
		writer.endNode();
		writer.startNode("material");
		writer.setValue(bar.getItemnumber());
		writer.endNode();
		writer.startNode("type");
		writer.setValue(Integer.toString(bar.getType()));
		writer.endNode();
		if (bar.getBarBounds() != null) {
			writer.startNode("bounds");
			writer.setValue(BoundsCodec.formatDoubleRect(bar.getBarBounds()));
			writer.endNode();
		}
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		/*
		 * Called by XStream to create a Bar and read in its properties.
		 */
		// Create current object instance.
		Bar bar = new Bar();
		
		// Create the object's representations.
		RepresentationFactory.getInstance().createRepresentations(bar);

		// Scan the subnodes of this node and read each property.
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String nodeName = reader.getNodeName();
			// Unknown properties are passed on to the RoomObject reader.
			readBarProperty(bar, nodeName, reader, context);
			reader.moveUp();
		}
		return bar;
	}

	/**
	 * Read in and set one property with the given name.
	 * @param bar The Bar which to set the property on.
	 * @param propertyName The property that we are reading.
	 * @param reader The XML source
	 * @param context The context in which we are working.
	 * @return whether the property was handled
	 */
	public final boolean readBarProperty(Bar bar, String propertyName, HierarchicalStreamReader reader, UnmarshallingContext context) {
		boolean rc = true;
		String value;

		if (propertyName.equals("index")) {
			value = reader.getValue();
			if (value != null) {
				bar.setIndex(Integer.parseInt(value));
			}
		} else if (propertyName.equals("material")) {
			value = reader.getValue();
			bar.setItemnumber(value);
		} else if (propertyName.equals("type")) {
			value = reader.getValue();
			if (value != null) {
				bar.setType(Integer.parseInt(value));
			}
		} else if (propertyName.equals("bounds")) {
			value = reader.getValue();
			if (value != null) {
				bar.setBarBounds(BoundsCodec.parseDoubleRect(value));
			}
		} else { // We did not recognize this property, forward to RoomObject.
			rc = readObjectField(bar, propertyName, reader);
		}
		return rc;
	}

}

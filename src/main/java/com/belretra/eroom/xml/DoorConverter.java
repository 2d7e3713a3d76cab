package com.belretra.eroom.xml;

import com.belretra.eroom.Door;
import com.belretra.eroom.RepresentationFactory;
import com.belretra.util.Log;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.awt.Color;
import java.io.File;

/**
 * Converter for Door objects.
 */
public class DoorConverter extends WallComponentConverter {
	public boolean canConvert(Class type) {
		return type.equals(Door.class);
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		super.marshal(source, writer, context);
		Door d = (Door)source;
		// Write out properties.
		writer.startNode("inner-door");
		writer.setValue(Boolean.toString(d.isInner()));
		writer.endNode();
		writer.startNode("right-door");
		writer.setValue(Boolean.toString(d.isRight()));
		writer.endNode();
		// Write out paint properties.
		if (d.getDoorTexture() != null) {
			writer.startNode("door-texture");
			writer.setValue(d.getDoorTexture());
			writer.endNode();
		}
		if (d.getDoorColor() != null) {
			Color doorColor = d.getDoorColor();
			writer.startNode("door-color");
			writer.setValue(Integer.toString(doorColor.getRGB()));
			writer.endNode();
		}
		if (d.getFrameTexture() != null) {
			writer.startNode("frame-texture");
			writer.setValue(d.getFrameTexture());
			writer.endNode();
		}
		if (d.getFrameColor() != null) {
			Color frameColor = d.getFrameColor();
			writer.startNode("frame-color");
			writer.setValue(Integer.toString(frameColor.getRGB()));
			writer.endNode();
		}
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		/*
		 * Called by XStream to create a Door and read in its properties.
		 */
		// Create current object instance.
		Door door = new Door();
		
		// Create the object's representations.
		RepresentationFactory.getInstance().createRepresentations(door);

		// Scan the subnodes of this node and read each property.
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String nodeName = reader.getNodeName();
			// Unknown properties are passed on to the WallComponent reader.
			readDoorProperty(door, nodeName, reader, context);
			reader.moveUp();
		}
		return door;
	}

	/**
	 * Read in and set one property with the given name.
	 * @param door The Door to set the property on.
	 * @param propertyName The property that we are reading.
	 * @param reader The XML source
	 * @param context The context in which we are working.
	 * @return whether the property was handled
	 */
	public final boolean readDoorProperty(Door door, String propertyName, HierarchicalStreamReader reader, UnmarshallingContext context) {
		boolean rc = true;
		String value;

		if (propertyName.equals("inner-door")) {
			value = reader.getValue();
			if (value != null) {
				door.setInnerInternal(Boolean.valueOf(value));
			}
		} else if (propertyName.equals("right-door")) {
			value = reader.getValue();
			if (value != null) {
				door.setRightInternal(Boolean.valueOf(value));
			}
		} else if (propertyName.equals("door-texture")) {
			value = reader.getValue();
			if (value != null) {
				File textureFile = new File(value);
				if (textureFile.exists()) {
					door.setDoorTexture(value);
				} else {
					Log.log("Door: doorTexture file " + textureFile + " cannot be opened, ignoring.");
				}
			}
		} else if (propertyName.equals("door-color")) {
			value = reader.getValue();
			if (value != null) {
				int id = Integer.parseInt(value);
				door.setDoorColor(new Color(id));
			}
		} else if (propertyName.equals("frame-texture")) {
			value = reader.getValue();
			if (value != null) {
				File textureFile = new File(value);
				if (textureFile.exists()) {
					door.setFrameTexture(value);
				} else {
					Log.log("Door: frameTexture file " + textureFile + " cannot be opened, ignoring.");
				}
			}
		} else if (propertyName.equals("frame-color")) {
			value = reader.getValue();
			if (value != null) {
				int id = Integer.parseInt(value);
				door.setFrameColor(new Color(id));
			}
		} else { // We did not recognize this property, forward to WallComponent.
			rc = super.readComponentField(door, propertyName, reader, context);
		}
		return rc;
	}

}

/*
 * Base for the room-object converters. marshal writes the id and name that every RoomObject has,
 * and readObjectField reads them back for the subclasses' field readers.
 */
package com.belretra.eroom.xml;

import com.belretra.eroom.RoomObject;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public abstract class RoomObjectConverter implements Converter {
  public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
    RoomObject fromObject = (RoomObject)source;

    // -1 means no ID, and then no id element is written.
    if (fromObject.getID() != -1) {
			writer.startNode("id");
			writer.setValue(Integer.toString(fromObject.getID()));
			writer.endNode();
		}

    if (fromObject.getName() != null) {
			writer.startNode("name");
			writer.setValue(fromObject.getName());
			writer.endNode();
		}
	}

  /**
   * Returns false for any other name, so subclass readers call it last. A name element is passed
   * to setName even when getValue gives null.
   */
  public static boolean readObjectField(RoomObject toObject, String fieldName, HierarchicalStreamReader reader) {
		boolean readField = true;

		if (fieldName.equals("id")) {
			String value = reader.getValue();
			if (value != null) {
				int id = Integer.parseInt(value);
				toObject.setID(id);
			}
		} else if (fieldName.equals("name")) {
			String name = reader.getValue();
			toObject.setName(name);
		} else {
			readField = false;
		}

		return readField;
	}
}

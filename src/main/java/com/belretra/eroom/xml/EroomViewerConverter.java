/*
 * Converts an EroomViewer to and from XML through XStream. setupXStream must run before any
 * conversion: it registers this converter and one converter per room-object type, each paired with
 * its element alias. Marshalling writes the origin and the Standalone objects, and each object
 * goes to the converter registered for its class. Unmarshalling builds no viewer: it fills the one
 * given to the constructor, adds each object it reads, then calls resolveIDs.
 */
package com.belretra.eroom.xml;

import com.belretra.eroom.Bar;
import com.belretra.eroom.DimensioningLine;
import com.belretra.eroom.Door;
import com.belretra.eroom.EroomViewer;
import com.belretra.eroom.ExpansionJoint;
import com.belretra.eroom.Floor;
import com.belretra.eroom.FloorRegion;
import com.belretra.eroom.Niche;
import com.belretra.eroom.Part;
import com.belretra.eroom.RoomObject;
import com.belretra.eroom.Standalone;
import com.belretra.eroom.Wall;
import com.belretra.eroom.Window;
import com.belretra.xml.AbstractConverter;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import esign.Vector2d;
import esign.PointCodec;
import esign.SegmentStack;
import esign.Settings;

import java.util.ArrayList;
import java.util.List;

public class EroomViewerConverter extends AbstractConverter {
	/**
	 * The instance that unmarshal fills and returns; when it is null, unmarshal reads nothing and
	 * returns null.
	 */
	public EroomViewer viewer;
		
	public EroomViewerConverter(EroomViewer viewer) {
		super();
		this.viewer = viewer;
	}
	
	/**
	 * Each converter is registered with the alias that names its element, so writing and reading
	 * use the same name; for example, a Wall is written as wall and is read back from wall.
	 */
	public void setupXStream(XStream xstream) {
		xstream.registerConverter(this);		
		xstream.alias("eroom", EroomViewer.class);
			
		xstream.registerConverter(new WallConverter());
		xstream.alias("wall", Wall.class);
		
		xstream.registerConverter(new WindowConverter());
		xstream.alias("window", Window.class);
		
		xstream.registerConverter(new DoorConverter());
		xstream.alias("door", Door.class);
		
		xstream.registerConverter(new NicheConverter());
		xstream.alias("niche", Niche.class);
		
		xstream.registerConverter(new FloorConverter());
		xstream.alias("floor", Floor.class);
		
		xstream.registerConverter(new DimensioningLineConverter());
		xstream.alias("dimensioning-line", DimensioningLine.class);
		
		xstream.registerConverter(new FloorRegionConverter());
		xstream.alias("floor-region", FloorRegion.class);
		// These aliases rename the elements for SegmentStack and Settings fields: primaryItems
		// becomes main-pattern-Layers, secondaryItems becomes frieze-pattern-Layers, and the
		// primary field of Settings becomes pattern.
		xstream.aliasField("main-pattern-Layers", SegmentStack.class, "primaryItems");
		xstream.aliasField("frieze-pattern-Layers", SegmentStack.class, "secondaryItems");
		xstream.alias("pattern-layer", Settings.class);
		xstream.aliasField("pattern", Settings.class, "primary");
		
		xstream.registerConverter(new BarConverter());
		xstream.alias("bar", Bar.class);
		
		xstream.registerConverter(new PartConverter());
		xstream.alias("part", Part.class);
		
		xstream.registerConverter(new ExpansionJointConverter());
		xstream.alias("expansion-joint", ExpansionJoint.class);
	}
	
	public boolean canConvert(Class type) {
		return type.equals(EroomViewer.class);
	}
	
	public void marshal(Object source, HierarchicalStreamWriter writer,
		MarshallingContext context) {
		EroomViewer eroomViewer = (EroomViewer)source;		
		
		if (eroomViewer.getOrigin() != null) {
			writer.startNode("origin");
			writer.setValue(PointCodec.format(eroomViewer.getOrigin()));
			writer.endNode();
		}		
		
		// only standalone objects are written
		List list = eroomViewer.getObjects();
		List saveList = new ArrayList(list.size());
		for (int i=0; i<list.size(); i++) {
			RoomObject ro = (RoomObject)list.get(i);
			if (ro instanceof Standalone) {
				saveList.add(ro);
			}
		}
		
		// When no Standalone object exists, no objects node is written.
		if (saveList.size() > 0) {
			writer.startNode("objects");
			context.convertAnother(saveList);
			writer.endNode();
		}
	}
	
	public Object unmarshal(HierarchicalStreamReader reader,
		UnmarshallingContext context) {
		if (viewer != null) {
			EroomViewer eroomViewer = viewer;
			
			// Each child is read in turn. Because the result of readViewerField is ignored and
			// moveUp leaves the element, unknown names are skipped.
			while (reader.hasMoreChildren()) {
				reader.moveDown();
				String fieldName = reader.getNodeName();
				
				readViewerField(eroomViewer, fieldName, reader, context);
				
				reader.moveUp();
			}
			
			// Runs once, after every child has been read and every object added.
			eroomViewer.resolveIDs();
			
			return eroomViewer;
		}
		
		return null;
	}
	
	/**
	 * Reads one child into viewer. It returns true for origin or objects and false otherwise, so
	 * callers can fall through to other readers. The origin is copied into the viewer's existing
	 * origin vector.
	 */
	public static boolean readViewerField(EroomViewer viewer, String fieldName, 
		HierarchicalStreamReader reader, UnmarshallingContext context) {
		boolean readField = true;		
		
		if (fieldName.equals("origin")) {
			String value = reader.getValue();
			if (value != null) {
				Vector2d origin = PointCodec.parse(value);
				viewer.getOrigin().set(origin);
			}
		} else if (fieldName.equals("objects")) {		
			// XStream rebuilds the list, using the alias of each element to pick its converter;
			// the objects are then added in file order.
			ArrayList list = (ArrayList)context.convertAnother(viewer, ArrayList.class);
			
			for (int i=0; i<list.size(); i++) {
				viewer.addObject((RoomObject)list.get(i));
			}
		} else {
			readField = false;
		}
		
		return readField;
	}
}

/*
 * Room object that names a part by a string identifier and an integer edge, both written as XML
 * attributes after the superclass's and read back when present.
 */
package com.belretra.eroom;

import com.belretra.xml.XMLWriter;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Part item refers to a part by its identifier and edge
 */
public class Part extends RoomObject {

	public String identifier;
	public int edge;
	
	/**
	 * Without arguments, the identifier is null and the edge is -1.
	 */
	public Part() {
		this(null, -1);
	}
	
	public Part(String identifier, int edge) {
		setIdentifier(identifier);
		setEdge(edge);
	}

    public String getIdentifier() {
        return identifier;
    }
    
    public void setIdentifier( String id ) {
        identifier = id;
    }

	public int getEdge() {
	    return edge;
	}

	public void setEdge( int e ) {
	    edge = e;
	}
	
    /**
     * @see RoomObject#getXMLTagName()
     */
    public String getXMLTagName() {
        return "Part";
    }

	/**
	 * @see RoomObject#writeAttributes(XMLWriter)
	 */
	public void writeAttributes(XMLWriter writer) throws IOException {
		// Superclass attributes are written first, then identifier and edge.
		super.writeAttributes(writer);
		writer.writeAttribute("identifier", identifier);
		writer.writeAttribute("edge", Integer.toString(edge));
	}
	
    /**
	 * @see RoomObject#parseAttributes(Hashtable)
	 */
	public boolean parseAttributes(Hashtable attributes) {
        // A missing attribute leaves the current value as is.
        String id = (String)attributes.get("identifier");
        if(id != null) {
            setIdentifier(id);
        }
        
        String str = (String)attributes.get("edge");
        if(str != null) {
            // A non-integer edge value throws NumberFormatException before the superclass
            // attributes are parsed.
            setEdge(Integer.parseInt(str));
        }
        
		// The overall result comes from the superclass parse.
		return super.parseAttributes(attributes);
	}
}

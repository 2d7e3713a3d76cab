package com.belretra.eroom;

import com.belretra.eroom.representation.PropertiesRepresentation;
import com.belretra.eroom.representation.Representation;
import com.belretra.eroom.representation.Representation2D;
import com.belretra.eroom.representation.Representation3D;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.Log;
import com.belretra.xml.Element;
import com.belretra.xml.XMLParseable;
import com.belretra.xml.XMLWriteable;
import com.belretra.xml.XMLWriter;

import esign.Bounds3D;
import esign.Vector2d;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/** abstract superclass of all room objects in EROOM. Each room object has a list of representations (visual) assigned to it.
 * Also it keeps track of visual dimensioning lines for the objects.
 * This class also provides utility functions that are needed during floor planning */
public abstract class RoomObject implements EroomConstants, XMLWriteable, XMLParseable
{
  /** The name of the object, can be null */
  public String name;
  /** unique ID within a room, -1 if undefined */
  public int id = -1;
  /** List of assigned visual representations */
  public Representation[] representations;
  /** list of assigned dimensioning lines */
  public Vector dimensioningLines;
  /** The room to which this object belongs to, null if floating */
  public EroomViewer room;
  /** List of parameters */
  public List parameters;

  public RoomObject()
  {
    parameters = new Vector();
    dimensioningLines = new Vector();
  }
  /** Sets the name of this object */
  public void setName(String s)
  {
    name=s;
  }
  /** returns the name of this object */
  public String getName()
  {
    return name;
  }
  /** generates a name for this object; base version returns null */
  public String createName()
  {
    return null;
  }
  /** returns the XML tag name of this room object type */
  abstract public String getXMLTagName();

  /** returns an arbitrary info object linked to this object; base version returns null */
  public Object getObjectData()
  {
    return null;
  }

  /**
   * returns a localized name for a parameter, based on XML tag name
   * @param parameterName name of the parameter
   * @return localized parameter name
   */
  public final String localize(String parameterName)
  {
    return ApplicationConfig.getLocalizedString(getXMLTagName()+'.'+parameterName);
  }
  /** returns a 3-D bounding cube of this object in room coordinates; base version returns null */
  public Bounds3D getBounds()
  {
    return null;
  }

  /** returns the axis-aligned bounds of the given coordinates, one row per axis */
  public Bounds3D toBounds(double[][] coords)
  {
    double min[] = new double[]{Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
    double max[] = new double[]{-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
    double d;
    for (int i = 0; i < coords.length; i++)
    {
      for (int j = 0; j < coords[i].length; j++)
      {
        if ((d = coords[i][j]) < min[i])
          min[i] = d;
        if (d > max[i])
          max[i] = d;
      }
    }
    return new Bounds3D(min[0], min[1], min[2], max[0] - min[0], max[1] - min[1], max[2] - min[2]);
  }

  public int getID()
  {
    return id;
  }

  public void setID(int id)
  {
    this.id = id;
  }

  /** 
   * adds aligning polygons of this RoomObject and all children to list; base version returns false */
  public boolean getAligningPolygons(RoomObject protoChild, Vector polygons)
  {
    return false;
  }

  /** returns the place holding points of this RoomObject, or null if undefined; base version returns null */
  public Vector getPoints()
  {
    return null;
  }
  /** returns the i-th place holding point of this room object object */
  public Vector2d getPoint(int p)
  {
    Vector2d point=null;
    Vector points;
    if ((points = getPoints()) != null)
      point=(Vector2d)points.elementAt(p);
    return point;
  }
  /** roomObject ro has been snapped onto this object; adjust roLocalizer at this object, and localizer at ro 
   * base version only adjusts movable point */
  public void snapped(RoomObject ro, int roLocalizer, int localizer)
  {
    Vector2d point = ro.getPoint(roLocalizer);
    Vector2d myPoint = getPoint(localizer);
    myPoint.set(point);
  }

  /** adds a visual representation to this object */
  public void addRepresentation(Representation r)
  {
    int size = 0;
    if (representations != null)
      size = representations.length;
    Representation[] newRepresentations = new Representation[size + 1];
    if (representations != null)
      System.arraycopy(representations, 0, newRepresentations, 0, size);
    newRepresentations[size] = r;
    representations = newRepresentations;
  }
  /** removes a visual representation from this object */
  public void removeRepresentation(Representation toRemove)
  {
    if (representations != null)
      for (int i = 0; i < representations.length; i++)
        if (representations[i] == toRemove)
          representations[i] = null;
  }
  /** returns a list of all representations assigned to this room object */
  public Vector getRepresentations()
  {
    Vector v = new Vector();
    if (representations != null)
      for (int i = 0; i < representations.length; i++)
        if (representations[i] != null)
          v.addElement(representations[i]);
    return v;
  }
  /** updates the position of all assigned representations */
  public void updateRepresentations()
  {
    if (representations != null)
      for (int i = 0; i < representations.length; i++)
        if (representations[i] != null && representations[i].isLive())
          room.updateRepresentation(representations[i]);
  }
  /** creates a copy of the representations of another RoomObject (used for redundant objects), thus generating new instances of each Object Representation */
  public void copyRepresentations(RoomObject o)
  {
    if (o.representations != null)
      for (int i = 0; i < o.representations.length; i++)
        if (o.representations[i]!=null && !(o.representations[i] instanceof PropertiesRepresentation))
        {
          try
          {
            Class[] argClass = new Class[]{getClass()};
            Constructor rConstructor = o.representations[i].getClass().getConstructor(argClass);
            addRepresentation( (Representation) rConstructor.newInstance(this) );
          } catch (Exception ex)
          {
            Log.d(ex);
          }
        }
  }
  /** returns the last assigned 2D representation of this room object */
  public Representation2D findRepresentation2D()
  {
    Representation2D r2 = null;
    if (representations != null)
      for (int i = 0; i < representations.length; i++)
        if (representations[i] instanceof Representation2D)
          r2 = (Representation2D) representations[i];
    return r2;
  }
  /** returns the last assigned 3D representation of this room object */
  public Representation3D findRepresentation3D()
  {
    Representation3D r3 = null;
    if (representations != null)
      for (int i = 0; i < representations.length; i++)
        if (representations[i] instanceof Representation3D)
          r3 = (Representation3D) representations[i];
    return r3;
  }

  /** creates visual representations (if necessary); base version does nothing */
  public void captureRepresentations(boolean representation)
  {
  }
  /** should be called when added to a room, base version does nothing */
  public void processAdd()
  {
  }
  /** should be called when removed from a room, base version does nothing */
  public void processRemoval()
  {
  }
/**************+ dimensioning lines **/
  /* Adds a dimensioning line to the list of lines connected to this room object */
  public final void addDimensioningLine(DimensioningLine line)
  {
    if (!dimensioningLines.contains(line))
      dimensioningLines.addElement(line);
  }
  /** removes a dimensioning line from the list of lines connected to this room object */
  public final void removeDimensioningLine(DimensioningLine line)
  {
    dimensioningLines.removeElement(line);
  }
  /** removes all connections to this object */
  public final void disconnectDimensioningLines()
  {
    DimensioningLine line;
    RoomObject roGoal1, roGoal2;
    for (int i=0; i<dimensioningLines.size(); i++)
    {
      line=(DimensioningLine)dimensioningLines.elementAt(i);
      roGoal1=line.getTarget(0);
      roGoal2=line.getTarget(1);
      if (roGoal1==roGoal2)
      {
        room.removeObject(line);
        i--;
      }
      else if (roGoal1 == this)
        line.disconnect(0);
      else if (roGoal2 == this)
        line.disconnect(1);
    }
  }
  /** returns the list of assigned dimensioning lines for this room object */
  public Vector getDimensioningLines()
  {
    return dimensioningLines;
  }
  /** updates the position of all assigned dimensioning lines */
  public void updateDimensioningLines()
  {
    for (Enumeration e = dimensioningLines.elements(); e.hasMoreElements(); )
    {
      DimensioningLine line = (DimensioningLine) e.nextElement();
      line.update();
    }
  }
/** notifies this object that the highlighted state (if selected) has changed */
  public void setHighlighted(boolean highlighted)
  {
    if (representations != null)
      for (int i = 0; i < representations.length; i++)
        if (representations[i] != null)
          representations[i].setHighlighted(highlighted);
  }
  /** sets the visibility of this object to the given value */
  public void setVisible(boolean isVisible)
  {
    if (representations != null)
      for (int i = 0; i < representations.length; i++)
        if (representations[i] != null)
          representations[i].setVisible(isVisible);
  }
  /** notifies this object that the selected state has changed */
  public void setSelected(boolean selected)
  {
    if (representations != null)
      for (int i = 0; i < representations.length; i++)
        if (representations[i] != null)
          representations[i].setSelected(selected);
  }
  public int getEnabled()
  {
    int enabled=0xffff;
    if (representations != null)
      for (int i = 0; i < representations.length; i++)
        if (representations[i] != null)
          enabled &= representations[i].getEnabled();
    return enabled;
  }
  /** set the enabled state of all assigned representations to the given value */
  public void setEnabled(int enabled)
  {
    if (representations != null)
      for (int i = 0; i < representations.length; i++)
        if (representations[i] != null)
          representations[i].setEnabled(enabled);
  }
  /** returns the room to which this object belongs to */
  public EroomViewer getRoom()
  {
    return room;
  }
  /** returns the parent of this object (e.g. wall in case of wall component), base version returns null */
  public RoomObject getParent()
  {
    return null;
  }

  public static void putParameter(Hashtable table, Parameter parameter)
  {
    table.put(parameter.name, parameter);
  }

  /** looks up the parameter named by the element, applies its layout hint and adds it (and any children) to the given group */
  private Parameter parseParameter(Element pElement, ParameterGroup parent, Hashtable parameterDefinitions)
  {
    Parameter parameter;
    ParameterGroup parameterGroup;
    String pLayoutHint;
    Enumeration children;
    String parameterId;
    parameterId = pElement.getAttribute("name");
    if ((parameter = (Parameter) parameterDefinitions.get(parameterId)) == null)
    {
      Log.log("Unknown Parameter: "+parameterId);
      return null;
    }
    if ( (pLayoutHint = pElement.getAttribute("layoutHint")) != null)
      parameter.setLayoutHint(pLayoutHint);
    if (parent != null)
      parent.add(parameter);
    if (parameter instanceof ParameterGroup)
    {
      parameterGroup = (ParameterGroup) parameter;
      parameterGroup.setExpanded(!pElement.getAttribute("expanded").equalsIgnoreCase("false"));
      parameterGroup.removeAll();
      for (children = pElement.getChildren().elements(); children.hasMoreElements(); )
        parseParameter((Element) children.nextElement(), parameterGroup, parameterDefinitions);
    }
    return parameter;
  }

  /**
   * reads parameter XML nodes from the application configuration file and creates associated parameter instances
   * @param parameterDefinitions conversion table from parameter names to parameter instances
   * @param startNode id of first parameter element child
   * @return list of Parameter
   */
  public final List loadParameters(Hashtable parameterDefinitions, String startNode)
  {
    final ArrayList al = new ArrayList();
    String sPath=getXMLTagName()+'.'+startNode;
    Element elStart;
    if ((elStart = ApplicationConfig.instance.getDocumentElement(sPath).getElementByPath(sPath)) != null)
    {
      for (Enumeration e=elStart.getChildren().elements(); e.hasMoreElements(); )
      {
        Parameter parameter;
        if ( (parameter = parseParameter( (Element) e.nextElement(), null, parameterDefinitions)) != null)
          al.add(parameter);
      }
    } else
      throw new RuntimeException("RoomObject: start element '"+startNode+"' for parameter of class "+getXMLTagName()+" not found in configuration file");
    return al;
  }

  public List getParameters()
  {
    return parameters;
  }

  /** adds any children to the XML element; base version does nothing */
  public void writeChildren(XMLWriter writer) throws IOException
  {
  }

  /** adds any attributes to the XML element; base version adds name and id */
  public void writeAttributes(XMLWriter writer) throws IOException
  {
    String name;
    if ((name = getName())!=null && name.length()>0)
      writer.writeAttribute("name", name);
    if (getID() != -1)
      writer.writeAttribute("id", Integer.toString(getID()));
  }
  /** writes the XML definition this object to a file.*/
  public void writeXML(XMLWriter writer) throws IOException
  {
    writer.writeText("\n", false);
    writer.startElement(getXMLTagName());
    writeAttributes(writer);
    writeChildren(writer);
    writer.endElement(getXMLTagName());
  }
  public boolean parseChildren(Object child, String childTagName)
  {
    return true;
  }
  public boolean parseAttributes(Hashtable attributes)
  {
    String value;
    if ((value = (String) attributes.get("name"))!=null)
      setName(value);
    value=(String)attributes.get("id");
    if (value != null)
      setID( Integer.valueOf(value));
    return true;
  }
  public boolean handleCharacterData(String data)
  {
    return true;
  }
  /** resolves references between objects; base version does nothing */
  public void resolveIDs()
  {

  }
}

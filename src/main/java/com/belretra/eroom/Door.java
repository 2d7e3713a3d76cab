package com.belretra.eroom;

import com.belretra.eroom.undoable.ReshapeWallComponentUndoableEdit;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.KeyValuePair;
import com.belretra.util.Log;
import com.belretra.xml.XMLWriter;

import esign.AffineTransform2D;
import esign.Vector4f;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/** A door in a wall.
  * <p><dl>
  *  <dt><b>XML Tag:</b></dt>
  *  <dd><code>Door</code></dd>
  *  <dt><b>Parameters:</b></dt>
  *  <dd>x, y, z<br>
  *      width<br>
  *      height<br>
  *      doorType: inner left, inner right, outer left, outer right<br>
  *      doorTexture: texture for the door</dd>
  *  <dt><br><b>Attributes:</b></dt>
  *  <dd><code>[WallComponent attributes]</code><br>
  *      <code>innerDoor="[true*|false]"</code> <b>This door is not an outer door but inner door.</b><br>
  *      <code>rightDoor="[true|false*]"</code> <b>This door is not at the left side of the opening.</b><br>
  *      <code>doorTexture="[file]"</code> <b>Specify the texture for the door.</b><br>
  *      <code>doorColor="[(int)color]"</code> <b>Specify the color for the door.</b><br>
  *      <code>frameTexture="[file]"</code> <b>Specify the texture for the frame.</b><br>
  *      <code>frameColor="[(int)color]"</code> <b>Specify the color for the frame.</b></dd>
  * </dl></p>
  */
public class Door extends WallComponent {
    /** Transformation of the door shape */
    public AffineTransform2D transform = new AffineTransform2D();

    /** Rotation of the door */
    public Vector4f rotation = new Vector4f(0,1,0,0);

    /** is an inner door */
    public boolean innerDoor = true;

    /** is a right door */
    public boolean rightDoor = false;

    /** List of key-value pairs for the different door types. */
    public Vector doorTypes = new Vector();

    private String doorTexture = null;
    private String frameTexture = null;
    private Color doorColor = Color.white;
    private Color frameColor = Color.white;
    private static Vector doorTextures = null; //Key-value pairs of doortexture

    /** Creates a door with the default size; the properties Door.width and
      * Door.height override it.
      */
    public Door() {
	this(1,2);
        String width;
        if ((width = ApplicationConfig.getProperty("Door.width")) != null) frontShape.width = Double.valueOf(width).doubleValue();
        String height;
        if ((height = ApplicationConfig.getProperty("Door.height")) != null) frontShape.height = Double.valueOf(height).doubleValue();

    }

    /** Creates a new door.
      * @param width the width of the door
      * @param height the height of the door
      */
    public Door(double width, double height) {
        // Define default parameters in parent class
	super(width, height, Color.green);
	frontShape.y = 0;

        String type;
        if ((type = ApplicationConfig.getProperty("Door.type")) != null) setType(Integer.valueOf(type).intValue());

	// initialize available types
	KeyValuePair v = new KeyValuePair("media/tuerblatt_re_unten_up.gif", localize("inner_left"));
	doorTypes.addElement(v);
	v = new KeyValuePair("media/tuerblatt_li_unten_up.gif", localize("inner_right"));
	doorTypes.addElement(v);
	v = new KeyValuePair("media/tuerblatt_li_oben_up.gif", localize("outer_right"));
	doorTypes.addElement(v);
	v = new KeyValuePair("media/tuerblatt_re_oben_up.gif", localize("outer_left"));
	doorTypes.addElement(v);

        if (doorTextures == null) {
	   doorTextures = new Vector();
	   addFilesFromDirectory(doorTextures, "media/door", null);
        }

        // initialize standard values
	if (doorTexture == null && doorTextures.size() > 0) {
	   doorTexture = ((KeyValuePair)doorTextures.get(0)).key.toString();
	}
	if (frameTexture == null && doorTextures.size() > 0) {
	   frameTexture = ((KeyValuePair)doorTextures.get(0)).key.toString();
	}

        ParameterGroup propertiesGroup;
        propertiesGroup = new ParameterGroup("ParameterGroup");
	propertiesGroup.setPrefix("Door.param.");
	propertiesGroup.setControllType(2);
	parameters.add(propertiesGroup);
	propertiesGroup.add(new Parameter("PositionX"));
	propertiesGroup.add(new Parameter("Width",ReshapeWallComponentUndoableEdit.class));
	propertiesGroup.add(new Parameter("Height",ReshapeWallComponentUndoableEdit.class));
	propertiesGroup.add(new Parameter("DoorTypes"));

	propertiesGroup = new ParameterGroup("LookGroup",1);
	propertiesGroup.setPrefix("Door.param.");
	propertiesGroup.setControllType(1);
	parameters.add(propertiesGroup);
	propertiesGroup.add(new Parameter("DoorTextures"));
    }

    /** Get the name by which this object should be described in the XML.
      * @return &quot;Door&quot;
      */
    public String getXMLTagName() {
        return "Door";
    }

    /** Overriden to update the door when it is added.
      */
    public void processAdd() {
        update();
    }

    /** Move the door.
      * @param dx x displacement
      * @param dy y displacement
      */
    public void move(double dx, double dy) {
        super.move(dx, dy);
        updateTransform();
    }

    public void resize(double dWidth, double dHeight) {
        super.resize(dWidth, dHeight);
	updateTransform();
	updateRepresentations();
    }

    public boolean includeNicheInFloor(int niche) {
	if (nicheDepths[niche] == 0) return false;
	else return true;
    }

    /** Calculate the outline of the door and its swinging leaf in wall coordinates.
      * @return the x and y coordinates of the polygon, or null when the door has no wall
      */
    public double[][] getDoorPolygon() {
	if (wall == null) return null;

	double wallDepth2 = wall.getDepthInternal()/2;

	// Calculate angle of door; starts at the side of the frame
	double angle = 0.7;
	double dynamicLength = (double)frontShape.width*(1.0-angle);
	double dynamicLength2 = dynamicLength-0.04;

	double doorLength = (double)frontShape.width*angle + wallDepth2;

	// Create representation
	double[][] p = new double[][]{
		    // x
		    {0,			0,		frontShape.width,	frontShape.width,	dynamicLength,		dynamicLength2,			frontShape.width-0.04},
		    // y
		    {wallDepth2,		-wallDepth2,	-wallDepth2,	wallDepth2,	doorLength, 	doorLength-0.04, 	wallDepth2}
		};

	// Put on top of the correct side of the wall
	transform.transformPoints(p,0,p,0,p[0].length);

	double y = 0;
	double is = wall.isClosedGroup();
	if (is < 0) y = -wallDepth2;
	else if (is > 0) y = wallDepth2;
	for (int i=0;i<p[0].length;i++) {
	    p[0][i] += (double)frontShape.x;
	    p[1][i] += y;
	}
	return p;
    }

    /** Is this an inner door? */
    public boolean isInner() {
	return innerDoor;
    }

    /** Is the door at the right side of the frame? */
    public boolean isRight() {
	return rightDoor;
    }

    public Vector4f getRotation() {
	return rotation;
    }

    public AffineTransform2D getTransform() {
	return transform;
    }

    /** Create a rotation and transformation according to the current type of the door.
      */
    public void updateTransform() {
	if (rotation.alpha == 0) {
	    transform.setToRotation(0);
	    // not mirrored, not rotated, put on top of the correct side of the wall
	    if (rightDoor == false) return;
	    // mirror orientation of door to the right
	    transform.concatenate(AffineTransform2D.getScaleInstance(-1,1));
	}
	else {
	    transform.setToRotation(Math.PI);
	    // mirror orientation of door
	    if (rightDoor) {
		transform.concatenate(AffineTransform2D.getScaleInstance(-1,1));
		return;
	    }
	}
	// shift by the width to the right to compensate for the flipping
	transform.concatenate(AffineTransform2D.getTranslateInstance(frontShape.width,0));
    }

    /** Update size and representation of the door
      */
    public void update() {
	double is = wall.isClosedGroup();
	int side = 0;
	if (innerDoor) {
	    if (is <= 0) side = 1;
	    else side = 0;
	}
	else {
	    if (is > 0) side = 1;
	    else side = 0;
	}
	setToSide(side);
	updateTransform();
	// update wall
	wall.updateGeometry(false, false, null);

	updateRepresentations();
    }

    /** Set the type of this door. Available door types:<br>
      * <ul>
      *  <li>0: <i>inner left</i></li>
      *  <li>1: <i>inner right</i></li>
      *  <li>2: <i>outer left</i></li>
      *  <li>3: <i>outer right</i></li>
      * </ul><p>
      * Other values are ignored.<p>
      * @param type_ the type of the door
      */
    public final void setType(int type_) {
	switch(type_) {
	    case 0:
		innerDoor = true;
		rightDoor = false;
		break;
	    case 1:
		innerDoor = true;
		rightDoor = true;
		break;
	    case 2:
		innerDoor = false;
		rightDoor = false;
		break;
	    case 3:
		innerDoor = false;
		rightDoor = true;
		break;
	    default:
		return;
	}
    }

    /** Set the rotation and the niche depths depending on the side of the wall
      * the door opens to (0 or 1).
      */
    public void setToSide(int side) {
	if (side == 0) {
	    rotation.alpha = (float)Math.PI;
	    nicheDepths[0] = wall.getDepthInternal()*0.75;
	    nicheDepths[1] = 0.001;
	}
	else {
	    rotation.alpha = 0;
	    nicheDepths[0] = 0.001;
	    nicheDepths[1] = wall.getDepthInternal()*0.75;
	}
    }


    /** Create a list of KeyValuePairs from the files in a directory.
      * @param list vector to add the KeyValuePairs to
      * @param filename directory to read
      * @param type type for the KeyValuePairs
      */
    private static void addFilesFromDirectory(List list, String filename, String type) {
        String [] fileList;
	if ((fileList = new File(filename).list()) != null) {
	   for (int i=0;i<fileList.length; ++i) list.add(new KeyValuePair(filename+"/"+fileList[i], type));
	}
    }

    public String getDoorTexture() {
	return doorTexture;
    }

    /** Set the doors texture file; the frame gets the same texture.
      * @param doorTexture the file to load
      */
    public void setDoorTexture(String doorTexture) {
        this.doorTexture = doorTexture;
	frameTexture = doorTexture;
	updateRepresentations();
    }

    public String getFrameTexture() {
	return frameTexture;
    }

    /** Set the frames texture file
      * @param frameTexture the file to load
      */
    public void setFrameTexture(String frameTexture) {
        this.frameTexture = frameTexture;
	updateRepresentations();
    }

    /** Set the door type to inner/outer door
      * @param innerDoor true for inner door; false for outer door
      */
    public void setInnerInternal(boolean innerDoor) {
	this.innerDoor = innerDoor;
    }

    /** set the door type to right/left door
      * @param rightDoor left or right door
      */
    public void setRightInternal(boolean rightDoor) {
        this.rightDoor = rightDoor;
    }

    /** Write the attributes of this Door to the XML.
      * @param w XMLWriter which must be used to write the XML.
      * @see WallComponent#writeAttributes
     */
    public void writeAttributes(XMLWriter w) throws IOException {
        super.writeAttributes(w);
	w.writeAttribute("innerDoor", (new Boolean(innerDoor)).toString());
	w.writeAttribute("rightDoor", (new Boolean(rightDoor)).toString());
	if (doorTexture != null && doorTexture.length() > 0) w.writeAttribute("doorTexture", doorTexture);
	if (doorColor != null) w.writeAttribute("doorColor", doorColor.getRGB()+"");
	if (frameTexture != null && frameTexture.length() > 0) w.writeAttribute("frameTexture", frameTexture);
	if (frameColor != null) w.writeAttribute("frameColor", frameColor.getRGB()+"");
    }

    /** Parse the attributes of this Door.
      * @see WallComponent#parseAttributes
      */
    public boolean parseAttributes(Hashtable attributes) {
        String a;
	if ((a = (String)attributes.get("innerDoor")) != null) innerDoor = Boolean.valueOf(a).booleanValue();
	if ((a = (String)attributes.get("rightDoor")) != null) rightDoor = Boolean.valueOf(a).booleanValue();
	if ((a = (String)attributes.get("doorTexture")) != null) {
	   File f =new File(a);
	   if (f.exists()) setDoorTexture(a);
	   else Log.log("Door: doorTexture file " + f + " cannot be opened, ignoring.");
	}
	if ((a = (String)attributes.get("doorColor")) != null) setDoorColor(new Color(new Integer(a).intValue()));
	if ((a = (String)attributes.get("frameTexture")) != null) {
	   File f =new File(a);
	   if (f.exists()) setFrameTexture(a);
	   else Log.log("Door: frameTexture file " + f + " cannot be opened, ignoring.");
	}
	if ((a = (String)attributes.get("frameColor")) != null) setFrameColor(new Color(new Integer(a).intValue()));
	return super.parseAttributes(attributes);
    }

    public Vector getDoorTypes() {return doorTypes;}

    public int getDoorTypesChoice() {
        int doortype=0;
	if (innerDoor) if (rightDoor) doortype=1;
		       else doortype=0;
	else if (rightDoor) doortype=3;
	     else doortype=2;
	return doortype;
    }

    public void setDoorTypesChoice(int newDoorType) {
	setType(newDoorType);
	update();
    }

    public Vector getDoorTextures() {return doorTextures;}

    public int getDoorTexturesChoice() {
        int choice =-1;
	int count = doorTextures.size();
	for (int i=0;i<count;++i) {
	    KeyValuePair kv = (KeyValuePair)doorTextures.elementAt(i);
	    if (kv.key.equals(doorTexture)) {choice=i;break;}
	}
	return choice;
    }

    public void setDoorTexturesChoice(int newChoice) {
	KeyValuePair kv = (KeyValuePair)doorTextures.elementAt(newChoice);
	setDoorTexture((String)kv.key);
    }

    public Vector getFrameTextures() {return doorTextures;}

    public int getFrameTexturesChoice() {
        int choice =-1;
	int count = doorTextures.size();
	for (int i=0;i<count;++i) {
	    KeyValuePair kv = (KeyValuePair)doorTextures.elementAt(i);
	    if (kv.key.equals(frameTexture)) {choice=i;break;}
	}
	return choice;
    }

    public void setFrameTexturesChoice(int newChoice) {
	KeyValuePair kv = (KeyValuePair)doorTextures.elementAt(newChoice);
	setFrameTexture((String)kv.key);
    }

    public Color getDoorColor() { return doorColor;}

    public void setDoorColor(Color newColor) {
	doorColor = newColor;
	updateRepresentations();
    }

    public Color getFrameColor() { return frameColor;}

    public void setFrameColor(Color newColor) {
	this.frameColor = newColor;
	updateRepresentations();
    }
}

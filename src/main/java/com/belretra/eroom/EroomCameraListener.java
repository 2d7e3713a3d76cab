package com.belretra.eroom;

import com.belretra.eroom.representation.Representation3D;
import com.belretra.util.ApplicationConfig;
import com.belretra.x3d.CameraAdapter;

import esign.CameraController;
import esign.CameraEvent;
import esign.Scene2;
import esign.Vector2d;
import esign.Vector3f2;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/** A CameraListener class for keeping walls out of the way of the camera.
  */
public class EroomCameraListener extends CameraAdapter {
    /** Linked EroomViewer */
    public Scene2 viewer;

    /** Max horizontal angle for hiding walls.
      */
    public double maxHorizontalAngle = Math.PI*0.375;

    /** Maximum vertical angle for hiding walls pointed upwards. */
    public double maxVerticalAngleUp = Math.PI*0.0625;
    /** Maximum vertical angle for hiding walls pointed downwards. */
    public double maxVerticalAngleDown = Math.PI*0.25;

    /** Create a CameraListener for eroom and link it to a viewer, which normally will
      * be the eroom itself.
      */
    public EroomCameraListener(Scene2 viewer) {
        this.viewer = viewer;
        String p;
	if ((p = ApplicationConfig.getProperty("EroomCameraListener.maxHorizontalAngleForHiding")) != null) maxHorizontalAngle = new Double(p).doubleValue();
	if ((p = ApplicationConfig.getProperty("EroomCameraListener.maxVerticalAngleUp")) != null) maxVerticalAngleUp = new Double(p).doubleValue();
	if ((p = ApplicationConfig.getProperty("EroomCameraListener.maxVerticalAngleDown")) != null) maxVerticalAngleDown = new Double(p).doubleValue();
    }

    // CameraListener methods overrides
    public void cameraPlaced(CameraEvent event) {
        updateWallVisibility(event);
    }

    public void setCamera(CameraController cameraController) {
    }

    /** Shows or hides the walls depending on the viewing direction of the camera.
      */
    private void updateWallVisibility(CameraEvent e) {
        Vector camPos = new Vector();
	Vector walls = new Vector();

	// When looking too far up or down, the walls shouldn't be hidden.
        Vector3f2 v = (e.target.subtract(e.position));
	Vector3f2 n = v.normalize();
	boolean holdPos;
	holdPos = ((n.y < -Math.sin(maxVerticalAngleDown)) || (n.y > Math.sin(maxVerticalAngleUp)));


	// Check visibility of walls
	n.y = 0;
	Vector points = new Vector();
	// Collect the first point of every wall to determine the orientation of the outline
	Iterator e2 = ((EroomViewer)viewer).getObjects().iterator();
	for (;e2.hasNext();) {
	   Object o = e2.next();
	   if (o instanceof Wall) {
	      points.add(((Wall)o).getPoint(0));
	   }
	}
	double[][] p = new double[points.size()][2];
	for (int i=0;i<points.size();i++) {
	    p[i][0] = ((Vector2d)points.elementAt(i)).x;
	    p[i][1] = ((Vector2d)points.elementAt(i)).y;
	}
	boolean clockwise = isClockwise(p);
        e2 = ((EroomViewer)viewer).getObjects().iterator();
	for (;e2.hasNext();) {
	   Object o = e2.next();
	   if (o instanceof Wall) {
		Wall w = (Wall)o;
		Vector2d p1 = w.getPoint(0);
		Vector2d p2 = w.getPoint(1);

		// wall direction along the orientation of the outline
		Vector3f2 wv;
		if (clockwise) wv = new Vector3f2((float)(p2.x - p1.x), 0, (float)(p2.y - p1.y));
		else wv = new Vector3f2((float)(p1.x - p2.x), 0, (float)(p1.y - p2.y));
		Vector3f2 cvn = Vector3f2.cross(n, wv);
		float r = Vector3f2.angle(n, wv);

		// Hide wall when looking away from it with a certain angle
		double v1 = Math.PI/2 - maxHorizontalAngle;
		double v2 = Math.PI/2 + maxHorizontalAngle;
		boolean visible = !((r > v1) && (r < v2) && (cvn.y < 0) && (holdPos == false));

		camPos.add(new Boolean(visible));
		walls.add(w);
	   }
	}

	int count = walls.size();
	for (int i=0;i<count;i++) {
	   Wall w = (Wall)walls.elementAt(i);
	   Boolean shown = (Boolean)camPos.elementAt(i);
	   Boolean b1 = (Boolean)camPos.elementAt((i+1)%count);
	   Boolean b2 = (Boolean)camPos.elementAt((i-1+count)%count);
	   // Hide when both neighbouring walls are hidden
	   if ((!b2) && (!b1)) shown = false;
	   setWallVisibility(w, shown);
	}

    }

    public static void setWallVisibility(Wall w, boolean visible) {
	Vector r = w.getRepresentations();
	Enumeration e = r.elements();
	while(e.hasMoreElements()) {
	    Object o = e.nextElement();
	    if (o instanceof Representation3D) ((Representation3D)o).setVisible(visible);
	}
    }

    /** Detect if a polygon is clockwise by summing the cross products of its consecutive
      * vertices. A negative sum means that the polygon is clockwise.
      * @param polygon array of vectors which encode a polygon
      * @return true when clockwise.
      */
    public static boolean isClockwise(double[][] polygon) {
        int num = polygon.length;
	double v = 0;
	for (int i=0;i<num;i++) {
	   v += polygon[i][0]*polygon[(i+1)%num][1] - polygon[i][1]*polygon[(i+1)%num][0];
	}
	if (v < 0) return true;
	else return false;
    }
}

/*
 * Handles mouse clicks on the browser's 3D canvas: it picks the closest geometry under the cursor
 * and tells the browser about each VRML97 TouchSensor attached to the hit shape or to an enclosing
 * group. The constructor builds the wakeup condition. initialize creates the pick canvas from the
 * browser's viewer panel and arms the first wakeup. processStimulus passes each AWT event to
 * processEvent and then re-arms. Sensors are found in a node's user data when that data is a
 * Vector.
 */
package com.belretra.x3d.java3d;

import com.sun.j3d.loaders.vrml97.impl.TouchSensor;
import com.sun.j3d.utils.picking.PickCanvas;
import com.sun.j3d.utils.picking.PickResult;
import com.sun.j3d.utils.picking.PickTool;

import java.awt.AWTEvent;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.media.j3d.Behavior;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Group;
import javax.media.j3d.Node;
import javax.media.j3d.SceneGraphPath;
import javax.media.j3d.Transform3D;
import javax.media.j3d.WakeupCondition;
import javax.media.j3d.WakeupCriterion;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.media.j3d.WakeupOr;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class MouseInputBehavior extends Behavior {

    /**
     * Supplies the canvas and locale used in initialize and receives notifyTouch calls, so it must
     * be set before the behavior goes live.
     */
    public Java3DBrowser browser = null;
    public WakeupCondition wakeupCondition;

    /**
     * Last cursor position from a press, move or click; with the current wakeup condition only the
     * click case ever runs.
     */
    public Point mousePoint;
    public PickCanvas pickCanvas;

    public MouseInputBehavior(Java3DBrowser browser) {
        new Transform3D();
        new Matrix4d();
        new Transform3D();
        new Matrix4d();
        new Transform3D();
        new Transform3D();
        new Transform3D();
        new Transform3D();
        new Vector3d();
        new Vector3d();
        new Point3d();
        new Point3d();
        new Vector3d();
        new Point3d();
        new Point3d();
        new Point3d();
        new Vector(5, 5);
        new Vector3d();
        new Vector3d();
        this.browser = browser;

        // The behavior is scheduled only while this sphere, of radius 1000 around the origin,
        // intersects the view's activation volume.
        setSchedulingBounds(new BoundingSphere(new Point3d(), 1000.0));

        WakeupOnAWTEvent moved = new WakeupOnAWTEvent(MouseEvent.MOUSE_MOVED);
        WakeupOnAWTEvent dragged = new WakeupOnAWTEvent(MouseEvent.MOUSE_DRAGGED);
        WakeupOnAWTEvent pressed = new WakeupOnAWTEvent(MouseEvent.MOUSE_PRESSED);
        WakeupOnAWTEvent released = new WakeupOnAWTEvent(MouseEvent.MOUSE_RELEASED);
        WakeupOnAWTEvent clicked = new WakeupOnAWTEvent(MouseEvent.MOUSE_CLICKED);
        WakeupOnAWTEvent KeyPress = new WakeupOnAWTEvent(KeyEvent.KEY_PRESSED);
        WakeupOnAWTEvent KeyRelease = new WakeupOnAWTEvent(KeyEvent.KEY_RELEASED);

        // only mouse clicks wake this behavior up
        WakeupCriterion[] events = new WakeupCriterion[1];
        events[0] = clicked;

        // A WakeupOr over a one-element array fires on that single criterion alone.
        wakeupCondition = new WakeupOr(events);
    }

    @Override
    public void initialize() {
        // Runs once the behavior is live, so the viewer panel's canvas and locale must exist by
        // then; GEOMETRY mode with zero tolerance picks against the actual triangles along the ray
        // through the pixel.
        pickCanvas = new PickCanvas(browser.viewerPanel.canvas, browser.viewerPanel.locale);
        pickCanvas.setMode(PickTool.GEOMETRY);
        pickCanvas.setTolerance(0);

        // Without this first wakeupOn, processStimulus would never be called.
        wakeupOn(wakeupCondition);
    }

    public void processStimulus(Enumeration criteria) {
        while (criteria.hasMoreElements()) {
            WakeupCriterion wakeup = (WakeupCriterion) criteria.nextElement();

            if (wakeup instanceof WakeupOnAWTEvent) {
                AWTEvent events[] = ((WakeupOnAWTEvent) wakeup).getAWTEvent();
                for (int i = 0; i < events.length; i++) {
                    processEvent(events[i]);
                }
            }
        }

        // Java3D wakeups fire once, so re-arming after every batch keeps the behavior listening;
        // without it only the first click would be handled.
        wakeupOn(wakeupCondition);
    }

    /**
     * Dispatches on the runtime event type; other AWT events are ignored.
     */
    public final void processEvent(AWTEvent evt) {
        if (evt instanceof MouseEvent) {
            processMouseEvent((MouseEvent) evt);
        } else if (evt instanceof KeyEvent) {
            processKeyEvent((KeyEvent) evt);
        }
    }

    public final void processMouseEvent(MouseEvent evt) {
        int id = evt.getID();
        evt.getModifiers();
        switch (id) {
            case MouseEvent.MOUSE_PRESSED:
                mousePoint = evt.getPoint();
                break;
            case MouseEvent.MOUSE_DRAGGED:
                break;
            case MouseEvent.MOUSE_RELEASED:
                break;
            case MouseEvent.MOUSE_MOVED:
                mousePoint = evt.getPoint();
                break;
            case MouseEvent.MOUSE_CLICKED:
                mousePoint = evt.getPoint();
                mouseClicked(evt);
                break;
        }
    }

    // key events are not handled
    private void processKeyEvent(KeyEvent evt) {
        evt.getID();
        evt.getID();
    }

    public final synchronized void mouseClicked(MouseEvent evt) {
        // Aims the pick ray through the click's canvas coordinates.
        pickCanvas.setShapeLocation(evt);
        // only get the closest
        PickResult pr = pickCanvas.pickClosest();
        // A click on empty background ends here, with no notification.
        if (pr==null) return;
        // check for buttons
        if ((evt.getModifiers() & InputEvent.BUTTON1_MASK) == 0) return;
        // else button-1
        SceneGraphPath sgp = pr.getSceneGraphPath();
        // The picked leaf, usually the Shape3D that was hit.
        Node hitLeaf = pr.getObject();

        // ----- add VRML97 touching ----------------------------
        boolean hit = false;
        // The leaf is checked first; if it carries sensors, the group walk below is skipped.
        hit = activateTouchSensors(hitLeaf);

        // walk up (towards root) to top group
        for (int i = sgp.nodeCount() - 1; i >= 0 && !hit; i--) {
            Node node = sgp.getNode(i);
            if (node instanceof Group) {
                hit = activateTouchSensors(node);
            }
        }
    }

    /**
     * Notifies the browser of every TouchSensor in the node's user-data Vector, in Vector order,
     * skipping other element types; returns true if at least one was notified, and false when the
     * user data is null or not a Vector.
     */
    public final boolean activateTouchSensors(Node node) {
        boolean ret = false;
        Object userData = node.getUserData();
        if (userData != null && (userData instanceof java.util.Vector)) {
            Vector sensors = (Vector) userData;
            for (Enumeration enu = sensors.elements(); enu.hasMoreElements();) {
                Object s = enu.nextElement();
                if (s instanceof TouchSensor) {
                    browser.notifyTouch((TouchSensor) s);
                    ret = true;
                }
            }
        }
        return ret;
    }
}

/*
 * Draws an expansion joint on the 2D canvas as a grey polygon inside a group node that carries the
 * joint's transform. While the joint is active, it also shows an editing overlay: a red outline of
 * the joint's polygon and two circular handles at the joint's points 0 and 1. setActive builds or
 * tears down that overlay, adds or removes this object as a canvas scale listener, and then calls
 * update, which refreshes both the model shape and the overlay from the joint. Dragging a handle
 * moves the matching joint point with snapping. processActivePart then turns a changed point into
 * an undoable move action.
 */
package com.belretra.eroom.representation;

import com.belretra.eroom.ExpansionJoint;
import com.belretra.eroom.undoable.MoveExpansionJointPointAction;
import com.belretra.util.Log;

import esign.EllipseElement;
import esign.GroupNode;
import esign.NamedElement;
import esign.PolygonElement;
import esign.SvgGraphicElement;
import esign.Vector2d;

import java.awt.Color;
import java.awt.event.MouseEvent;

/**
 * Expansion joint element representation in 2D space.
 *
 */
public class ExpansionJoint2D extends Representation2D {
	/**
	 * Indexed like the joint's points 0 and 1. The handles stay null until addHandle runs, so
	 * update and applyScale rely on setActive(true) having created them first.
	 */
	public EllipseElement[] handles = new EllipseElement[2];
    /**
     * Snapshot of both joint points, taken when processActivePart is called with onAccept true,
     * and used as the old coordinates of the move action.
     */
    public Vector2d[] savedPoints = {
        new Vector2d(), new Vector2d() };
    public ExpansionJoint joint;

    public ExpansionJoint2D(ExpansionJoint joint) {
        super(joint);
        this.joint = joint;
        layerIndex = 3;
    }

    @Override
    public void update() {
        // The node is created lazily on the first update, with the model polygon as its child 0,
        // which the cast below depends on.
        if (node == null) {
            node = new GroupNode(null, canvas.getDocument());
            node.userData = this;
            attachNode();

            // Add items for model representation
            PolygonElement shape = new PolygonElement(null, canvas.getDocument());
            shape.setStrokeWidth(0.02);
            shape.setStrokeColor(Color.black);
            shape.setFillColor(Color.lightGray);
            node.appendChild(shape);
       }

       PolygonElement shape = (PolygonElement)node.getChild(0);
       // The model shape takes the local polygon under the node's transform, while the overlay at
       // the end of this method takes getPolygon() and the handles take getPoint() directly.
       node.setTransform(joint.getTransform());
       shape.setPolygon(joint.getLocalPolygon());

       // Update active part
        if (activeParts.size() > 0) {
            applyScale(canvas.getScale());

            // Handles
            Vector2d handlePos = joint.getPoint(0);
            handles[0].setCenterX(handlePos.x);
            handles[0].setCenterY(handlePos.y);

            handlePos = joint.getPoint(1);
            handles[1].setCenterX(handlePos.x);
            handles[1].setCenterY(handlePos.y);
            
            // Shape
            shape = (PolygonElement)wallShape;
            shape.setPolygon(joint.getPolygon());
        }

        canvas.getDocument().dirty = true;
        canvas.getGraphicsManager().getContainer().repaint();
    }

    public final void addPolygon(NamedElement root) {
        // Items for background and drag
        PolygonElement shape = new PolygonElement(null, canvas.getDocument());
        shape.setPolygon(joint.getPolygon());
        shape.setStrokeColor(Color.red);
        shape.setFillColor(Color.black);
        wallShape = shape;

        // The outline is always stored in wallShape and tracked in activeParts, so update keeps
        // refreshing it even when it is not attached to the document.
        if (isGeometryControllsEnabled()) {
            root.appendChild(wallShape);
        }
        activeParts.addElement(wallShape);
    }

    public final void addHandle(NamedElement root, int handleIndex) {
        handles[handleIndex] = new EllipseElement(null, canvas.getDocument());
        handles[handleIndex].setStrokeColor(Color.black);
        handles[handleIndex].setFillColor(Color.white);
        if (isGeometryControllsEnabled()) {
            root.appendChild(handles[handleIndex]);
        }
        activeParts.addElement(handles[handleIndex]);
    }

    @Override
    public final void setActive(boolean isActive) {
        // The polygon and both handles must exist before update runs at the end, because update
        // and applyScale touch all three.
        if (isActive) {
            // Need to add geometry controls
            addPolygon(docSource);
            addHandle(docSource, 0);
            addHandle(docSource, 1);
            if (isGeometryControllsEnabled()) {
                activePart = wallShape;
            } else {
                activePart = null;
            }
            docSource.userData = this;
            canvas.addScaleListener(this);
        } else {
            // Need to remove geometry controls
            canvas.removeScaleListener(this);

            // Remove geometry controls
            docSource.removeChild(handles[0]);
            docSource.removeChild(handles[1]);
            docSource.removeChild(wallShape);

            docSource.userData = null;
            activeParts.removeAllElements();
        }

        update();
    }

    @Override
    public final void applyScale(double scale) {
        // Sizes are divided by the canvas scale to keep their on-screen size fixed: at scale 2 the
        // handle radius is 0.001 and its stroke 0.0001, always a tenth of the radius.
        double scaleLevel = 0.002 / scale;
        double scaleLevel2 = 0.0002 / scale;

        handles[0].setRadiusX(scaleLevel);
        handles[0].setRadiusY(scaleLevel);   
        handles[0].setStrokeWidth(scaleLevel2); 

        handles[1].setRadiusX(scaleLevel);
        handles[1].setRadiusY(scaleLevel);  
        handles[1].setStrokeWidth(scaleLevel2); 

        // Stroke width of traces
        SvgGraphicElement graphicTrace = (SvgGraphicElement)wallShape;
        graphicTrace.setStrokeWidth(0.002 / scale);
    }
    
    @Override
    public void processActivePart(NamedElement target, boolean onAccept, double xp, double yp) {
        if (onAccept) {
            savedPoints[0].set(joint.getPoint(0));
            savedPoints[1].set(joint.getPoint(1));
        } else {
            // Only a handle as the active part leads to a move action; an active wallShape leaves
            // handleIndex at -1.
            int handleIndex = -1;
            if (activePart == handles[0]) {
                handleIndex = 0;
            } else if (activePart == handles[1]) {
                handleIndex = 1;
            }

            if (handleIndex != -1) {
                Vector2d position = joint.getPoint(handleIndex);
				Vector2d savedPosition = savedPoints[handleIndex];
                // An unchanged point creates no action, so a click without movement leaves no undo
                // entry.
                if (!savedPosition.equals(position)) {
	                // The new position is passed before the saved one.
	                MoveExpansionJointPointAction action = new MoveExpansionJointPointAction(joint, handleIndex,
	                        position.x, position.y, savedPosition.x, savedPosition.y);
	                try {
	                    action.execute(true);
	                } catch (Exception e) {
	                    // The exception is logged rather than thrown, so the superclass call below
	                    // still runs.
	                    Log.exception(e);
	                }
                }
            }
        }

        super.processActivePart(target, onAccept, xp, yp);
    }

    @Override
    public void processDrag(MouseEvent event, double x, double y) {
        // Only the handles react to dragging; the outline polygon is not moved here.
        if (activePart == handles[0]) {
            joint.movePointSnap(0, x, y);
        } else if (activePart == handles[1]) {
            joint.movePointSnap(1, x, y);
        }
    }
}

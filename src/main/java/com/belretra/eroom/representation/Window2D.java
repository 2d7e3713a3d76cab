/*
 * Draws a window as a filled path on a 2D vector canvas and, while it is active, adds a red handle
 * and a small marker at its wall's first point. update builds the group node with its single path
 * child once, then refreshes the points from the window's top outline. When active parts exist,
 * update also rescales the overlays and copies the path's transform and outline into the handle.
 * setActive creates or removes the overlays and registers for scale changes. Dragging the handle
 * moves the window, and on release a MoveWallComponentAction is executed from the pressed position
 * to the final one.
 */
package com.belretra.eroom.representation;

import com.belretra.eroom.Window;
import com.belretra.eroom.undoable.MoveWallComponentAction;
import com.belretra.util.Log;

import esign.AffineTransform2D;
import esign.DoubleRectangle;
import esign.GroupNode;
import esign.NamedElement;
import esign.PathElement;
import esign.Vector2d;
import esign.RectElement;
import esign.SvgGraphicElement;

import java.awt.Color;
import java.awt.event.MouseEvent;

public class Window2D extends Representation2D {
	public Window window;
	public RectElement pointMarker;
	public Vector2d dragOrigin;

	public Window2D(Window window) {
		super(window);
		this.window = window;
	}

	@Override
	public void update() {
		PathElement shape;

		// The node is built only once, and later calls reuse it and its path child at index 0.
		if (node == null) {
			node = new GroupNode(null, canvas.getDocument());
			node.userData = this;
			attachNode();

			shape = new PathElement(null, canvas.getDocument());
			shape.setStrokeWidth(0);
			shape.setFillColor(new Color(20, 140, 200));
			node.appendChild(shape);
		}

		shape = (PathElement)node.getChild(0);
		shape.setPoints(window.getTopPoints(null));

		//update the representation in modify state
		if (activeParts.size() > 0) {
			// The overlays are rescaled before the geometry is copied, so stroke widths follow the
			// current zoom.
			applyScale(canvas.getScale());

			PathElement handle = (PathElement)wallShape;
			handle.setTransform(shape.buildTransform());
			handle.setPoints(shape.getOutline());
		}

		canvas.getDocument().dirty = true;
		canvas.getGraphicsManager().getContainer().repaint();
	}


	/**
	 * Adds a handle for moving the window
	 *
	 * @param elemCont NamedElement
	 */
	public final void addHandle(NamedElement elemCont) {
		PathElement handleElem = new PathElement(null, canvas.getDocument());

		PathElement pe = (PathElement)node.getChild(0);
		handleElem.setTransform(pe.buildTransform());
		handleElem.setPoints(pe.getOutline());

		handleElem.setStrokeColor(Color.red);
		handleElem.setFillColor(new Color(40, 160, 220));

		// The handle is shared state that update, applyScale and processDrag all read through
		// wallShape.
		wallShape = handleElem;

		// The handle is appended only when geometry controls are enabled, but it is always
		// recorded in activeParts.
		if (isGeometryControllsEnabled())
			elemCont.appendChild(wallShape);

		activeParts.addElement(wallShape);
	}
	
	/**
	 * Adds a marker at the wall's first point
	 *
	 * @param elemCont NamedElement
	 */
	public final void addPointMarker(NamedElement elemCont) {
		pointMarker = new RectElement(null, canvas.getDocument());
		Vector2d v = window.getWall().getPoint(0);
		pointMarker.setX(v.x);
		pointMarker.setY(v.y);
		// This is the initial size; applyScale later centers the marker on the point and resizes
		// it.
		pointMarker.setWidth(0.002);
		pointMarker.setHeight(0.002);

		pointMarker.setStrokeColor(Color.black);
		pointMarker.setFillColor(Color.white);

		if (isGeometryControllsEnabled())
			elemCont.appendChild(pointMarker);
	}

	@Override
	public final void setActive(boolean value) {
		if (value) {
			// Both overlays must exist before the update below, which calls applyScale while
			// activeParts is not empty.
			addPointMarker(docSource);
			addHandle(docSource);

			if (isGeometryControllsEnabled())
				activePart = wallShape;
			else
				activePart = null;

			docSource.userData = this;
			canvas.addScaleListener(this);

		} else {
			canvas.removeScaleListener(this);

			docSource.removeChild(pointMarker);
			docSource.removeChild(wallShape);
			docSource.userData = null;

			// Clearing activeParts makes update skip the handle refresh.
			activeParts.removeAllElements();
		}

		update(); //final update
	}

	@Override
	public final void applyScale(double scale) { //do not call to update() here
		// At scale 2 the marker is 0.001 wide and offset by 0.0005 each way, so it stays centered
		// on the point.
		double size = 0.002 / scale;
		double half = size / 2;

		Vector2d v = window.getWall().getPoint(0);
		pointMarker.setX(v.x-half);
		pointMarker.setY(v.y-half);
		pointMarker.setWidth(size);
		pointMarker.setHeight(size);
		pointMarker.setStrokeWidth(0.0002/scale);

		((SvgGraphicElement)wallShape).setStrokeWidth(0.002/scale);
	}

	@Override
	public void processActivePart(NamedElement element, boolean pressed,
																double x, double y) {
		super.processActivePart(element, pressed, x, y);

		DoubleRectangle r = window.getFrontShape();

		// A press records the front shape's origin, and a release without any change in position
		// creates no action.
		if (pressed) {
			dragOrigin = new Vector2d(r.x, r.y);
		} else if (dragOrigin != null && (r.x != dragOrigin.x || r.y != dragOrigin.y)) {
			MoveWallComponentAction action = new MoveWallComponentAction(window,
				r.x, r.y, dragOrigin.x, dragOrigin.y);

			try {
				// A failure is only logged, and dragOrigin is cleared either way.
				action.execute(true);
			} catch (Exception e) {
				Log.logException(e);
			}

			dragOrigin = null;
		}
	}


	@Override
	public void processDrag(MouseEvent event, double x, double y) {
		if (activePart == wallShape) {
			PathElement pe = (PathElement)node.getChild(0);
			AffineTransform2D trans = pe.buildTransform().inverse();
			// Row 0 holds the current and previous x values, and row 1 the y values, mapped into
			// the path's local frame.
			double p[][] = new double[][] { {x, dragX}, {y, dragY}};
			trans.transformPoints(p, 0, p, 0, 2);
			// Only the local x difference is used, so a previous local x of 1.0 and a current one
			// of 1.3 give move(0.3, 0).
			double dx = p[0][0] - p[0][1];

			window.move(dx, 0);
			// Storing the position makes each drag step relative to the last event rather than to
			// the press.
			dragX = x;
			dragY = y;
		}
	}

}

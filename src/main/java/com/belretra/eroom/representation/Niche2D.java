/*
 * Draws a niche on the 2D canvas as a filled polyline of its top points and lets the user slide it
 * along its wall. When active, it adds a red outline shape and a corner handle at the wall's first
 * point to docSource and scales both with the canvas. A press records the position of the niche's
 * front shape, and drags move the niche along the local x axis of the niche shape. The release
 * records a single undoable move from the recorded position to the final one.
 */
package com.belretra.eroom.representation;

import com.belretra.eroom.Niche;
import com.belretra.eroom.undoable.MoveWallComponentAction;
import com.belretra.util.Log;

import esign.AffineTransform2D;
import esign.DoubleRectangle;
import esign.GroupNode;
import esign.NamedElement;
import esign.PolylineShape;
import esign.RectElement;
import esign.SvgGraphicElement;
import esign.Vector2d;

import java.awt.Color;
import java.awt.event.MouseEvent;

public class Niche2D extends Representation2D {
	public Niche niche;
	public RectElement cornerHandle;
	public Vector2d dragStartPoint;
	
	public Niche2D(Niche niche) {
		super(niche);
		this.niche = niche;
	}
	
	@Override
	public void update() {
		// recreate node, if necessary
		if (node == null) {
			node = new GroupNode(null, canvas.getDocument());
			node.userData = this;
			attachNode();
			PolylineShape p = new PolylineShape(null, canvas.getDocument());
			p.setStrokeWidth(0);
			p.setFillColor(new Color(160,100,160));
			node.appendChild(p);
		}
		// update shape
		PolylineShape p = (PolylineShape) node.getChild(0);
		double points[][] = niche.getTopPoints(null);
		p.setPoints(points);

		// While active, the outline takes its transform from the niche shape, so it follows the
		// niche as it moves.
		if (activeParts.size() > 0) {
			double scale = canvas.getScale();
			applyScale(scale);
			PolylineShape wallShape = (PolylineShape) this.wallShape;
			wallShape.setTransform(p.buildTransform());
			wallShape.setTransform(p.buildTransform());
		}
		
		canvas.getDocument().dirty = true;
		canvas.getGraphicsManager().getContainer().repaint();
	}
	
	public final void addOutline(NamedElement parent) {
		// mark active
		PolylineShape wallShape = new PolylineShape(null,  canvas.getDocument());
		PolylineShape p = (PolylineShape) node.getChild(0);
		wallShape.setTransform(p.buildTransform());
		wallShape.setTransform(p.buildTransform());
		wallShape.setStrokeColor(Color.red);
		wallShape.setFillColor(new Color(180,120,180));
		this.wallShape = wallShape;
		if (isGeometryControllsEnabled())
			parent.appendChild(this.wallShape);
		activeParts.addElement(this.wallShape);
	}
	
	/**
	 * The handle marks the wall's first point; applyScale later centers it there and gives it a
	 * size that does not depend on the canvas scale.
	 */
	public final void addCornerHandle(NamedElement parent) {
		cornerHandle = new RectElement(null, canvas.getDocument());
		Vector2d cornerPoint = niche.getWall().getPoint(0);
		cornerHandle.setX(cornerPoint.x);
		cornerHandle.setY(cornerPoint.y);
		cornerHandle.setWidth(0.002);
		cornerHandle.setHeight(0.002);
		cornerHandle.setStrokeColor(Color.black);
		cornerHandle.setFillColor(Color.white);
		if (isGeometryControllsEnabled())
			parent.appendChild(cornerHandle);
	}

	@Override
	public final void setActive(boolean active) {
		if (active) {
			addCornerHandle(docSource);
			addOutline(docSource);
			if (isGeometryControllsEnabled())
				activePart = wallShape;
			else
				activePart = null;
			docSource.userData = this;
			canvas.addScaleListener(this);
		} else {
			canvas.removeScaleListener(this);
			docSource.removeChild(cornerHandle);
			docSource.removeChild(wallShape);
			docSource.userData = null;
			activeParts.removeAllElements();
		}
		update();
	}

	/**
	 * At scale 2, r is 0.001, so the handle spans 0.0005 on either side of the corner point with a
	 * stroke of 0.0001; the outline stroke is 0.001.
	 */
	@Override
	public final void applyScale(double scale) {
		double r = 0.002d / scale;
		Vector2d cornerPoint = niche.getWall().getPoint(0);
		cornerHandle.setX(cornerPoint.x - r/2);
		cornerHandle.setY(cornerPoint.y - r/2);
		cornerHandle.setWidth(r);
		cornerHandle.setHeight(r);
		cornerHandle.setStrokeWidth(0.0002 / scale);
		((SvgGraphicElement) wallShape).setStrokeWidth(0.002 / scale);
	}

	@Override
	public void processActivePart(NamedElement hitElement, boolean pressed, double documentX, double documentY) {
		super.processActivePart(hitElement, pressed, documentX, documentY);

		DoubleRectangle newNiche = niche.getFrontShape();
		// Only a release that follows a press and finds the front shape moved records a
		// MoveWallComponentAction from the new origin back to the old one; the start point is then
		// cleared.
		if (pressed) {
			dragStartPoint = new Vector2d(newNiche.x, newNiche.y);
		} else if (dragStartPoint != null
			&& (newNiche.x != dragStartPoint.x
				|| newNiche.y != dragStartPoint.y))
		{
			// apply undoable action
			MoveWallComponentAction action = new MoveWallComponentAction(niche,
				newNiche.x, newNiche.y,
				dragStartPoint.x, dragStartPoint.y);
			try {
				action.execute(true);
			} catch (Exception e) {
				Log.d(e);
			}
			dragStartPoint = null;
		}
	}

	@Override
	public void processDrag(MouseEvent e, double x, double y) {
		if (activePart == wallShape) {
			PolylineShape shape = (PolylineShape) node.getChild(0);
			// The current and previous mouse positions are both mapped into the shape's local
			// frame, and only the local x difference is applied, so the niche slides along a
			// single axis. Example: with an identity transform and the mouse moving from x 1.0 to
			// 1.3, the niche moves by 0.3.
			AffineTransform2D inverseTransform = shape.buildTransform().inverse();
			double points[][] = {{x, this.dragX},{y, this.dragY}};
			inverseTransform.transform(points, 0, points, 0, 2);
			double deltaX = points[0][0] - points[0][1];
			niche.move(deltaX, 0);
			this.dragX = x; this.dragY = y;
		}
	}
}

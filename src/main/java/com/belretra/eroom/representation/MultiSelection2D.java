/*
 * Draws a red, unfilled rectangle around a multi-selection's bounds on a 2D canvas. Activation
 * adds the outline under docSource and listens for scale changes, deactivation removes both, and
 * each then calls update, which copies the bounds into the rectangle and repaints.
 */
package com.belretra.eroom.representation;

import com.belretra.eroom.MultiSelection;

import esign.Bounds3D;
import esign.GroupNode;
import esign.NamedElement;
import esign.RectElement;

import java.awt.Color;
import java.awt.event.MouseEvent;

public class MultiSelection2D extends Representation2D {
	public MultiSelection selection;
	public RectElement boundsOutline;
	
	public MultiSelection2D(MultiSelection selection) {
		super(selection);
		this.selection = selection;
	}
	
	@Override
	public void update() {
		// recreate node, if necessary
		if (node == null) {
			node = new GroupNode(null, canvas.getDocument());
			node.userData = this;
			attachNode();
		}
		
		// activeParts is emptied on deactivation, so this skips the outline once it is detached.
		if (activeParts.size() > 0) {
			double scale = canvas.getScale();
			applyScale(scale);
			Bounds3D bounds = selection.getBounds();
			boundsOutline.setX(bounds.x);
			// The selection's z position and depth become the 2D y and height, giving a top-down
			// view.
			boundsOutline.setY(bounds.z);
			boundsOutline.setWidth(bounds.width);
			boundsOutline.setHeight(bounds.depth);
		}
		canvas.getDocument().dirty = true;
		canvas.getGraphicsManager().getContainer().repaint();
	}
	
	public final void addBoundsOutline(NamedElement parent) {
		RectElement boundsOutline = new RectElement(null, canvas.getDocument());
		boundsOutline.setStrokeColor(Color.red);
		boundsOutline.setStrokeWidth(0.0005);
		boundsOutline.setFillColor(null);
		this.boundsOutline = boundsOutline;
		parent.appendChild(boundsOutline);
		activeParts.addElement(boundsOutline);
	}

	@Override
	public final void setActive(boolean active) {
		if (active) {
			// Each activation creates a new rectangle.
			addBoundsOutline(docSource);
			activePart = boundsOutline;
			docSource.userData = this;
			canvas.addScaleListener(this);
		} else {
			canvas.removeScaleListener(this);
			docSource.removeChild(boundsOutline);
			docSource.userData = null;
			activeParts.removeAllElements();
		}
		update();
	}

	@Override
	public final void applyScale(double scale) {	
		// Keeps width times scale at 0.0005; at scale 2 the stroke is 0.00025.
		double strokeWidth = 0.0005 / scale;
		boundsOutline.setStrokeWidth(strokeWidth);
	}

	/**
	 * Dragging the outline does nothing.
	 */
	@Override
	public void processDrag(MouseEvent e, double x, double y) {}
}

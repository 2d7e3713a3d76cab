/*
 * Draws a floor as a borderless light grey polygon taken from the floor polygon. While the floor
 * is active, it adds an unfilled red outline of the same polygon as its editing overlay. setActive
 * adds or removes that outline and the scale listener, then calls update to redraw both shapes and
 * repaint. applyScale keeps the outline's stroke a fixed width on screen. processDrag does
 * nothing, so dragging never changes the floor.
 */
package com.belretra.eroom.representation;

import com.belretra.eroom.Floor;

import esign.GroupNode;
import esign.NamedElement;
import esign.PolygonElement;
import esign.SvgGraphicElement;

import java.awt.Color;
import java.awt.event.MouseEvent;

/**
 * Floor element representation in 2D space.
 *
 */
public class Floor2D extends Representation2D implements WallRepresentation {
    public Floor floor;

    public Floor2D(Floor floor) {
        super(floor);
        this.floor = floor;
    }

    @Override
    public void update() {
        // The node is created on the first update, and its child 0 is the model polygon read back
        // below.
        if (node == null) {
            node = new GroupNode(null, canvas.getDocument());
            node.userData = this;
            attachNode();

            // Add items for model representation
            PolygonElement shape = new PolygonElement(null, canvas.getDocument());
            // A zero stroke width leaves the model shape with no border.
            shape.setStrokeWidth(0.0);
            shape.setFillColor(new Color(235, 235, 235));
            node.appendChild(shape);
       }

       PolygonElement shape = (PolygonElement)node.getChild(0);
       shape.setPolygon(floor.getFloorPolygon());

       // Update active part
        if (activeParts.size() > 0) {
            applyScale(canvas.getScale());

            // Shape
            shape = (PolygonElement)wallShape;
            shape.setPolygon(floor.getFloorPolygon());
        }

        canvas.getDocument().dirty = true;
        canvas.getGraphicsManager().getContainer().repaint();
    }

    public final void addPolygon(NamedElement root) {
        // Items for background and drag
        PolygonElement shape = new PolygonElement(null, canvas.getDocument());
        shape.setPolygon(floor.getFloorPolygon());
        shape.setStrokeColor(Color.red);
        // Setting no fill color lets the grey model polygon underneath show through the red
        // outline.
        shape.setFillColor(null);
        wallShape = shape;

        // When geometry controls are disabled, the outline is tracked but never attached.
        if (isGeometryControllsEnabled()) {
            root.appendChild(wallShape);
        }
        activeParts.addElement(wallShape);
    }

    @Override
    public final void setActive(boolean isActive) {
        if (isActive) {
            // Need to add geometry controls
            addPolygon(docSource);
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
            docSource.removeChild(wallShape);
            docSource.userData = null;
            activeParts.removeAllElements();
        }

        update();
    }

    @Override
    public final void applyScale(double scale) {
        // Stroke width of traces
        SvgGraphicElement graphicTrace = (SvgGraphicElement)wallShape;
        // Example: at scale 4 the stroke is 0.002 / 4 = 0.0005.
        graphicTrace.setStrokeWidth(0.002 / scale);
    }
    
    @Override
    public void processDrag(MouseEvent event, double x, double y) {
    }
}

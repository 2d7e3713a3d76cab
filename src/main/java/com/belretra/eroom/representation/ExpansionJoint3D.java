/*
 * Draws an expansion joint as a flat black quad built in code. The quad is created and attached on
 * the first update. Every update scales the unit quad to the joint's width and depth, then takes
 * position and rotation straight from the joint.
 */
package com.belretra.eroom.representation;

import com.belretra.eroom.ExpansionJoint;

import esign.BoundaryHolder;
import esign.ColoredItem;
import esign.FloatArrayHolder;
import esign.FaceSetAccessor;
import esign.ShapeNode;
import esign.Vector3f2;
import esign.Vector4f;

import java.awt.Color;

/**
 * Expansion joint representation in 3D space.
 *
 */
public class ExpansionJoint3D extends Representation3D {
    public ExpansionJoint joint;
    /**
     * A unit quad in the XZ plane at y 0: x runs 0 to 1 and z runs -0.5 to 0.5, so scaling
     * stretches x from the joint origin and keeps z centred on it.
     */
    public static final float[] quadCoords = {
        0, 0, -0.5f,
        0, 0, 0.5f,
        1, 0, 0.5f,
        1, 0, -0.5f,
    };

    /**
     * One face through all four vertices in order.
     */
    public static final int[] quadIndices = {
        0, 1, 2, 3,
    };

    public ExpansionJoint3D(ExpansionJoint joint) {
        super(joint);
        this.joint = joint;
    }

    @Override
    public void update() {
        if (node == null) {
            node = browser.createTransform();
            node.addChild(createShape());
            attach();
        }

        // Scale 
        double scaleZ = joint.getWidthInternal(); 
        double scaleX = joint.getDepthInternal();
        // Width goes to x and depth to z: a width of 0.02 and a depth of 0.3 give a quad 0.02 long
        // in x, spanning z from -0.15 to 0.15.
        Vector3f2 scale = new Vector3f2((float)scaleZ, 1f, (float)scaleX);
        node.setScale(scale);

        // Position
        Vector3f2 position = joint.getTranslation();
        node.setTranslation(position);

        // Rotation
        Vector4f rotation = joint.getRotation();
        node.setRotation(rotation);
    }

    private ShapeNode createShape() {
        // Create shape, appearence, point set
        ShapeNode shape = browser.createShape();
        FaceSetAccessor geometry = browser.createIndexedFaceSet();
        shape.setGeometry(geometry);

        BoundaryHolder appearence = browser.createAppearance();
        shape.setAppearance(appearence);

        ColoredItem material = browser.createMaterial();
        // The joint is always filled black; update never changes its appearance.
        material.setFillColor(new Color(0, 0, 0));
        appearence.setMaterial(material);

        FloatArrayHolder points = browser.createCoordinate();
        points.setValues(quadCoords);
        geometry.setCoord(points);
        geometry.setCoordIndex(quadIndices);

        return shape;
    }
}

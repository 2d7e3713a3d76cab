/*
 * Builds and refreshes the 3D scene node for a door. On the first update it loads a bundled VRML
 * door model. It measures the model's frame bounding box and finds the hinge-side switch and the
 * door and frame appearance nodes. Every update then fits the model to the door's front rectangle
 * and wall depth and applies the door's rotation. It also flips the hinge switch when the door's
 * side changes and pushes door and frame textures and colours. The node, the model bounds and the
 * flipped flag persist between calls, so later updates only rescale and adjust.
 */
package com.belretra.eroom.representation;

import com.belretra.eroom.Door;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.Log;

import esign.BoundaryHolder;
import esign.ColoredItem;
import esign.DoubleRectangle;
import esign.ImageLink;
import esign.PointSource;
import esign.TransformNode2;
import esign.TypedNamed;
import esign.Util3D;
import esign.Vector3f2;

import java.awt.Color;

/**
 * Door representation in 3D space.
 *
 */
public class Door3D extends Representation3D {
    public Door door;
    public Vector3f2 modelMin = new Vector3f2();
    public Vector3f2 modelMax = new Vector3f2();
    public PointSource rightSwitch;
    public boolean flipped = false;
    public BoundaryHolder doorShape;
    public BoundaryHolder frameShape;

    public Door3D(Door door) {
        super(door);
        this.door = door;
    }

    @Override
    public void update() {
        if (node == null) {
            String url = ApplicationConfig.instance.getResource("/x3d/Door.wrl").toString();
            TypedNamed[] nodes = null;
            try {
                nodes = browser.loadNodes(url);
            } catch (Exception e) {
                Log.log(2L, "error loading " + url);
            }
            node = (TransformNode2)nodes[0];
            // Bounding box of the door frame model
            TransformNode2[] files = {(TransformNode2)node.getChild("DoorFrame")};
            // The frame's bounds are measured once, in model units, and every later scale and
            // translation is derived from them.
            Util3D.boundingBoxFromRoots(files, modelMin, modelMax);
            // The switch, door appearance and frame appearance are looked up by node name inside
            // the loaded model; a missing appearance leaves its field null, which the texture and
            // colour steps skip.
            rightSwitch = (PointSource)findNode(node, "isRight");
            doorShape = (BoundaryHolder)findNode(node, "DoorApp");
            frameShape = (BoundaryHolder)findNode(node, "DoorFrameApp");
            attach();
        }

        double depth = door.getWall().getDepthInternal();
        double[] zPosition = door.getWall().getDepthCoords();
        DoubleRectangle rect = door.getFrontShape();

        Vector3f2 modelSize = modelMax.subtract(modelMin);

        // Scale 
        Vector3f2 scale = new Vector3f2();
        scale.x = (float)rect.width / modelSize.x;
        scale.y = (float)rect.height / modelSize.y;
        scale.z = (float)depth / modelSize.z;
        node.setScale(scale);

        // Position
        Vector3f2 translation = new Vector3f2();
        // Shifts the model so its scaled minimum corner lands on the rectangle origin: with
        // modelMin.x -0.5, model width 1 and rect width 0.9, scale.x is 0.9 and translation.x is
        // rect.x + 0.45.
        translation.x = (float)rect.x - modelMin.x * scale.x;
        translation.y = (float)rect.y - modelMin.y * scale.y;
        // Depth is anchored at the wall's first depth coordinate, so the scaled model fills the
        // wall thickness from there.
        translation.z = (float)zPosition[0] - modelMin.z * scale.z;
        node.setTranslation(translation);

        // Rotation
        node.setRotation(door.getRotation());

        // Direction
        if (flipped != door.isRight()) {
            // The flag mirrors the switch's current choice, so the switch is only written when the
            // side actually changes; choice 1 is the right-hand variant.
            flipped = !flipped;
            rightSwitch.setWhichChoice(flipped ? 1 : 0);
        }

        String textureName;
        ImageLink texture;
        if (doorShape != null) {
            // Texture
            texture = doorShape.getTexture();
            if (texture != null) {
                textureName = door.getDoorTexture();
                // The URL is only reset when it differs, so an unchanged texture is not reassigned
                // on every update.
                if (textureName != null && !textureName.equals(texture.getUrl())) {
                    texture.setUrl(textureName);
                }
            }

            // Color
            ColoredItem color = doorShape.getMaterial();
            if (color != null) {
                Color c = door.getDoorColor();
                if (c != null && !c.equals(color.getFillColor())) {
                    color.setFillColor(c);
                }
            }
        }

        // The frame gets the same texture and colour treatment as the door leaf, using the door's
        // frame values.
        if (frameShape != null) {
            // Texture
            texture = frameShape.getTexture();
            if (texture != null) {
                textureName = door.getFrameTexture();
                if (textureName != null && !textureName.equals(texture.getUrl())) {
                    texture.setUrl(textureName);
                }
            }

            // Color
            ColoredItem color = frameShape.getMaterial();
            if (color != null) {
                Color c = door.getFrameColor();
                if (c != null && !c.equals(color.getFillColor())) {
                    color.setFillColor(c);
                }
            }
        }
    }
}

package com.belretra.x3d.java3d;

import com.sun.j3d.loaders.vrml97.impl.BaseNode;
import com.sun.j3d.loaders.vrml97.impl.SFNode;

import esign.BoundaryHolder;
import esign.ColoredItem;
import esign.ImageLink;

/**
 * Wraps a Java3D loader Appearance node.<br>
 * Material and ImageTexture are returned as wrappers.
 */
public class Appearance extends X3DNode implements BoundaryHolder {

    public Appearance(BaseNode ref, Java3DBrowser browser) {
        super(ref, browser);
    }

    /**
     * @return the material of this appearance
     */
    @Override
    public final ColoredItem getMaterial() {
        checkInitialized();

        // The material field must hold a loader Material, or the cast to the wrapper fails.
        Material material = (Material) X3DNode.createNode(
                ((SFNode) node.b("material")).e, browser);

        return material;

    }

    /**
     * @return the texture of this appearance
     */
    @Override
    public final ImageLink getTexture() {
        checkInitialized();

        ImageTexture texture = (ImageTexture)
            X3DNode.createNode(((SFNode) node.b("texture")).e, browser);

        return texture;
    }

    /**
     * Sets the material; null is ignored.
     * @param material
     */
    @Override
    public final void setMaterial(ColoredItem material) {
        checkInitialized();
        // Null leaves the current material in place, so this method cannot clear it; any other
        // argument must be an X3DNode wrapper.
        if (material != null) {
            X3DNode myMaterial = (X3DNode) material;
            ((SFNode) node.b("material")).c(myMaterial.node);
        }
    }

    /**
     * Sets the texture; null is ignored.
     * @param texture
     */
    @Override
    public final void setTexture(ImageLink texture) {
        checkInitialized();
        // As with setMaterial, null keeps the current texture and the argument must be an X3DNode
        // wrapper.
        if (texture != null) {
            X3DNode myTexture = (X3DNode) texture;
            ((SFNode) node.b("texture")).c(myTexture.node);
        }
    }

    /**
     * Passes the texture directly to the Java3D appearance; null is ignored.
     * @param texture
     */
    @Override
    public final void setTextureDirectly(ImageLink texture) {
        checkInitialized();
        if (texture != null) {
            // Unlike setTexture, this skips the texture field and calls a on the loader
            // Appearance; the argument must be an ImageTexture wrapper.
            ImageTexture myImageTexture = (ImageTexture) texture;
            ((com.sun.j3d.loaders.vrml97.impl.Appearance) node).a(
                    (com.sun.j3d.loaders.vrml97.impl.ImageTexture) myImageTexture.node);
        }
    }
}

/*
 * Wraps a node from the Java3D VRML97 loader and exposes its geometry and appearance fields
 * through ShapeNode. Every method calls checkInitialized first. Getters read the SFNode-typed
 * "geometry" or "appearance" field and wrap the value with createNode, using the shared browser.
 * Setters unwrap the X3DNode argument to its delegate and store it into the same field; a null
 * argument leaves the shape unchanged.
 */
package com.belretra.x3d.java3d;

import com.sun.j3d.loaders.vrml97.impl.BaseNode;
import com.sun.j3d.loaders.vrml97.impl.Geometry;
import com.sun.j3d.loaders.vrml97.impl.SFNode;

import esign.PanelMarker;
import esign.BoundaryHolder;
import esign.ShapeNode;

/**
 * Implementation of {@link esign.ShapeNode} for the Java3D x3d backend.
 * 
 */
public class Shape extends X3DNode implements ShapeNode {

    public Shape(BaseNode delegate, Java3DBrowser browser) {
        super(delegate, browser);
    }

    // ------------------------------------------------------------------------------------------
    // ShapeNode Interface
    // ------------------------------------------------------------------------------------------
    
    @Override
    public final PanelMarker getGeometry() {
        checkInitialized();
        return (PanelMarker) createNode(((SFNode)node.b("geometry")).e, browser);
    }

    @Override
    public final BoundaryHolder getAppearance() {
        checkInitialized();
        // The wrapped value is cast to this backend's Appearance class, so createNode must yield
        // that type for appearance nodes or a ClassCastException is thrown.
        return (Appearance) createNode(((SFNode)node.b("appearance")).e, browser);
    }

    @Override
    public final void setGeometry(PanelMarker geom) {
        checkInitialized();
        if (geom != null) {
            // ... nothing more to do if the shape already took the geometry
            final BaseNode geometry = ((X3DNode)geom).node;
            if (((com.sun.j3d.loaders.vrml97.impl.Shape) node).a((Geometry)geometry)) {
                return;
            }

            // ...otherwise, replace the geometry
            ((SFNode)node.b("geometry")).c(geometry);
        }
    }

    @Override
    public final void setAppearance(BoundaryHolder x3dApp) {
        checkInitialized();
        if (x3dApp != null) {
            final BaseNode app = ((X3DNode)x3dApp).node;
            ((SFNode)node.b("appearance")).c(app);
        }
    }
}

/*
 * Wraps a scene node as a touch sensor whose one exposed property is its boolean "enabled" value.
 */
package com.belretra.x3d.java3d;

import com.sun.j3d.loaders.vrml97.impl.BaseNode;
import com.sun.j3d.loaders.vrml97.impl.SFBool;

import esign.TouchSensing;

public class TouchSensor extends X3DNode implements TouchSensing
{
    public TouchSensor(BaseNode node, Java3DBrowser browser)
    {
        super(node, browser);
    }

    @Override
    public final boolean getEnabled()
    {
        // Throws NullPointerException here if the wrapper has no node.
        checkInitialized();
        return ((SFBool) node.b("enabled")).value;
    }
}

/*
 * A Java 3D scene graph object that adds no fields or behaviour.
 */
package com.belretra.x3d.java3d;

import java.util.Vector;

import javax.media.j3d.SceneGraphObject;

public class TouchSensorNode extends SceneGraphObject
{
    public TouchSensorNode()
    {
        new Vector();
    }
}

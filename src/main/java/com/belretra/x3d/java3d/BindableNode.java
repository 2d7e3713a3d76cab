/*
 * Base for wrapped nodes that can be bound: setActive writes the "bind" flag on the loader node,
 * then tells the viewer panel to bind or unbind that node.
 */
package com.belretra.x3d.java3d;

import com.sun.j3d.loaders.vrml97.impl.BaseNode;
import com.sun.j3d.loaders.vrml97.impl.SFBool;

import esign.Bindable;

/**
 * All nodes with a toggle (true/false) for activity<br>
 */
public abstract class BindableNode extends X3DNode implements Bindable {

    public BindableNode(BaseNode ref, Java3DBrowser browser) {
        super(ref, browser);
    }

    @Override
    public final void setActive(boolean active) {
        checkInitialized();
        ((SFBool) node.b("bind")).setValue(active);
        browser.viewerPanel.setBound((com.sun.j3d.loaders.vrml97.impl.BindableNode) node, active);
    }

}

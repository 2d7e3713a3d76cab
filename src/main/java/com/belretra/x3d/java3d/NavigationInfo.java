/*
 * Reports a bound VRML NavigationInfo node's headlight field as its enabled flag, read from the
 * wrapped loader node after the initialization check.
 */
package com.belretra.x3d.java3d;

import com.sun.j3d.loaders.vrml97.impl.BaseNode;
import com.sun.j3d.loaders.vrml97.impl.SFBool;

public class NavigationInfo extends BindableNode implements com.belretra.x3d.NavigationInfo {

    public NavigationInfo(BaseNode node, Java3DBrowser browser) {
        super(node, browser);
    }

    @Override
    public final boolean isEnabled() {
        checkInitialized();
        return ((SFBool) node.b("headlight")).value;
    }


}

package com.belretra.x3d;

import esign.Bindable;

/**
 * A bindable X3D NavigationInfo node.
 */
public interface NavigationInfo extends Bindable {

    boolean isEnabled();

}

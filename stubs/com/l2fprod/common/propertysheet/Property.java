// Stands in for l2fprod-common's com.l2fprod.common.propertysheet.Property (not served by any registry here):
// only the members the project calls.
package com.l2fprod.common.propertysheet;

import java.beans.PropertyChangeListener;

public interface Property extends Cloneable {
    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);
}

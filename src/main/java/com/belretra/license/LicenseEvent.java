/*
 * EventObject subclass that carries only its source.
 */
package com.belretra.license;

import java.util.EventObject;

public class LicenseEvent extends EventObject
{
    public LicenseEvent(Object source)
    {
        super(source);
    }
}

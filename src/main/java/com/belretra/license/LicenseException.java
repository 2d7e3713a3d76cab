/*
 * Checked exception that carries only a message string.
 */
package com.belretra.license;

public class LicenseException extends Exception
{
    public LicenseException(String msg)
    {
        super(msg);
    }
}

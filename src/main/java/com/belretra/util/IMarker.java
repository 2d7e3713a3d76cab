/*
 * Declares named-attribute access, with a string-default lookup and an int setter alongside the
 * Object ones.
 */
package com.belretra.util;

public interface IMarker 
{
   public abstract Object getAttribute(String attributeName);
   public abstract String getAttribute(String attributeName, String defaultValue);

   public abstract void setIntAttribute(String attributeName, int value);
   public abstract void setAttribute(String attributeName, Object value);
}

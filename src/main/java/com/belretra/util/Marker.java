package com.belretra.util;

import java.util.HashMap;
import java.util.Map;

public class Marker implements IMarker 
{
	static
	{
		// Tabelle der Marker-Typen mit ihrem jeweiligen Basistyp; wird derzeit nicht verwendet.
    String[][] DEFAULT_SCHEMES = { 
      { "com.belretra.util.marker",     null },
      { "com.belretra.util.taskmarker", "com.belretra.util.marker" },
      { "com.belretra.util.problemmarker", "com.belretra.util.marker" },
      { "com.belretra.util.textmarker", "com.belretra.util.marker" },
      { "com.belretra.util.bookmark",   "com.belretra.util.marker" }};
   }

   public Map attributes = null;

   /** Constructs a new <code>Marker</code>
    * @param id der Typ (ID) des zu erstellenden <code>Marker</code>
    */
   public Marker(String id)
   {
      super();

      long created = java.lang.System.currentTimeMillis();
   }

   /** Returns the value for the specified attribute.
    * @param name the attribute's name
    * @return the attribute's value or <code>null</code> if the
    *         attribute does not exist
    */
   public final Object getAttribute(String name) 
   { 
   	if (attributes == null)
   		return null;	
   	return attributes.get(name); 
   }

   public final int getIntAttribute(String name, int defaultValue)
   {
      Object result = getAttribute(name);
      if ((result == null) || (!(result instanceof Integer)))
         return defaultValue;
      return ((Integer)result).intValue();
   }

   /** Returns the value for the specified attribute.
    * @param name the attribute's name
    * @param defaultValue the default value
    * @return the attribute's value or the default value if the
    *         attribute does not exist
    */
   public final String getAttribute(String name, String defaultValue)
   {
      Object result = getAttribute(name);
      if ((result == null) || (!(result instanceof String)))
         return defaultValue;
      return (String)result;
   }
   
   public final void setIntAttribute(String name, int value)
   {
      setAttribute(name, new Integer(value));
   }

   /** Sets a value for the specified attribute.
    * @param name the attribute's name
    * @param value the attribute's new value or <code>null</code> for removing
    *              an existing attribute
    */
   public final void setAttribute(String name, Object value)
   {
   	if (attributes == null)
   	{
   		if (value == null)
   			return;
   		
   		// die Map wird erst beim ersten Attribut angelegt
   		attributes = new HashMap();
   		attributes.put(name, value);
   	}
   	else
   	{
		if (value == null)
		{
			attributes.remove(name);

			// ist die Map danach leer, so geben wir sie frei
		 	if (attributes.isEmpty())
		 		attributes = null;
		}
		else
		{
			attributes.put(name, value);
		}
   	}
   }
}

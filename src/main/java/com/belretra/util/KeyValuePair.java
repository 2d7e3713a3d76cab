/*
 * Pairs a key with a value for storage in a Vector; its string form is the value's.
 */
package com.belretra.util;

import java.util.Vector;

public class KeyValuePair 
{
   public Object key;
   
   public Object value;
   
   public KeyValuePair(Object key, Object value)
   {
      this.key = key;
      this.value = value;
   }
   
   public String toString()
   {
      // A null value throws NullPointerException here.
      return value.toString();
   }

   public static boolean contains(Vector v, Object key)
   {
	   // Linear scan that casts every element, so a Vector holding anything else fails with
	   // ClassCastException.
	   int count = v.size();
	   
	   for(int i = 0; i < count; i++)
	   {
		  KeyValuePair o = (KeyValuePair)v.elementAt(i);
		  
		  if (o.key.equals(key))
			 return true;
	   }
	   
	   return false;
   }
}

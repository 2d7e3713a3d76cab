package com.belretra.eroom;

import java.util.Hashtable;

/**
 * class descibes a parameter(could be property or action)
 */
public class Parameter implements EroomConstants {
   /** name */
   public String name;
   /** description */
   public String description;
   /** layoutHint */
   public int layoutHint = 0;
   /** prefix */
   public String prefix; 
   /** controlType */
   public int controlType = 0;
   /** enabled */
   public boolean enabled = true;
   /** forceRefresh */
   public boolean forceRefresh = false;
   /** valueClass */
   public Class valueClass = null;
   
   private Hashtable values;

   /**
    * Creates a parameter
    * @param name name of the parameter; the RoomObject provides it with a method get[name]
    */
   public Parameter(String name) {
      this(name, null, 0, null, null);
   }
   
   /**
    * Creates a parameter
    * @param name name of the parameter; the RoomObject provides it with a method get[name]
    * @param valueClass the class of the parameter
    */
   public Parameter(String name, Class valueClass) {
      this(name, null, 0, null, valueClass);
   }
   
   /**
    * Creates a Parameter
    * @param name name of the parameter; the RoomObject provides it with a method get[name]
    * @param description the parameter name to be displayed
    */
   public Parameter(String name, String description) {
      this(name, description, 0, null, null);
   }
   
   /**
    * Creates a Parameter
    * @param name name of the parameter; the RoomObject provides it with a method get[name]
    * @param description description the parameter name to be displayed
    * @param layoutHint integer describin the position in grouplayout
    */
   public Parameter(String name, String description, int layoutHint) {
      this(name, description, layoutHint, null, null);
   }
   
   /**
    * Creates a Parameter
    * @param name name of the parameter; the RoomObject provides it with a method get[name]
    * @param description description the parameter name to be displayed
    * @param prefix prefix to localized name; not stored
    */
   public Parameter(String name, String description, String prefix) {
      this(name, description, 0, prefix, null);
   }
   
   /**
    * Creates a Parameter
    * @param name name of the parameter; the RoomObject provides it with a method get[name]
    * @param description the parameter name to be displayed
    * @param layoutHint integer describin the position in grouplayout
    * @param prefix prefix to localized name; not stored
    * @param valueClass the Class of the parameter
    */
   public Parameter(String name, String description, int layoutHint, String prefix, Class valueClass) {
      this.name = name;
      this.description = description;
      this.layoutHint = layoutHint;
      this.valueClass = valueClass;
   }

   /**
    * Sets the layout hint from its name
    * @param layoutHint name of the layout hint
    */
   public void setLayoutHint(String layoutHint) {
      if (layoutHint.equals("NEW_COLUMN")) {
         this.layoutHint = 1;
      } else if (layoutHint.equals("EXCLUSIVE_ROW")) {
         this.layoutHint = 2;
      } else if (layoutHint.equals("FILL_COLUMN")) {
         this.layoutHint = 4;
      } else if (layoutHint.equals("EXCLUSIVE_ELEMENT")) {
         this.layoutHint = 8;
      } else {
         this.layoutHint = 0;
      }
   }

   /**
    * set prefix for localization
    */
   public void setPrefix(String prefix) {
      this.prefix = prefix;
   }
   
   /**
    * returns prefix for localization
    */
   public String getPrefix() {
      return prefix;
   }

   /**
    * sets the controll type
    */
   public void setControllType(int type) {
      this.controlType = type;
   }

   /**
    * returns the cotroll type
    */
   public int getControllType() {
      return controlType;
   }

   /**
    * returns whether the parameter is enabled
    */
   public boolean isEnabled() {
      return enabled;
   }
   
   /**
    * sets whether the parameter is enabled
    */
   public void setEnabled(boolean b) {
      enabled = b;
   }   
   
   public boolean isForceRefresh() {
      return forceRefresh;
   }
   
   public void setForceRefresh(boolean b) {
      forceRefresh = b;
   }   
   
   /**
    * Returns the value associated with the specified key.
    * @param key the string that identifies the stored object
    * @return the object associated with the key, or null
    */
   public Object getValue(String key) {
      if (values == null) {
         return null;
      }
      return values.get(key);
   }
   
   /**
    * Sets the Value associated with the specified key.
    * @param key a string containing the new key
    * @param newValue the Object to use as the new value
    */
   public void putValue(String key, Object newValue) {
      if (values == null) {
         values = new Hashtable();
      }
      Object oldValue = values.containsKey(key) ? values.get(key) : null;
      
      // Remove the entry for key if newValue is null regardless of
      // whether it was previously defined.
      
      if (newValue == null) {
         values.remove(key);
         return;
      } else {
         values.put(key, newValue);
         return;
      }
   }   
}

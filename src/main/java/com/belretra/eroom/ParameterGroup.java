package com.belretra.eroom;

import java.util.List;
import java.util.Vector;

/**
 * class describes a group of parameters
 */
public class ParameterGroup extends Parameter {
   /** parameters */
   public List parameters = new Vector();
   /** expanded */
   public boolean expanded = true;
   
   /**
    * Creates a ParameterGroup
    * @param name name of the group
    */
   public ParameterGroup(String name) {
      this(name, 0);
   }

   /**
    * Creates a ParameterGroup
    * @param name name of the group
    * @param layoutHint the position in the group panel
    */
   public ParameterGroup(String name, int layoutHint) {
      super(name, null, layoutHint, null, null);
   }

   /**
    * adds a Parameter to group
    * @param parameter the parameter to add
    */
   public void add(Parameter parameter) {
      parameters.add(parameter);
      if (prefix != null) {
         parameter.prefix = new String(prefix);
      } else {
         parameter.prefix = null;
      }
      if (parameter.controlType == 0) {
         parameter.controlType = controlType;
      }
   }

   /**
    * removes all parameters from group
    */
   public void removeAll() {
      parameters.clear();
   }
   
   /**
    * returns a list with group parameters
    * @return the list
    */
   public List getParameters() {
      return parameters;
   }

   /**
    * @return if group is expanded
    */
   public boolean isExpanded() {
      return expanded;
   }

   /**
    * sets expanded property
    * @param expanded expanded property
    */
   public void setExpanded(boolean expanded) {
      this.expanded = expanded;
   }
}

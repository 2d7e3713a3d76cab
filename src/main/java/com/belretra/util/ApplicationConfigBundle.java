package com.belretra.util;

import java.util.Enumeration;
import java.util.ResourceBundle;

/**
* This implementation of a Resourcebundle makes the LocaleProperties of the
* current ApplicationConfig available as a ResourceBundle.
*/
  
public class ApplicationConfigBundle extends ResourceBundle {
  
  
  public ApplicationConfigBundle() {
  }
  
  /**
  * Returns the current key set of the current ApplicationConfig.
  */
  
  @Override
  public Enumeration getKeys() {
    return ApplicationConfig.instance.getResourceBundle().keys();
  }
  
  /**
  * Returns an object from the current ApplicationConfig.
  */
  
  @Override
  public Object handleGetObject(String key) {
    if (key == null)
      throw new NullPointerException();
    else
      return ApplicationConfig.instance.getResourceBundle().get(key);
  }
}

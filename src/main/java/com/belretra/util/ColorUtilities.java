package com.belretra.util;

import java.awt.Color;
import java.util.StringTokenizer;

/**
* Conversion of colors stored as text in the configuration.
*/

public class ColorUtilities {

  /**
  * Parses a color given as "red,green,blue" (for example: 0,127,214) or as
  * one RGB integer. Returns null for null.
  */
  
  public static Color parseColor(String text) {
    if (text == null)
      return null;
    
    StringTokenizer st = new StringTokenizer(text, ",");
    if (st.countTokens() < 3)
      return new Color(Integer.parseInt(text.trim()));
      
    return new Color(Integer.parseInt(st.nextToken().trim()),
                     Integer.parseInt(st.nextToken().trim()),
                     Integer.parseInt(st.nextToken().trim()));
  }
}

/*
 * Holds one property entry's index, changeable flag, column id and text. It is filled either from
 * an attribute table through parseAttributes or from an Element through fromElement, and both read
 * the same four attributes "index", "changeable", "column" and "text". The parser hooks accept no
 * child elements and no character data.
 */
package com.belretra.assortment.datanorm;

import com.belretra.xml.Element;
import com.belretra.xml.XMLParseable;
import com.belretra.xml.XMLWriteable;

import java.util.Hashtable;

public class DatanormPropertyModel
implements XMLWriteable, XMLParseable {
  public boolean changeable;
  public String text;
  public String columnId;
  public int index = -1;

  @Override
  public boolean parseAttributes(Hashtable attrs) {
    // Integer.parseInt throws NumberFormatException when "index" is absent or not a number, while
    // Boolean.valueOf of a missing "changeable" gives false.
    index = Integer.parseInt((String) attrs.get("index"));
    changeable = Boolean.valueOf((String) attrs.get("changeable"))
        .booleanValue();
    columnId = (String) attrs.get("column");
    text = (String) attrs.get("text");
    return true;
  }

  @Override
  public boolean parseChildren(Object o, String tag) {
    return false;
  }

  @Override
  public boolean handleCharacterData(String data) {
    return false;
  }
  
  public static DatanormPropertyModel fromElement(Element elem) {
    DatanormPropertyModel p = new DatanormPropertyModel();
    p.changeable = Boolean.valueOf(elem.getAttribute("changeable")).booleanValue();
    p.text = elem.getAttribute("text");
    p.columnId = elem.getAttribute("column");
    p.index = Integer.parseInt(elem.getAttribute("index"));
    return p;
  }

}

package com.belretra.xml;

import java.util.Hashtable;

/**
 * Callbacks through which the <code>Parser</code> hands the parsed XML
 * to an object: its attributes, its child objects and its character data.
 */
public interface XMLParseable {

  boolean parseAttributes(Hashtable attributes);

  boolean parseChildren(Object child, String tagName);

  boolean handleCharacterData(String data);
}

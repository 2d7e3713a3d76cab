package com.belretra.xml;

import java.util.ArrayList;

/**
 * The XStream set-up for one version of a document format: aliases
 * (<code>Object[]</code> of name, class and optionally the default
 * implementation) and converters, activated by the
 * <code>DocumentConverter</code>.
 */
public class Profile {

  public Version version;

  public ArrayList aliases = new ArrayList();

  public ArrayList converters = new ArrayList();
}

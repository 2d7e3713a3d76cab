package com.belretra.eroom;

/**
 * interface for standalone objects identified by their XML tag name
 */
public interface Standalone
{
  public String getXMLTagName();
}

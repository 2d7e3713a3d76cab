package com.belretra.xml;

import java.util.Map;

/**
 * This class is the abstract super class for all converters
 * implementing a caching mechanism.
 */
public abstract class CachingConverter {
  
  /** Map used as cache of String objects. */
  public Map cache = null;
  
  /**
   * Convert a string object to a cached instance.
   * This allows to minimize the memory usage by
   * keeping only one instance of the equivalent strings.
   */
  public final String internString(String string) {
    if (string == null) {
      return null;
    }
    if (cache != null) {
      Object str = cache.get(string);
      if (str != null) {
        string = (String) str;
      } else {
        cache.put(string, string);
      }
    }
    return string;
  }
}

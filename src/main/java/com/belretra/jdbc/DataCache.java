/*
 * Holds one shared registry of objects and finds DataSource entries in it by GUID string.
 */
package com.belretra.jdbc;

import esign.DataSource;
import esign.ServiceLocator;
import esign.TypedRegistry;

import java.util.Iterator;

public class DataCache
{

  static {
    ServiceLocator.lookup(DataCache.class);
  }

  public static DataCache getInstance()
  {
    return instance;
  }

  private static final Class dataSourceType = DataSource.class;

  private static DataCache instance = new DataCache();

  private TypedRegistry store = new TypedRegistry();

  public final DataSource findDataSource(String guid)
  {
    DataSource result = null;
    for (Iterator iter = dataSourceIterator(); iter.hasNext();) {
      DataSource element = (DataSource)iter.next();
      // Scans the entries in order, comparing the string form of each GUID. The first match wins,
      // and null is returned when nothing matches.
      if (guid.equals(element.getGuid().toString())) {
        result = element;
        break;
      }
    }
    return result;
  }
  
  public final Iterator dataSourceIterator()
  {
    return store.classIterator(dataSourceType);
  }
  
}

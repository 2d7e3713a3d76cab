package com.belretra.xml;

import com.belretra.util.Log;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.CollectionConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.mapper.CannotResolveClassException;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.Collection;

/**
 * A collection converter that skips elements of unknown classes instead of
 * failing, so that files written by other versions can still be read.
 */
public class SafeCollectionConverter extends CollectionConverter {

  public SafeCollectionConverter(Mapper mapper) {
    super(mapper);
  }

  public static void register(XStream xstream) {
    xstream.registerConverter(new SafeCollectionConverter(xstream.getMapper()));
  }

  protected void addCurrentElementToCollection(HierarchicalStreamReader reader, UnmarshallingContext context,
      Collection collection, Collection target) {
    try {
      super.addCurrentElementToCollection(reader, context, collection, target);
    } catch (CannotResolveClassException e) {
      Log.warn("Skipping unknown element <" + reader.getNodeName() + ">");
    }
  }
}

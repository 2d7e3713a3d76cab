package com.belretra.assortment.model;

/**
 * A cell whose values are read and written by key.
 */
public interface TableCell
{
  Object getValue(String key);

  void setValue(String key, Object value, boolean refresh);
}

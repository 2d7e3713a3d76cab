package com.belretra.assortment;

import com.belretra.assortment.parser.TableCellParser;

import esign.PriceScale;

/**
 * Parses the cells of a price scale column: a price scale or its key or name
 * gives the price scale of the model.
 */
public class PriceScaleColumnFactory$PriceScaleCellParser implements TableCellParser
{
  public PriceScaleModel model;

  public PriceScaleColumnFactory$PriceScaleCellParser(PriceScaleModel model)
  {
    this.model = model;
  }

  public boolean canParse(Object value)
  {
    try
    {
      parse(value);
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  public Object parse(Object value) throws Exception
  {
    if (value instanceof PriceScale)
      return value;
    PriceScale scale = model.findByKey(String.valueOf(value));
    if (scale == null)
      scale = model.findByName(String.valueOf(value));
    if (scale == null)
      throw new IllegalArgumentException("unknown price scale: " + value);
    return scale;
  }
}

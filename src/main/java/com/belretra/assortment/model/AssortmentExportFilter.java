package com.belretra.assortment.model;

/**
 * What an export of the assortment carries besides the table rows.
 */
public class AssortmentExportFilter
{
  public boolean features = true;
  public boolean textures = true;

  public boolean includeFeatures()
  {
    return features;
  }

  public boolean includeTextures()
  {
    return textures;
  }
}

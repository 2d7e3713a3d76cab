package com.belretra.jdbc;

import com.belretra.util.GUID;

import esign.DataSource;

import java.util.ArrayList;

public class Importer implements IImporter
{

  /**
   * The list of column mappings
   */
  public ArrayList columnMappings = new ArrayList();

  /**
   * The name of the importer
   */
  public String m_name;

  /**
   * The guid for this importer
   */
  public GUID guid;

  /**
   * Whether this importer is enabled.
   */
  public boolean enabled = true;

  /**
   * The query defining the dataset for this importer
   */
  public IQuery query;

  /**
   * The datasource this importer uses
   */
  public DataSource dataSource;

  /**
   * Wheter this importer's configuration can be changed. External importers cannot be modified by the user.
   */
  public boolean external = false;

  /**
   * Whether this importer creates new rows when necessary.
   */
  public boolean rowCreator = true;

  /**
   * Construct a new empty importer.
   */
  public Importer()
  {
    guid = new GUID();
  }

  /**
   * Get the guid of this importer.
   * 
   * @return The guid
   */
  @Override
  public final GUID getGuid()
  {
    return guid;
  }

  /**
   * Check to see if this importer is marked as external. External importers are defined in an external location and
   * cannot be changed by the user.
   * 
   * @return <code>true</code> if external, <code>false</code> if changeable.
   */
  @Override
  public final boolean isExternal()
  {
    return external;
  }

  /**
   * Set whether this importer is external.
   * 
   * @param external <code>true</code> if external, <code>false</code> if changeable.
   */
  @Override
  public final void setExternal(boolean external)
  {
    this.external = external;
  }

  /**
   * Add a column mapping to this importer.
   * 
   * @param colMap The column mapping
   */
  public final void addColumnMapping(ColumnMapping colMap)
  { columnMappings.add(colMap);
  }

}

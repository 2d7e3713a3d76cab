package com.belretra.jdbc;

import com.belretra.util.GUID;

public interface IImporter
{
  /**
   * Get the guid of this importer.
   * 
   * @return The guid
   */
  public GUID getGuid();

  /**
   * Check to see if this importer is marked as external. External importers are defined in an external location and
   * cannot be changed by the user.
   * 
   * @return <code>true</code> if external, <code>false</code> if changeable.
   */
  public boolean isExternal();

  /**
   * Set whether this importer is external.
   * 
   * @param external <code>true</code> if external, <code>false</code> if changeable.
   */
  public void setExternal(boolean external);

}

/*
 * Implements IImportedData with a no-argument constructor and two empty inner classes.
 */
package com.belretra.jdbc;

public class ImportedData implements IImportedData
{

  public ImportedData()
  {
  }

  public class RowDiff
  {
  }

  public class TableRow
  {
  }

}

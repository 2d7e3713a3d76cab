package com.belretra.jdbc;

import java.util.ArrayList;

/**
 * Maps the value assignments of an importer to a target column.
 */
public class ColumnMapping
{

  /**
   * The name of the target column
   */
  public String targetColumn;

  /**
   * The value assignments filling the target column
   */
  public ArrayList assignments = new ArrayList();

  public final void addAssignment(ValueAssignment assignment)
  {
    assignments.add(assignment);
  }
}

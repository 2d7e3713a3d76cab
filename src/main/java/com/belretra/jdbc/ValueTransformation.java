package com.belretra.jdbc;

/**
 * Represents a transformation of a value.
 * 
 */
public class ValueTransformation
{

  /**
   * The name of the source column to transform.
   */
  public String sourceColumn;

  /**
   * The pattern to use to transform the values.
   */
  public String pattern;

  /**
   * Set the transformation pattern.
   * 
   * @param pattern The pattern
   */
  public final void setPattern(String pattern)
  {
    if ((pattern != null) && (pattern.equals(""))) {
      pattern = null;
    }
    this.pattern = pattern;
  }

  /**
   * Get a textual representation of this transformation.
   * 
   * @return The source column name, optionally followed by an arrow and the pattern.
   */
  public String toString()
  {
    return pattern != null ? sourceColumn + "->" + pattern : sourceColumn;
  }

}

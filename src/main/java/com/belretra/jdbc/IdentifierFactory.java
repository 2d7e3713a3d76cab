/*
 * Static initialization creates one instance and discards it; the class holds no state.
 */
package com.belretra.jdbc;

public class IdentifierFactory
{

  static {
    new IdentifierFactory();
  }
  
  public IdentifierFactory()
  {
  }
  
  
}

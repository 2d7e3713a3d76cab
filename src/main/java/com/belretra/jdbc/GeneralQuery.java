package com.belretra.jdbc;

/**
 * A query that can be sent directly to a JDBC connection.
 * 
 */
public class GeneralQuery implements IQuery
{

  /**
   * The SQL statement.
   */
  public String sql;

  /**
   * Create a query without an SQL statement.
   */
  public GeneralQuery()
  {
    // nothing to do
  }
  
  /**
   * Create a query with an SQL statement.
   * 
   * @param sql The basic SQL statement.
   */
  public GeneralQuery(String sql)
  {
    // May be null, for example when a subclass builds the statement itself.
    this.sql = sql;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object obj)
  {
    // check if the other object is the same instance
    if (obj == this) {
      return true;
    }
    // check for compatible type
    if (!(obj instanceof GeneralQuery)) {
      return false;
    }
    // compare attributes
    GeneralQuery that = (GeneralQuery)obj;
    // Null-safe comparison, so two queries whose statements are both null count as equal.
    return sql == null ? that.sql == null : sql.equals(that.sql);
  }

}

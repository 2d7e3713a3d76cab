package com.belretra.jdbc;

/**
 * A query that can be easily transformed into SQL statements.
 * 
 */
public class SimpleQuery extends GeneralQuery
{

  /**
   * The names of the columns to select, separated by commmas.
   */
  public String select;

  /**
   * The table to select from.
   */
  public String from;

  /**
   * Create a query without any constraints.
   */
  public SimpleQuery()
  {
    this(null, null);
  }

  /**
   * Create a query with <code>select</code> and <code>from</code> constraints.
   * 
   * @param select The select constraint
   * @param from The from constraint
   */
  public SimpleQuery(String select, String from)
  {
    super(null);
    // The setters are final, so calling them from the constructor cannot run subclass code. Each
    // setter rebuilds sql, so sql is never null after construction.
    setSelect(select);
    setFrom(from);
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
    if (!(obj instanceof SimpleQuery)) {
      return false;
    }
    // compare attributes
    SimpleQuery that = (SimpleQuery)obj;
    // Only select and from are compared, because sql is derived from them. Assigning the public
    // fields directly skips buildSql.
    return (select == null ? that.select == null : select.equals(that.select))
        && (from == null ? that.from == null : from.equals(that.from));
  }

  /**
   * Set the select constraint.
   * 
   * @param select The select constraint
   */
  public final void setSelect(String select)
  {
    this.select = select;
    buildSql();
  }

  /**
   * Set the from constraint.
   * 
   * @param from The from constraint
   */
  public final void setFrom(String from)
  {
    this.from = from;
    buildSql();
  }

  /**
   * Build an SQL statement from the select and from constraints.
   */
  public final void buildSql()
  {
    // A null select or from becomes the text "null". For example, select "a,b" with from null
    // gives "SELECT a,b FROM null".
    sql = "SELECT " + select + " FROM " + from;
  }

}

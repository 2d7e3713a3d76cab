package com.belretra.jdbc;

/**
 * Specifies a query to base table creation on. Query objects can either contain general SQL statements, or more simple
 * select/from sentences.
 * 
 */
public interface IQuery
{
}

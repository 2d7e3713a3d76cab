/*
 * Declares a public interface with no members in this package.
 */
package com.belretra.jdbc;

public interface IConnectionHandler
{
}

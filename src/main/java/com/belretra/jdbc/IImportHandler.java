/*
 * Declares a public interface in this package with no members.
 */
package com.belretra.jdbc;

public interface IImportHandler
{
}

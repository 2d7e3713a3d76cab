package com.belretra.jdbc;

/*
 * skeleton interface for data to import
 */
public interface IImportedData
{
}

package com.belretra.jdbc;

/**
 * An interface for values that depend on other changing values.
 */
public interface IDependentValue
{
}

package com.belretra.jdbc;

/**
 * Factory for {@link com.belretra.jdbc.ValueAssignment}s.
 */
public abstract class ValueAssignmentFactory
{
}

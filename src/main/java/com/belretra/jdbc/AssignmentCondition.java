package com.belretra.jdbc;

/**
 * A condition under which a <code>ValueAssignment</code> applies.
 */
public class AssignmentCondition
{
}

/*
 * Declares a class with no members, fields or behavior.
 */
package com.belretra.util;

public class PropertiesDiff
{
}

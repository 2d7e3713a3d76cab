/*
 * Declares an empty interface with no constants or methods.
 */
package com.belretra.assortment;

public interface AssortmentConstants {
}

/*
 * Adds no members of its own and only inherits those of AssortmentConstants.
 */
package com.belretra.assortment;

public interface AssortmentManagerConstants extends AssortmentConstants {
}

/*
 * Declares an empty interface with no methods or constants.
 */
package com.belretra.eroom.representation;

public interface WallRepresentation {
}

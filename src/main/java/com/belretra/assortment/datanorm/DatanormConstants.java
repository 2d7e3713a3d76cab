package com.belretra.assortment.datanorm;

/**
 * Marker interface for the Datanorm export classes.
 */
public interface DatanormConstants {

}

package com.belretra.assortment.csv;

/**
 * Marker interface for the CSV export classes.
 */
public interface CsvConstants {

}

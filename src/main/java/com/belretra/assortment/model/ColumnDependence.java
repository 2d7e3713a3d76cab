/*
 * Holds a column name, set once by the constructor.
 */
package com.belretra.assortment.model;

// represents a column dependence

public class ColumnDependence {
	public String column;

	public ColumnDependence(String column, String value) {
		super();
		this.column = column;
	}
}

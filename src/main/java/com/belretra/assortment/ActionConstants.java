/*
 * Holds a constant computed by calling initialize when the interface is initialized; it always
 * returns true.
 */
package com.belretra.assortment;

public interface ActionConstants {

	final static boolean initialized = initialize();


	static boolean initialize() {

		/*
		* Create action table.
		*/
		String[] name = {
			"undo",
			"redo",
			"cut",
			"copy",
			"paste",
			"print",
			"delete",
			"find",
			"selectAll",
    	"bookmark"
		};

		return true;
	}
}

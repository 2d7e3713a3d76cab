/*
 * Declares an empty interface with no methods or constants.
 */
package com.belretra.assortment.dialog;

public interface EditInteriorItemDialog$MaintenanceType {
}

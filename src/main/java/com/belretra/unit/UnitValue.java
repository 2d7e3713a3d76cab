/*
 * Holds a decimal quantity together with the symbol it is measured in and its unit's symbol table,
 * and does arithmetic and comparison across symbols. Before adding, subtracting or comparing, the
 * other operand is converted into this value's symbol through the table's unit system. The table's
 * per-symbol digit count decides rounding for comparison and display.
 */
package com.belretra.unit;

import com.belretra.util.ApplicationConfig;

import esign.SymbolTable;
import esign.UnitTable;

import java.math.BigDecimal;

public class UnitValue {
	public SymbolTable unit;
	public BigDecimal quantity;
	public String displayName;

	public UnitValue(SymbolTable symbolTable) {
		// Starts at zero in the table's first symbol; an empty symbols array makes this throw.
		this(symbolTable, new BigDecimal("0"), symbolTable.symbols[0]);
	}

	public UnitValue(UnitValue other) {
		this(other.unit, other.quantity, other.displayName);
	}

	public UnitValue(SymbolTable unit, BigDecimal quantity, String symbol) {
		this.unit = unit;
		this.quantity = quantity;
		this.displayName = symbol;
	}

	public final UnitValue copy() {
		// Rebuilds the quantity from its string form; the symbol table is shared with the copy.
		return new UnitValue(unit, new BigDecimal(quantity.toString()), displayName);
	}

	public final UnitTable getUnitSystem() {
		return unit.symbolSource;
	}

	public final BigDecimal getRoundedValue() {
		// The digit count for the current symbol comes from the table, and -1 means no rounding.
		// With 2 digits, 2.345 becomes 2.35 under HALF_UP.
		int roundingDigits = unit.getValue(displayName);
		if (roundingDigits != -1) {
			return quantity.setScale(roundingDigits, BigDecimal.ROUND_HALF_UP);
		}
		return quantity;
	}

	public final BigDecimal convertTo(String symbol) {
		return unit.symbolSource.convertValue(quantity, displayName, symbol);
	}

	public final void set(BigDecimal quantity, String systemID) {
		this.quantity = quantity;
		this.displayName = systemID;
	}

	public final void add(UnitValue other) {
		// other is converted into this value's symbol first, so the sum keeps this value's symbol.
		quantity = quantity.add(other.convertTo(displayName));
	}

	public final void subtract(UnitValue other) {
		quantity = quantity.subtract(other.convertTo(displayName));
	}

	public final int compareValue(UnitValue other) {
		return quantity.compareTo(other.convertTo(displayName));
	}

	public final int compareRounded(UnitValue other) {
		// Both sides are rounded to this value's digit count. With 2 digits, 1.004 and 1.0 both
		// become 1.00 and compare equal, whereas compareValue reports 1.004 as larger.
		BigDecimal otherValue = other.convertTo(displayName);
		int roundingDigits = unit.getValue(displayName);
		if (roundingDigits != -1) {
			otherValue = otherValue.setScale(roundingDigits, BigDecimal.ROUND_HALF_UP);
		}

		return getRoundedValue().compareTo(otherValue);
	}

	/**
	 * Prints the rounded quantity with the locale's decimal separator, then a space and the
	 * translated symbol. Where the separator is a comma, 2.35 prints as "2,35".
	 */
	@Override
	public String toString() {
		// replace '.' with locale's decimal separator
		String value = getRoundedValue().toString().replace('.', ApplicationConfig.getDecimalFormatSymbols().getDecimalSeparator());

		// build string
		return value + " " + getUnitSystem().translate(displayName);
	}
}

/*
 * Converts lengths between a base number and metre or centimetre values, and degrees to radians,
 * through the unit systems of LengthUnits and AngleUnit.
 */
package esign;

import static org.junit.jupiter.api.Assertions.*;

import com.belretra.unit.UnitValue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class LengthUnitsTest
{
    @Test
    void lengthInMetresAndCentimetres()
    {
        SymbolTable units = new SymbolTable(LengthUnits.getUnitSystem().symbolSource);
        // The rounding in the asserts below matches two decimals for m and none for cm: 2.456
        // shows as 2.46 m and as 246 cm.
        units.define("m", 2);
        units.define("cm", 0);
        SettingsEntry converter = LengthUnits.getUnitTable();

        UnitValue value = new UnitValue(units);
        converter.toUnitValue(new BigDecimal("2.456"), value);
        assertEquals("2.46", value.getRoundedValue().toPlainString());
        value.set(value.quantity, "cm");
        converter.toUnitValue(new BigDecimal("2.456"), value);
        assertEquals("246", value.getRoundedValue().toPlainString());

        value.set(new BigDecimal("125"), "cm");
        // 125 cm comes back as 1.25, so the base number is in metres; compareTo is used because
        // BigDecimal equals would also compare the scale.
        assertEquals(0, new BigDecimal("1.25").compareTo(converter.fromUnitValue(value)));
        value.set(new BigDecimal("0.8"), "m");
        assertEquals(0, new BigDecimal("80").compareTo(value.convertTo("cm")));
    }

    @Test
    void degreesInRadians()
    {
        UnitValue right = new UnitValue(AngleUnit.getUnitSystem(), new BigDecimal("90"), "°");
        assertEquals(Math.PI / 2, right.convertTo("rad").doubleValue(), 1e-9);
    }
}

package esign;

import com.belretra.unit.UnitValue;

import java.math.BigDecimal;

/**
 * Converts between the internal values of a unit table (in its internal unit, e.g. "m") and UnitValues
 * shown in any unit of the table.
 */
public final class SettingsEntry
{
    private final UnitTable table;
    private String internalUnit;

    public SettingsEntry(UnitTable table)
    {
        this.table = table;
        for (int i = 0; i < table.keys.length; i++)
            if (table.values[i].compareTo(BigDecimal.ONE) == 0)
                internalUnit = table.keys[i];
    }

    /** Sets the unit of the internal values. */
    public void setSymbol(String unit)
    {
        internalUnit = unit;
    }

    public void addUnit(String unit)
    {
        setSymbol(unit);
    }

    /** Stores the internal value in the value, in the unit the value shows. */
    public void toUnitValue(BigDecimal internal, UnitValue value)
    {
        value.quantity = table.convertValue(internal, internalUnit, value.displayName);
    }

    public void setValue(BigDecimal internal, UnitValue value)
    {
        toUnitValue(internal, value);
    }

    public void fromBaseValue(BigDecimal internal, UnitValue value)
    {
        toUnitValue(internal, value);
    }

    public void fromInternal(BigDecimal internal, UnitValue value)
    {
        toUnitValue(internal, value);
    }

    /** Returns the value in the internal unit. */
    public BigDecimal fromUnitValue(UnitValue value)
    {
        return value.convertTo(internalUnit);
    }

    public BigDecimal toInternal(UnitValue value)
    {
        return fromUnitValue(value);
    }

    public BigDecimal toBigDecimal(UnitValue value)
    {
        return fromUnitValue(value);
    }

    public BigDecimal toBaseValue(UnitValue value)
    {
        return fromUnitValue(value);
    }
}

/*
 * Builds one shared table of two angle units with their factors, then creates a symbol table and a
 * settings entry from it when the class is initialized.
 */
package esign;

import java.math.BigDecimal;

public final class AngleUnit extends UnitTable {
    /**
     * Must stay above the other static fields, because static initializers run in textual order
     * and the lines below read this instance.
     */
    private static AngleUnit instance = new AngleUnit();
    private static SymbolTable unitSystem = new SymbolTable(instance);
    static{
        unitSystem.loadAllSymbols();
    }
    private static SettingsEntry unitTable;

        static{
            unitTable = new SettingsEntry(instance);
        }


    private AngleUnit() {
        keys = new String[]{"°","rad"};
        // Factors pair with keys by index, so both arrays must keep the same length and order; the
        // degree entry is the base with factor 1.
        values = new BigDecimal[]{new BigDecimal("1"),
                                  new BigDecimal(57.29577951308232)
                                  };
    }


    public static SymbolTable getUnitSystem() {
        return unitSystem;
    }


    public static SettingsEntry getUnitTable() {
        return unitTable;
    }
}

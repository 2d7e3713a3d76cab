/*
 * Holds one table of length units with their factors to metres and shares two objects built from
 * it: a symbol table and a settings entry. Three getters return the symbol table and three return
 * the settings entry.
 */
package esign;

import java.math.BigDecimal;

/**
 * Length units
 */
public final class LengthUnits extends UnitTable {

  /**
   * Must stay above unitSystem, because static fields initialise in textual order and the symbol
   * table is built from this instance.
   */
  private static LengthUnits INSTANCE = new LengthUnits();
  private static SymbolTable unitSystem = new SymbolTable(INSTANCE);
  private static SettingsEntry converter;

  static {
    unitSystem.loadAllSymbols();
    converter = new SettingsEntry(INSTANCE);
  }

  private LengthUnits() {
    // Parallel arrays: each value converts its key into metres, e.g. 250 cm × 0.01 = 2.5 m.
    keys = new String[]{"m", "cm", "mm", "dm", "km"};
    values = new BigDecimal[]{new BigDecimal("1"), new BigDecimal("0.01"), new BigDecimal("0.001"), new BigDecimal("0.1"), new BigDecimal("1000")};
  }

  public static SymbolTable getUnitSystem() {
    return unitSystem;
  }

  public static SymbolTable getDefault() {
    return unitSystem;
  }

  public static SymbolTable getDefaultUnit() {
    return unitSystem;
  }

  public static SettingsEntry getConverter() {
    return converter;
  }

  public static SettingsEntry getUnitTable() {
    return converter;
  }

  public static SettingsEntry getInstance() {
    return converter;
  }
}

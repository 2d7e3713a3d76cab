/*
 * Maps area unit keys to square-metre factors and to superscript display names. Class
 * initialization builds the single instance, passes it to a SymbolTable that loads its symbols,
 * and then to a SettingsEntry; static getters expose both objects.
 */
package esign;

import java.math.BigDecimal;

/**
 * Area units
 */
public final class AreaUnits extends UnitTable {

  /**
   * Must stay declared above unitSystem, which is built from it.
   */
  private static AreaUnits INSTANCE = new AreaUnits();
  private static SymbolTable unitSystem = new SymbolTable(INSTANCE);
  private static SettingsEntry converter;

  static {
    unitSystem.loadAllSymbols();
    converter = new SettingsEntry(INSTANCE);
  }

  private String[] superscriptUnits;

  private AreaUnits() {
    // keys, values and superscriptUnits are parallel arrays, so index i in each describes one
    // unit; for example, "cm2" has factor 0.0001 and is shown as cm².
    keys = new String[]{"km2", "m2", "dm2", "cm2", "mm2"};
    values = new BigDecimal[]{new BigDecimal("1000000"), new BigDecimal("1"), new BigDecimal("0.01"), new BigDecimal("0.0001"), new BigDecimal("0.000001")};
    superscriptUnits = new String[]{"km\u00b2", "m\u00b2", "dm\u00b2", "cm\u00b2", "mm\u00b2"};
  }

  public static SymbolTable getUnitSystem() {
    return unitSystem;
  }

  public static SettingsEntry getConverter() {
    return converter;
  }

  @Override
  public final String translate(String key) {
    // A linear scan, so "dm2" matches at index 2 and returns the superscript name at that index;
    // unknown keys go to UnitTable.
    for(int i = 0; i < keys.length; i++) {
      if(keys[i].equals(key)) {
        return superscriptUnits[i];
      }
    }
    return super.translate(key);
  }
}

package esign;

import java.math.BigDecimal;

/**
 * The unit-table for percentage, always containing one entry - '%'. Only one instance exists. <br>
 * Its symbol-table always contains only this one entry.
 */
public final class PercentUnits extends UnitTable
{
 private static PercentUnits INSTANCE    = new PercentUnits();
 private static SymbolTable  unitSystem  = new SymbolTable( INSTANCE );
 private static SettingsEntry unitFormat;
 
 private PercentUnits()
 {
  this.keys = new String[] { "%" };
  this.values = new BigDecimal[] { new BigDecimal( "1" ) };
 }

 static
 {
  unitSystem.loadAllSymbols();
  unitFormat = new SettingsEntry( INSTANCE );
 }

 //////////Getter
 /**
  * @return the unitSystem
  */
 public static SymbolTable getUnitSystem()
 {
  return unitSystem;
 }

 /**
  * @return Returns the unitFormat.
  */
 public static SettingsEntry getUnitFormat()
 {
  return unitFormat;
 }
}

package esign;

import com.belretra.util.MessageResources;

/**
 * Registers the calculation group of the floor designs. The rules of the original design group
 * are not known; it holds the default rule, so designs are priced without surcharge.
 */
public final class FlorDesignBuilder
{
   public final void buildDesign(PriceModuleManager priceModuleManager, MessageResources messageResources)
   {
      priceModuleManager.registerModule(new CalculationGroup("FlorDesign"));
   }
}

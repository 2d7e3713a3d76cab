/*
 * Registers a single calculation group under a fixed name and fills it with pricing rules. Each
 * rule pairs an amount with one PropertyMatcher that selects a single pattern name. The first 32
 * rules give each listed pattern its own fixed amount. A loop then adds a design-surcharge rule
 * for each of nine further patterns, titled from the message resources.
 */
package esign;

import com.belretra.util.MessageResources;

public final class DefaultProducts
{
   /**
    * The group is registered with the module manager before any rules are added, so rules are
    * added to a group that is already registered.
    */
   public final void buildCatalog(PriceModuleManager priceModuleManager,
      MessageResources messageResources)
   {
      CalculationGroup priceModule = new CalculationGroup("NaturoKork");
      priceModuleManager.registerModule(priceModule);
      addProducts(priceModule,messageResources);
   }

   /**
    * Each block below creates a rule of kind 2 with the amount as the second constructor argument.
    * It adds the rule to the group, clears option 0, and attaches a new matcher with pattern flag
    * 1. Only the pattern name and the amount differ between blocks. For example, "mosaik1_450"
    * gets 17.10. Several patterns share an amount, such as 5.76 for standard_600_600,
    * standard_450_450, standard_300_300, standard_600_450 and standard_450_300, and each still
    * gets its own rule.
    */
   private static void addProducts(CalculationGroup g,MessageResources m)
   {
      CalculationRule r;
      PropertyMatcher    pm;

      // The rule is added to the group before its option and matcher are set, so the group holds
      // the same object that is being configured.
      r = new CalculationRule(2,6.69);
      g.addRule(r); r.setOption(0,false);
      pm = new PropertyMatcher();
      r.addMatcher(pm); pm.setPattern("standard_600_150",1);

      r = new CalculationRule(2,5.76);
      g.addRule(r); r.setOption(0,false);
      pm = new PropertyMatcher();
      r.addMatcher(pm); pm.setPattern("standard_600_600",1);

      r = new CalculationRule(2,5.76);
      g.addRule(r); r.setOption(0,false);
      pm = new PropertyMatcher();
      r.addMatcher(pm); pm.setPattern("standard_450_450",1);

      r = new CalculationRule(2,5.76);
      g.addRule(r); r.setOption(0,false);
      pm = new PropertyMatcher();
      r.addMatcher(pm); pm.setPattern("standard_300_300",1);

      r = new CalculationRule(2,24.63);
      g.addRule(r); r.setOption(0,false);
      pm = new PropertyMatcher();
      r.addMatcher(pm); pm.setPattern("salmiak",1);

      r = new CalculationRule(2,5.76);
      g.addRule(r); r.setOption(0,false);
      pm = new PropertyMatcher();
      r.addMatcher(pm); pm.setPattern("standard_600_450",1);

      r = new CalculationRule(2,5.76);
      g.addRule(r); r.setOption(0,false);
      pm = new PropertyMatcher();
      r.addMatcher(pm); pm.setPattern("standard_450_300",1);

      r = new CalculationRule(2,6.69);
      g.addRule(r); r.setOption(0,false);
      pm = new PropertyMatcher();
      r.addMatcher(pm); pm.setPattern("fischgrat_naturokork",1);

      r = new CalculationRule(2,8.55);
      g.addRule(r); r.setOption(0,false);
      pm = new PropertyMatcher();
      r.addMatcher(pm); pm.setPattern("renaissance_naturokork",1);

      r = new CalculationRule(2,8.55);
      g.addRule(r); r.setOption(0,false);
      pm = new PropertyMatcher();
      r.addMatcher(pm); pm.setPattern("empire_naturokork",1);

      r = new CalculationRule(2,14.22);
      g.addRule(r); r.setOption(0,false);
      pm = new PropertyMatcher();
      r.addMatcher(pm); pm.setPattern("mosaik1_600",1);

      r = new CalculationRule(2,17.10);
      g.addRule(r); r.setOption(0,false);
      pm = new PropertyMatcher();
      r.addMatcher(pm); pm.setPattern("mosaik1_450",1);

      r = new CalculationRule(2,23.70);
      g.addRule(r); r.setOption(0,false);
      pm = new PropertyMatcher();
      r.addMatcher(pm); pm.setPattern("mosaik1_300",1);

      r = new CalculationRule(2,18.03);
      g.addRule(r); r.setOption(0,false);
      pm = new PropertyMatcher();
      r.addMatcher(pm); pm.setPattern("mosaik2_600",1);

      r = new CalculationRule(2,23.70);
      g.addRule(r); r.setOption(0,false);
      pm = new PropertyMatcher();
      r.addMatcher(pm); pm.setPattern("mosaik2_450",1);

      r = new CalculationRule(2,37.92);
      g.addRule(r); r.setOption(0,false);
      pm = new PropertyMatcher();
      r.addMatcher(pm); pm.setPattern("mosaik2_300",1);

      r = new CalculationRule(2,26.58);
      g.addRule(r); r.setOption(0,false);
      pm = new PropertyMatcher();
      r.addMatcher(pm); pm.setPattern("mosaik4_600",1);

      r = new CalculationRule(2,36.99);
      g.addRule(r); r.setOption(0,false);
      pm = new PropertyMatcher();
      r.addMatcher(pm); pm.setPattern("mosaik4_450",1);

      r = new CalculationRule(2,65.43);
      g.addRule(r); r.setOption(0,false);
      pm = new PropertyMatcher();
      r.addMatcher(pm); pm.setPattern("mosaik4_300",1);

      r = new CalculationRule(2,22.77);
      g.addRule(r); r.setOption(0,false);
      pm = new PropertyMatcher();
      r.addMatcher(pm); pm.setPattern("vision_600",1);

      r = new CalculationRule(2,36.06);
      g.addRule(r); r.setOption(0,false);
      pm = new PropertyMatcher();
      r.addMatcher(pm); pm.setPattern("vision_450",1);

      r = new CalculationRule(2,71.10);
      g.addRule(r); r.setOption(0,false);
      pm = new PropertyMatcher();
      r.addMatcher(pm); pm.setPattern("vision_300",1);

      r = new CalculationRule(2,10.50);
      g.addRule(r); r.setOption(0,false);
      pm = new PropertyMatcher();
      r.addMatcher(pm); pm.setPattern("nuance_600",1);

      r = new CalculationRule(2,16.17);
      g.addRule(r); r.setOption(0,false);
      pm = new PropertyMatcher();
      r.addMatcher(pm); pm.setPattern("nuance_450",1);

      r = new CalculationRule(2,30.39);
      g.addRule(r); r.setOption(0,false);
      pm = new PropertyMatcher();
      r.addMatcher(pm); pm.setPattern("nuance_300",1);

      r = new CalculationRule(2,9.48);
      g.addRule(r); r.setOption(0,false);
      pm = new PropertyMatcher();
      r.addMatcher(pm); pm.setPattern("variance_600",1);

      r = new CalculationRule(2,15.24);
      g.addRule(r); r.setOption(0,false);
      pm = new PropertyMatcher();
      r.addMatcher(pm); pm.setPattern("variance_450",1);

      r = new CalculationRule(2,23.70);
      g.addRule(r); r.setOption(0,false);
      pm = new PropertyMatcher();
      r.addMatcher(pm); pm.setPattern("variance_300",1);

      r = new CalculationRule(2,24.72);
      g.addRule(r); r.setOption(0,false);
      pm = new PropertyMatcher();
      r.addMatcher(pm); pm.setPattern("wabe_1",1);

      r = new CalculationRule(2,35.13);
      g.addRule(r); r.setOption(0,false);
      pm = new PropertyMatcher();
      r.addMatcher(pm); pm.setPattern("wabe_2",1);

      r = new CalculationRule(2,40.80);
      g.addRule(r); r.setOption(0,false);
      pm = new PropertyMatcher();
      r.addMatcher(pm); pm.setPattern("wabe_3",1);

      r = new CalculationRule(2,24.72);
      g.addRule(r); r.setOption(0,false);
      pm = new PropertyMatcher();
      r.addMatcher(pm); pm.setPattern("newcastle",1);

      // Nine pattern names that receive the design surcharge rather than a fixed amount; each name
      // produces one rule in the loop below.
      String[] names = new String[] {
         "akustik_embedded_cork",
         "akustik_ladder",
         "akustik_irregular_strip",
         "akustik_1_2_strip",
         "akustik_oldGerman",
         "classic_swiss_1_2_diagonal",
         "classic_swiss_1_2_eckenschnitt",
         "classic_swiss_wuerfel_halb",
         "classic_swiss_wuerfel_diagonal"
      };

      // design surcharge for each of these patterns
      for (int i=0; i<names.length; i++)
      {
         // Surcharge rules use kind 4 with amount 5.2, clear option 1 instead of option 0, and set
         // pattern flag 0 instead of 1. Each one also gets a title looked up under
         // "Calculation.title.designsurcharge".
         r = new CalculationRule(4,5.2);
         g.addRule(r); r.setOption(1,false);
         r.title = m.getMessage("Calculation.title.designsurcharge");
         pm = new PropertyMatcher();
         r.addMatcher(pm); pm.setPattern(names[i],0);
      }

   }
}

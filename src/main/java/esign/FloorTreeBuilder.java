/*
 * Builds a quote from the client's floor regions and prices its items. populateTree adds one
 * section per region and turns each installed item into a priced line according to the product's
 * unit and size. Every line is fed to the calculation group of its pattern's price group, and the
 * group results are folded into one summary line per section before the region's accessories are
 * listed. computeQuantities converts item totals or counts into quantities for the unit, and
 * getMarkedUpPrice applies a quantity-dependent scale on top of the inherited markup.
 */
package esign;

import com.belretra.eroom.FloorRegion;
import com.belretra.parkettstudio.ParkettstudioClient;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.DefaultMessageResources;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class FloorTreeBuilder extends PriceCalculator {
    
    
    /** class member */
    public ParkettstudioClient client;



    /**
     * Construct a floor tree builder
     * @param client
     */
    public FloorTreeBuilder(final ParkettstudioClient client) {
        // The price catalog comes from the client, and message resources are built from the
        // application-wide configuration instance.
        super(client.priceCatalog, new DefaultMessageResources(
                ApplicationConfig.instance));
        this.client = client;
    }//construct().



    /**
     * Adds a section with the installed items and accessories
     * of each floor region.
     * @param rootElem
     */
    public final void populateTree(final Quote rootElem) {
        // Each region becomes one section, added to the root before its items are filled in.
        final List regions = client.getFloorRegions();
        for (int regionIndex = 0; regionIndex < regions.size(); ++regionIndex) {
            final FloorRegion region = (FloorRegion) regions.get(regionIndex);
            QuoteSection section;
            (section = new QuoteSection()).name 
                = "<b>" + region.getName() + "</b>";
            // The section keeps the region itself as its user object; the name is wrapped in bold
            // tags for display.
            section.userObject = region;
            rootElem.addSection(section);
            // Collects the calculation-group results of all items in this region; they are merged
            // into one line after the item loop.
            final List results = new ArrayList();
            final List installedItems = region.getInstalledItems();
            final int itemCount = installedItems.size();
            for (int itemIndex = 0; itemIndex < itemCount; ++itemIndex) {
                final InstallStats stats = (InstallStats) installedItems.get(itemIndex);
                Pattern pattern;
                // flagValue picks the pattern: 0 uses the first primary item's pattern, 1 the
                // first secondary item's pattern, and any other value gives none.
                switch (stats.flagValue()) {
                    case 0:
                        pattern = region.getFloorInstallation()
                        .getPrimaryItem(0).primary.pattern;
                        break;
                    case 1:
                        pattern = region.getFloorInstallation()
                        .getSecondaryItem(0).primary.pattern;
                        break;
                    case 2:
                        pattern = null;
                        break;
                    default:
                        pattern = null;
                        break;
                }
                final Product2 product;
                final PriceTotal item;
                // Area-priced products (unit "qm") go through createItemWithPricing when they are
                // length based or the item is enabled, with the two totals passed as quantities.
                if (((String) (product 
                        = (Product2) stats.getItem().getData()
                        ).getProperty("unit")).equals("qm") 
                        && (isLengthBased(product)
                                || stats.isEnabled())) {
                    item 
                    = createItemWithPricing(
                            product, 
                            BigDecimal.valueOf(
                                    stats.getTotalA()), 
                            BigDecimal.valueOf(
                                    stats.getTotalB()),
                                    stats.isEnabled());
                } else {
                    // Standard-size products use the largest count, the last element after an
                    // ascending sort, with zero as the second quantity. For example, counts {3, 7,
                    // 5} give 7.
                    if (isStandardSize(product)) {
                        final int[] counts;
                        Arrays.sort(counts 
                                = stats.getCounts());
                        item =  createItem(product, 
                                BigDecimal.valueOf(
                                        (double) counts[counts.length - 1])
                                 , BigDecimal.ZERO);
                    } else {
                        // All other products get both quantities converted by unit in
                        // computeQuantities.
                        final BigDecimal[] quantities = computeQuantities(stats, product);
                        item = createItem(product, quantities[0], quantities[1]);
                    }
                }
                section.addItem(item);
                // Every item, whichever branch built it, is also accumulated into the calculation
                // group chosen by its pattern's price group.
                final CalculationGroup group = priceList.groupFor(pattern.priceGroup);
                group.accumulate(this, item, product, pattern.key);
                results.addAll(group.results);
                // Results are copied out and then cleared, so the next item's accumulation starts
                // from an empty list even when it shares the same group.
                group.clearResults();
            }
            if (!results.isEmpty()) {
                final Iterator resultIterator = results.iterator();
                final PriceTotal first = (PriceTotal) resultIterator.next();
                // The unit prices of all results are summed into the first one; for example, 10, 5
                // and 2.5 give 17.5. Only that first result is added to the section.
                BigDecimal sum = first.unitPrice;
                while (resultIterator.hasNext()) {
                    sum = sum.add(((PriceTotal) resultIterator.next()).unitPrice);
                }
                first.unitPrice = sum;
                // The list price is recomputed after the first result's unit price has been
                // replaced by the sum.
                first.listPrice = first.getTotal();
                section.addItem(first);
            }
            // Accessories map each product to a Double quantity; each becomes a line with that
            // quantity and zero as the second quantity.
            final Map accessories = region.getInstalledAccessories();
            final Iterator accessoryIterator = accessories.keySet().iterator();
            while (accessoryIterator.hasNext()) {
                final Product2 accessory = (Product2) accessoryIterator.next();
                section.addItem(
                        createItem(accessory, new BigDecimal(
                                ((Double)
                                accessories.get(accessory)).doubleValue()), 
                                new BigDecimal(0)));
            }
        }
    }//populateTree().



    /**
     * Computes the two quantities of an installed item in the unit of its product.
     * @param stats
     * @param product
     * @return
     */
    private BigDecimal[] computeQuantities(
            final InstallStats stats, 
            final Product2 product) {
        // Both quantities start at zero, and that is what a unit other than lfm, qm or stk gets
        // back.
        final BigDecimal[] quantities = new BigDecimal[2];
        quantities[0] = BigDecimal.ZERO;
        quantities[1] = BigDecimal.ZERO;
        final String unit = getUnit(product);
        // Totals are multiplied by 1000 and divided by the product's width, with scale 0 and
        // rounding mode 0 (ROUND_UP). For example, total 2.5 and width 180 give 2500 / 180 ≈ 13.9,
        // rounded up to 14.
        if ("lfm".equals(unit)) {
            final BigDecimal width = new BigDecimal(
                    (String) product.getProperty("width"));
            quantities[0] = new BigDecimal(stats.getTotalA() 
                    * 1000.0).divide(width, 0, 0);
            quantities[1] = new BigDecimal(stats.getTotalB() 
                    * 1000.0).divide(width, 0, 0);
        } else if ("qm".equals(unit)) {
            // Uses the recorded piece counts when at least one of them is non-zero.
            quantities[0] = new BigDecimal(stats.getCountA());
            quantities[1] = new BigDecimal(stats.getCountB());
            if (quantities[0].signum() == 0 
                    && quantities[1].signum() == 0) {
                // When both counts are zero, totals are multiplied by 1E6 and divided by the
                // product's area, rounded up to whole units. For example, 3.0 with area 150000
                // gives 20.
                quantities[0] = new BigDecimal(
                        stats.getTotalA() * 1E6).divide(
                                getArea(product), 0, 0);
                quantities[1] = new BigDecimal(
                        stats.getTotalB() * 1E6).divide(
                                getArea(product), 0, 0);
            }
        } else if ("stk".equals(unit)) {
            // Counts are used directly.
            quantities[0] = new BigDecimal(stats.getCountA());
            quantities[1] = new BigDecimal(stats.getCountB());
        }
      return quantities;
    }//computeQuantities().



    /**
     * Return the marked up price
     * @param product
     * @param quantity
     * @return
     */
    @Override
    public final BigDecimal getMarkedUpPrice(
            final Product2 product, final BigDecimal quantity) {
        BigDecimal price 
            = super.getMarkedUpPrice(product, quantity);
        final Object property;
        final BigDecimal factor;
        // Scaling applies only when the product has a priceScale property that returns a factor
        // for this quantity, and that factor does not equal HUNDRED. BigDecimal.equals also
        // compares scale.
        if ((property = product.getProperty("priceScale")) != null
                && (factor = ((PriceScale) property).getFactor(quantity)) != null
                && !factor.equals(HUNDRED)) {
           // Multiplies by the factor and divides by HUNDRED, keeping 2 decimals with rounding
           // mode 4 (ROUND_HALF_UP).
           price = price.multiply(factor).divide(HUNDRED, 2, 4);
        }
        return price;
    }//getMarkedUpPrice().



   
}//FloorTreeBuilder.

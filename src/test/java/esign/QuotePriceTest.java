package esign;

import static org.junit.jupiter.api.Assertions.*;

import com.belretra.util.MessageResources;

import java.math.BigDecimal;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/** Prices of installed cork tiles: rounding to packages and units, the waste and design rules of the price list, the quote's total. */
class QuotePriceTest
{
    static void assertAmount(String expected, BigDecimal actual)
    {
        // compareTo ignores scale, so "11.88" also matches 11.880.
        assertEquals(0, new BigDecimal(expected).compareTo(actual), expected + " <> " + actual);
    }

    @Test
    void installedItemsArePricedWithTheRulesOfThePriceList()
    {
        CatalogManager catalog = new CatalogManager();
        CategoryEntry tile = new CategoryEntry("NK-600");
        tile.name = "Korkplatte 600 x 300";
        tile.setProperty("unit", "qm");
        tile.setProperty("length", "600");
        tile.setProperty("width", "300");
        tile.setProperty("packingUnit", "1.98");
        tile.setProperty("privateP", "30.00");
        catalog.getProductTree().addItem(tile);
        PriceCalculator calculator = new PriceCalculator(catalog, new MessageResources(null, false) {
            // Every key looks up as "Designzuschlag", so the name of the surcharge line is known.
            public String lookup(Locale locale, String key) { return "Designzuschlag"; }
        });
        CalculationGroup cork = calculator.priceList.groupFor("NaturoKork");

        // 8.50 + 1.50 qm laid in a "salmiak" pattern: 10 qm are 6 packages of 1.98 qm at 30.00
        PriceTotal salmiak = calculator.createItemWithPricing(tile, new BigDecimal("8.50"), new BigDecimal("1.50"), false);
        assertEquals("Korkplatte 600 x 300", salmiak.name);
        // 10 / 1.98 = 5.05 rounds up to 6 packages. 6 x 1.98 = 11.88 qm, and 11.88 x 30.00 =
        // 356.40.
        assertAmount("11.88", salmiak.unitPrice);
        assertAmount("356.40", salmiak.listPrice);
        // the salmiak rule adds 24.63 % waste and prices whole tiles
        cork.accumulate(calculator, salmiak, tile, "salmiak");
        // accumulate changes the item in place: it gets position 1 and 14.81 x 30.00 = 444.30.
        // Salmiak adds no result line.
        assertEquals(1, salmiak.position);
        assertAmount("14.81", salmiak.unitPrice);
        assertAmount("444.30", salmiak.listPrice);
        assertTrue(cork.results.isEmpty());

        // 20 tiles (3.60 qm) in the "akustik_ladder" design: 2 packages, plus a design surcharge line
        PriceTotal ladder = calculator.createItem(tile, new BigDecimal("20"), BigDecimal.ZERO);
        // 20 tiles of 0.6 x 0.3 m make 3.60 qm. 3.60 / 1.98 = 1.82 rounds up to 2 packages, which
        // is 3.96 qm.
        assertAmount("3.96", ladder.unitPrice);
        cork.accumulate(calculator, ladder, tile, "akustik_ladder");
        // 3.96 x 30.00 = 118.80.
        assertAmount("118.80", ladder.listPrice);
        assertEquals(1, cork.results.size());
        PriceTotal surcharge = (PriceTotal) cork.results.get(0);
        assertEquals("Designzuschlag", surcharge.name);
        assertAmount("156.00", surcharge.listPrice);

        QuoteSection section = new QuoteSection(-1, "Wohnzimmer");
        section.addItem(salmiak);
        section.addItem(ladder);
        section.addItem(surcharge);
        Quote quote = new Quote();
        quote.addSection(section);
        // 444.30 + 118.80 + 156.00 = 719.10.
        assertAmount("719.10", quote.totalByType(1));
    }
}

/*
 * Checks that a legacy offer becomes a floorstudio quote. The test fills the shared CatalogManager
 * with two service entries, parses the OFFER XML and passes it to OfferTransformer, which writes
 * through an XStream PrettyPrintWriter. It then parses that output again and reads the Quote
 * element back. The assertions cover the header, the closing text, the subtotal and three quote
 * lines whose names, units and totals come partly from the offer and partly from the catalog.
 */
package esign;

import static org.junit.jupiter.api.Assertions.*;

import com.belretra.xml.Document;
import com.belretra.xml.Element;
import com.belretra.xml.Parser;
import com.thoughtworks.xstream.io.xml.PrettyPrintWriter;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** A legacy offer (service and pricing configurations) written as a floorstudio quote and read back. */
class QuoteOfferTest
{
    /**
     * Two product configurations: a service with area 24.5, price 18.90 and an extra of 2.80
     * linked to SV-20, and a pricing block linked to SV-30 with quantity 10 at 4.50. The Hints
     * note becomes the quote's last text section.
     */
    static final String OFFER = "<Project><Offer date=\"Tue Nov 03 10:15:00 CET 2026\">"
        + "<ProductConfiguration guid_product=\"dec33c30-090d-de92-0574-cc4f2b3bc453\">"
        + "<TextFeatureChoice key=\"Service.ItemNumber\" text=\"SV-10\"/>"
        + "<TextFeatureChoice key=\"Service.ItemDescription\" text=\"Verlegung\"/>"
        + "<NumericFeatureChoice key=\"Service.FloorArea\" value=\"24.5\"/>"
        + "<NumericFeatureChoice key=\"Service.ItemArea\" value=\"24.5\"/>"
        + "<NumericFeatureChoice key=\"Service.ItemPrice\" value=\"18.90\"/>"
        + "<NumericFeatureChoice key=\"Service.Extra\" value=\"2.80\"><FeatureLink link=\"ParquetServices.ServiceLeistung.SV-20.Preis\"/></NumericFeatureChoice>"
        + "</ProductConfiguration>"
        + "<ProductConfiguration guid_product=\"dec33c30-79a9-b1ab-51ea-ca6369b05a04\">"
        + "<NumericFeatureChoice key=\"Pricing.ServiceQuantity\" value=\"10\"><FeatureLink link=\"PreparationServices.ServiceLeistung.SV-30.Menge\"/></NumericFeatureChoice>"
        + "<NumericFeatureChoice key=\"Pricing.ServicePrice\" value=\"4.50\"><FeatureLink link=\"PreparationServices.ServiceLeistung.SV-30.Preis\"/></NumericFeatureChoice>"
        + "</ProductConfiguration>"
        + "<Hints note=\"Lieferung frei Haus\"/></Offer></Project>";

    /**
     * Reads the text of the first child element with the given tag. Every quote field checked
     * below is compared as this raw text.
     */
    static String text(Element parent, String tag)
    {
        return parent.getChildElement(tag).getTextNode().getNodeValue();
    }

    @Test
    void offerIsWrittenAsQuote() throws Exception
    {
        CatalogManager catalog = new CatalogManager();
        CategoryEntry laying = new CategoryEntry("SV-10");
        laying.setProperty("unit", "qm");
        catalog.getProductTree().addItem(laying);
        CategoryEntry skirting = new CategoryEntry("SV-20");
        skirting.name = "Sockelleisten montieren";
        skirting.setProperty("unit", "lfm");
        catalog.getProductTree().addItem(skirting);
        // The catalog is installed as the shared instance before the transform runs. The skirting
        // line's name and unit asserted below exist only on the SV-20 entry set up here.
        CatalogManager.setInstance(catalog);
        Parser parser = new Parser();
        Document offer = parser.parse(new ByteArrayInputStream(OFFER.getBytes("UTF-8")));

        StringWriter xml = new StringWriter();
        new OfferTransformer().transform(offer, new PrettyPrintWriter(xml));

        // The writer's output is parsed again, so the assertions test the serialized XML and not
        // objects in memory.
        Element quote = new Parser().parse(new ByteArrayInputStream(xml.toString().getBytes("UTF-8"))).getDocumentElement().getChildElement("Quote");
        assertNotNull(quote.getAttribute("creationDate"));
        assertEquals("Lieferung frei Haus", text(quote, "lastTextSection"));
        // compareTo ignores scale. The expected total is 463.05 for laying (24.5 × 18.90), plus
        // 68.60 for skirting (24.5 × 2.80), plus 45.00 for preparation (10 × 4.50), which gives
        // 576.65.
        assertEquals(0, new BigDecimal("576.65").compareTo(new BigDecimal(text(quote, "subTotal"))));
        Vector lines = quote.getElementsByTagName("QuoteLine");
        assertEquals(3, lines.size());
        // The asserted order puts the linked SV-20 line first, then the laying service, then the
        // SV-30 pricing line.
        Element skirtingLine = (Element) lines.get(0), layingLine = (Element) lines.get(1), preparationLine = (Element) lines.get(2);
        assertEquals("Sockelleisten montieren", text(skirtingLine, "name"));
        assertEquals("lfm", text(skirtingLine, "unit"));
        assertEquals("Verlegung", text(layingLine, "name"));
        assertEquals("24.5", text(layingLine, "quantity"));
        // This is compared as a string, so the scale matters too: 24.5 × 18.90 is written with
        // three decimals, as 463.050.
        assertEquals("463.050", text(layingLine, "lineTotal"));
        assertEquals("SV-30", text(preparationLine, "itemKey"));
        assertEquals("45.00", text(preparationLine, "lineTotal"));
    }
}

/*
 * Converts a legacy offer document into a floorstudio element. collectProducts first sorts the
 * offer's ProductConfiguration elements into pattern sources, one pricing element and service
 * elements, and stores them in shared fields that every later step reads, so it must run before
 * writeFloorstudio. writeFloorstudio then writes a Quote built from those elements, followed by a
 * pattern-model with one pattern per resolvable source. Last, it hands the document to
 * EroomLegacyFormatTransformer along with a map from each cid to the path of its written pattern.
 * Feature values come from the dotted link attribute of each feature's FeatureLink child, and
 * quantities and prices are parsed as BigDecimal from attribute strings.
 */
package esign;

import com.belretra.eroom.xml.EroomLegacyFormatTransformer;
import com.belretra.xml.AbstractTransformer;
import com.belretra.xml.Document;
import com.belretra.xml.Element;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class OfferTransformer extends AbstractTransformer
{
	private static Logger log = Logger.getLogger("com.belretra.parkettstudio.xml.legacy.OfferTransformer");
	
	/**
	 * All ProductConfiguration elements of the offer; findElementByCid searches only this list.
	 */
	public Vector productConfigurations;
	/**
	 * Elements that get a pattern written, in order: region designs and friezes first, then
	 * unreferenced products that carry a pattern key. The same element can appear more than once
	 * if several regions reference it.
	 */
	public Vector patternSources, designSources, friezeSources;
	/**
	 * Element whose guid_product equals the fixed pricing value; if several match, the last one
	 * wins. It is not reset between calls.
	 */
	public Element pricingElement;
	public Vector serviceElements;
	/**
	 * Pattern key (the last segment of a Verbandart or VerbandartFries link) mapped to the type id
	 * passed to PatternInstaller. A key missing from this map makes writePattern skip the source.
	 */
	public HashMap patternTypeIds = createPatternTypeIds();

	@Override
	public final void transform(Document parDocument, HierarchicalStreamWriter writer)
	{
		Element offerEl;
		
		// The superclass call comes first because writeFloorstudio and
		// EroomLegacyFormatTransformer use the inherited writer and document fields. If there is
		// no Offer element, nothing more is written.
		super.transform(parDocument, writer);
		
		if ((offerEl = findElement(parDocument.getDocumentElement(), "Offer")) != null)
		{
			collectProducts(offerEl);
			
			writeFloorstudio(offerEl);
		}
	}
	
	@Override
	public final void writeElement(Element parElement)
	{
		String tag = parElement.getTagName();
		
		if (tag.equalsIgnoreCase("Offer"))
		{
			// This writes from the fields filled by an earlier collectProducts call; nothing here
			// fills them.
			writeFloorstudio(parElement);
		}
	}

	private void collectProducts(Element parOfferEl)
	{
		// The four vectors are rebuilt on every call, so each offer starts with empty source
		// lists.
		productConfigurations = parOfferEl.getElementsByTagName("ProductConfiguration");
		patternSources = new Vector();
		designSources = new Vector();
		friezeSources = new Vector();
		serviceElements = new Vector();
		
		// process regions to create list pattern references
		Vector regions = parOfferEl.getElementsByTagName("FloorRegion");
		Element patternEl;
		for (int i = 0; i < regions.size(); i++)
		{
			Element region = (Element) regions.get(i);
			// Each FloorRegion's design and frieze attributes hold cids. A match is added both to
			// the general pattern list and to its specific list.
			if ((patternEl = findElementByCid(region.getAttribute("design"))) != null)
			{
				patternSources.add(patternEl);
				designSources.add(patternEl);
			}
			if ((patternEl = findElementByCid(region.getAttribute("frieze"))) != null)
			{
				patternSources.add(patternEl);
				friezeSources.add(patternEl);
			}
		}
		// add orphaned pattern elements not already included
		for (Iterator it = productConfigurations.iterator(); it.hasNext();)
		{
			Element productEl = (Element) it.next();
			// Region-referenced products are already listed, and skipping them keeps each one from
			// being added a second time by this loop.
			if (patternSources.contains(productEl))
				continue;
			String cid = productEl.getAttribute("cid");
			if (cid != null && cid.length() > 0)
			{
				// A product with a non-empty cid becomes a pattern source only if one of its
				// features carries a Verbandart or VerbandartFries link.
				String verband = findPatternKey(productEl);
				if (verband != null)
					patternSources.add(productEl);
			}
		}

		// extract other info, like pricing and service elements
		for (Iterator it = productConfigurations.iterator(); it.hasNext();)
		{
			Element productEl = (Element) it.next();
			// Only products that are not pattern sources are checked for the fixed guid_product
			// values that mark pricing and service elements.
			if (patternSources.contains(productEl))
				continue;
			
			String guid = productEl.getAttribute("guid_product");
			if ("dec33c30-79a9-b1ab-51ea-ca6369b05a04".equals(guid))
				pricingElement = productEl;
			else if ("dec33c30-090d-de92-0574-cc4f2b3bc453".equals(guid))
				serviceElements.add(productEl);					
		}
	}
	
	private void writeFloorstudio(Element parOfferEl)
	{	
		// Output order is the quote, then the pattern-model, then the legacy transformer's output,
		// all inside one floorstudio node.
		writer.startNode("floorstudio");
		writer.addAttribute("version", "4.0");
		
		buildQuote(parOfferEl);
		
		HashMap patRefResolver = new HashMap();
		// The resolver must be fully filled before it is handed to the legacy transformer, which
		// reads the cid references from it.
		writePatternReferences(patRefResolver);
		
		EroomLegacyFormatTransformer trans = new EroomLegacyFormatTransformer();
		trans.setPatternReferences(patRefResolver);
		trans.transform(document, writer);
		
		writer.endNode();
	}

	private static HashMap createPatternTypeIds()
	{
		HashMap map = new HashMap();
		// Several keys share one id, for example 13Verband and 13RueckVerband both map to 6, and
		// WilderVerbandFries maps to the same 3 as WilderVerband.
		map.put("WilderVerband", new Integer(3));
		map.put("11Verband", new Integer(4));
		map.put("12Verband", new Integer(5));
		map.put("13Verband", new Integer(6));
		map.put("13RueckVerband", new Integer(6));
		map.put("14Verband", new Integer(7));
		map.put("14RueckVerband", new Integer(7));
		map.put("WuerfelVerband", new Integer(8));
		map.put("LeiterVerband", new Integer(9));
		map.put("Fischgraet", new Integer(0));
		map.put("DoppelFischgraet", new Integer(1));
		map.put("DreifachFischgraet", new Integer(2));
		map.put("WilderVerbandFries", new Integer(3));
		map.put("11VerbandFries", new Integer(4));
		map.put("12VerbandFries", new Integer(5));
		map.put("13VerbandFries", new Integer(6));
		map.put("14VerbandFries", new Integer(7));
		return map;
	}
		
	private void writePatternReferences(HashMap parPatRefResolver)
	{
		// idx counts only the patterns actually written, so a skipped source does not shift the
		// paths of the patterns after it.
		int idx = 0;
		writer.startNode("pattern-model");
		writer.startNode("patterns");
		// write referenced patterns
		for (int i = 0; i < patternSources.size(); i++)
		{
			Element source = (Element) patternSources.get(i);
			
			String cid = source.getAttribute("cid");
			
			// write pattern definition and get its reference
			if (writePattern(source))
			{
				// The first written pattern gets the plain path. Later ones get a 1-based index,
				// so idx 1 gives pattern-model/patterns/pattern[2]. If a cid occurs twice, the
				// later path overwrites the earlier one in the map.
				String ref = "pattern-model/patterns/pattern";
				if (idx > 0)
					ref += "[" + (idx + 1) + "]";
			
				// and keep reference
				parPatRefResolver.put(cid, ref);
			
				idx++;
			}
		}
		writer.endNode();
		writer.endNode();
	}
	
	private boolean writePattern(Element source)
	{
		// Each of the four lookups below returns false before anything is written, so a failed
		// source leaves no partial pattern node.
		String verband = findPatternKey(source);
		if (verband == null)
			return false;
		Integer patternTypeId = (Integer) patternTypeIds.get(verband);
		if (patternTypeId == null)
			return false;
		
		// copy sortiments
		String sortimentsKey = findSortimentKey(source);
		if (sortimentsKey == null)
			return false;
		
		ArrayList sortimentList = new ArrayList();
		// resolvePatternName also fills sortimentList, which is read below only when a pattern
		// name comes back.
		String patternRef = PatternInstaller.resolvePatternName(patternTypeId.intValue(), sortimentsKey, sortimentList);
		if (patternRef == null)
			return false;
		
		writer.startNode("pattern");
			writer.startNode("pattern-definition");
			writer.addAttribute("external", patternRef);
			writer.endNode();

			writer.startNode("items");
			for (int i = 0; i < sortimentList.size(); i++)
			{
				String sortimentRef = (String) sortimentList.get(i);
				// A null or empty sortiment entry is written as an empty null node. This keeps the
				// number of child nodes equal to the list size.
				if (sortimentRef == null || sortimentRef.length() <= 0)
				{
					writer.startNode("null");
					writer.endNode();
				}
				else
				{
					writer.startNode("item");
					writer.addAttribute("external", sortimentRef);
					writer.endNode();
				}
			}
			writer.endNode();
		writer.endNode();
		
		return true;
	}	
	
	private String findPatternKey(Element parEl)
	{
		Vector features = parEl.getElementsByTagName("FeatureChoice");
		// check every feature for "Verbandart" or "VerbandartFries" attribute
		for (int i = 0; i < features.size(); i++)
		{			
			Element feature = (Element) features.get(i);
			String value;
			if ((value = findFeatureValue(feature, "Verbandart")) != null)
				return value;
			if ((value = findFeatureValue(feature, "VerbandartFries")) != null)
				return value;
		}
		return null;
	}
	
	private String findSortimentKey(Element parEl)
	{
		Vector features = parEl.getElementsByTagName("FeatureChoice");
		// check every feature for "SortimentAuswahl"
		for (int i = 0; i < features.size(); i++)
		{			
			Element feature = (Element) features.get(i);
			String value;
			if ((value = findFeatureValue(feature, "SortimentAuswahl")) != null)
				return value;
		}
		return null;
	}
	
	private void buildQuote(Element parOfferEl)
	{
		Quote quote = new Quote();
		
		QuoteSection section = new QuoteSection();
			// The quote always has exactly this one section at index 0, which every add method
			// writes into.
			section.name = "";
		quote.addSection(section);
		
		int linesWritten = addProductLines(quote);
		// Accessory lines from the pattern sources are used only when no service or pricing line
		// was produced.
		if (linesWritten == 0)
			addPriceLines(quote, null, null);

		String dateStr = parOfferEl.getAttribute("date");
		if (dateStr.length() > 0)
		{
				// convert date
				SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
				try
				{
					quote.creationDate = dateFormat.parse(dateStr);
				}
				catch (ParseException parEx)
				{
					log.severe("Can't convert old date '" + dateStr + "'");
				}
		}

		Element hintsEl = parOfferEl.getChildElement("Hints");
		if (hintsEl != null)
		{
			// Every Hints attribute is visited, but only the one named note is kept as the closing
			// text.
			Hashtable atts = hintsEl.getAttributes();
			Enumeration attNames = atts.keys();
			while (attNames.hasMoreElements())
			{
				String attName = (String) attNames.nextElement();
				String attValue = hintsEl.getAttribute(attName);
				// only the note is taken over, a rebate is ignored
				if (attName.equals("note"))
				{
					quote.lastTextSection = attValue;
				}
			}
		}
		
		quote.subtotal = quote.totalByType(1);
		// A null grandTotal makes writeValue leave the grandTotal element out entirely.
		quote.grandTotal = null;
		
		writeQuote(quote);
	}

	// ------------------------------------------------------------------------------------------------------------------------------------
	
	private void writeQuote(Quote quote)
	{
		writer.startNode("Quote");
		if (quote.creationDate != null)
			writer.addAttribute("creationDate", Long.toString(quote.creationDate.getTime()));
		
		writeValue("subTotal", quote.subtotal);
		writeValue("grandTotal", quote.grandTotal);
		writeValue("lastTextSection", quote.lastTextSection);
		
		writer.startNode("sections");
		for (Iterator it = quote.sections.iterator(); it.hasNext();)
			writeSection((QuoteSection) it.next());
		writer.endNode();
		writer.endNode();
	}
	
	private void writeSection(QuoteSection section)
	{
		writer.startNode("Section");
		
		writeValue("name", section.name);
		
		writer.startNode("quoteLines");
		for (Iterator it = section.items.iterator(); it.hasNext();)
			writeQuoteLine((CostItem) it.next());
		writer.endNode();
		
		writer.endNode();
	}	
	
	private void writeQuoteLine(CostItem item)
	{
		writer.startNode("QuoteLine");
		
		writeValue("itemKey", item.description);
		writeValue("name", item.name);
		writeValue("quantity", item.quantity);
		writeValue("unit", item.unit);
		writeValue("unitPrice", item.unitPrice);
		// Output element names differ from the CostItem field names. For example, category is
		// written as currency and note as taxCode.
		writeValue("currency", item.category);
		writeValue("lineTotal", item.listPrice);
		writeValue("taxCode", item.note);
		writeValue("tax", item.netPrice);
		
		writer.endNode();
	}
	
	private void writeValue(String parName, Object parValue)
	{
		// Null values and empty strings produce no element at all; any other object is written
		// with its toString.
		String value = null;
		if (parValue instanceof String)
		{
			value = (String) parValue;
			if (value == null || value.length() == 0)
				value = null;
		}
		else if (parValue != null)
			value = parValue.toString();
		if (value != null)
		{
			writer.startNode(parName);
			writer.setValue(value);
			writer.endNode();			
		}
	}	
	
	private int addProductLines(Quote quote)
	{
		int linesWritten = 0;
		
		ItemModel productTree = CatalogManager.getInstance().productTree;
		
		// add lines for the service elements
		for (int s = 0; s < serviceElements.size(); s++)
		{
			Element serviceEl = (Element) serviceElements.get(s);
			
			String serviceNumber = null, serviceDescription = null;
			Vector texts = serviceEl.getElementsByTagName("TextFeatureChoice");
			// The text features are scanned from last to first without a break, so when several
			// keys end the same way, the first one in document order is the value that remains.
			for (int i = texts.size() - 1; i >= 0; i--)
			{
				Element textValue = (Element) texts.get(i);			
				String valueKey = textValue.getAttribute("key");
				String valueText = textValue.getAttribute("text");
				if (valueKey.endsWith("ItemNumber"))
					serviceNumber = valueText;
				else if (valueKey.endsWith("ItemDescription"))
					serviceDescription = valueText;
			}
			
			Vector numerics = serviceEl.getElementsByTagName("NumericFeatureChoice");
			
			String serviceQuantity = null;
				// Scanned from the end with a break, so the last FloorArea feature in document
				// order supplies the quantity that all linked lines of this service share.
				for (int i = numerics.size() - 1; i >= 0; i--)
				{
					Element numericValue = (Element) numerics.get(i);
					String valueKey = numericValue.getAttribute("key");
					if (valueKey == null)
						continue;
					if (valueKey.endsWith("FloorArea"))
					{
						String valueText = numericValue.getAttribute("value");
						serviceQuantity = valueText;
						break;
					}
				}

			String serviceUnit = null;
			String servicePrice = null;

			for (int i = 0; i < numerics.size(); i++)
			{
				Element numericValue = (Element) numerics.get(i);
					// Features without a ParquetServices link are unit or price inputs for the
					// service line itself; later matches overwrite earlier ones.
					String serviceNo = extractServiceKey(numericValue, false);
					if (serviceNo == null)
					{
					String valueKey = numericValue.getAttribute("key");
					String valueText = numericValue.getAttribute("value");
					if (valueKey.endsWith("ItemArea"))
					{
							serviceUnit = valueText;
					}		
					else if (valueKey.endsWith("ItemPrice"))
					{
							servicePrice = valueText;
					}
				}
				try
				{
					// A linked feature becomes a line only when a floor area was found and its own
					// value is not the literal string 0. The floor area is used as the quantity
					// and the feature value as the price.
					if (serviceNo != null && serviceQuantity != null)
					{
						String quantity = numericValue.getAttribute("value");
						if (!quantity.equals("0"))
						{
							if (serviceNo != null)
							{
								// An unknown product number is logged and replaced by a
								// CategoryEntry built from the number, so the line is still
								// written.
								Product2 product = (Product2) productTree.getItem(new Identifier(serviceNo));
								if (product == null)
								{
									log.severe("product " + serviceNo + " not found!");
									product = new CategoryEntry(serviceNo);
								}
							
								CostItem line = createQuoteLine(product, serviceQuantity, null, quantity);
								QuoteSection section0 = (QuoteSection) quote.sections.get(0);
								section0.addItem(line);	
								linesWritten++;
							}
						}
					}
				}
				catch (NumberFormatException parEx)
				{
					// A quantity or price that BigDecimal rejects drops only this line, and
					// linesWritten is not incremented for it.
					log.log(Level.SEVERE, "Error converting line", parEx);
				}						
			}
			
			// write the service line itself
			if (serviceNumber != null && serviceUnit != null)
			{
				Product2 product = (Product2) productTree.getItem(new Identifier(serviceNumber));
				if (product == null)
				{
					log.severe("product " + serviceNumber + " not found!");
					product = new CategoryEntry(serviceNumber);
				}
			
				CostItem line = createQuoteLine(product, serviceUnit, serviceDescription, servicePrice);
				QuoteSection section0 = (QuoteSection) quote.sections.get(0);
				section0.addItem(line);
				linesWritten++;
			}
		}

		// add pricing elements, if existent
		if (pricingElement != null)
		{
			Vector numerics = pricingElement.getElementsByTagName("NumericFeatureChoice");
			HashSet servicePricings = new HashSet();
			HashMap serviceQuantities = new HashMap();
			HashMap servicePrices = new HashMap();
			// Gathers quantity and price per service key from PreparationServices links. The set
			// records every key seen under either suffix.
			for (int i = 0; i < numerics.size(); i++)
			{
				Element numericValue = (Element) numerics.get(i);
				String serviceKey = extractServiceKey(numericValue, true);
				if (serviceKey != null)
				{
					String valueKey = numericValue.getAttribute("key");
					String valueText = numericValue.getAttribute("value");
					if (valueKey.endsWith("ServiceQuantity"))
					{
						serviceQuantities.put(serviceKey, valueText);
						servicePricings.add(serviceKey);
					}
					else if (valueKey.endsWith("ServicePrice"))
					{
						servicePrices.put(serviceKey, valueText);
						servicePricings.add(serviceKey);
					}
				}
			}

			// A HashSet gives no defined iteration order, so the order of these lines in the
			// section is not fixed.
			for (Iterator it = servicePricings.iterator(); it.hasNext();)
			{
				try
				{
					String serviceNo = (String) it.next();
					Product2 product = (Product2) productTree.getItem(new Identifier(serviceNo));
					if (product == null)
					{
						log.severe("product " + serviceNo + " not found!");
						product = new CategoryEntry(serviceNo);
					}
				
					String quantity = (String) serviceQuantities.get(serviceNo);
					// A key that has a price but no quantity produces no line. A key with a
					// quantity but no price passes a null price, which makes createQuoteLine fall
					// back to the product's own price.
					if (quantity == null)
						continue;
					String unitPrice = (String) servicePrices.get(serviceNo);
				
					CostItem line = createQuoteLine(product, quantity, null, unitPrice);
					QuoteSection section0 = (QuoteSection) quote.sections.get(0);
					section0.addItem(line);				
					linesWritten++;
				}
				catch (NumberFormatException parEx)
				{
					log.log(Level.SEVERE, "Error converting line", parEx);
				}						
			}
		}
		
		return linesWritten;
	}
	
	private void addPriceLines(Quote quote, MarkerFour marker, QuoteAccumulator accum)
	{
		ItemModel productTree = CatalogManager.getInstance().productTree;

		for (int i = 0; i < patternSources.size(); i++)
		{
			Element source = (Element) patternSources.get(i);
			
			Vector numerics = source.getElementsByTagName("NumericFeatureChoice");
			for (int k = 0; k < numerics.size(); k++)
			{
				Element numericValue = (Element) numerics.get(k);
				// Only features whose link contains a Zubehoer segment carry an accessory number.
				// Others yield null, yet their value is still read and compared with 0.
				String prodNo = findAccessoryKey(numericValue);
			
				try
				{
					String quantity = numericValue.getAttribute("value");
					if (quantity.equals("0"))
						continue;
					
					if (prodNo != null)
					{
						Product2 product = (Product2) productTree.getItem(new Identifier(prodNo));
						if (product == null)
						{
							log.severe("product " + prodNo + " not found!");
							product = new CategoryEntry(prodNo);
						}
						
						// Each of the three targets is optional, and the only call in this class
						// passes a quote and two nulls.
						if (quote != null)
						{
							CostItem line = createQuoteLine(product, quantity, null, null);
							QuoteSection section0 = (QuoteSection) quote.sections.get(0);
							section0.addItem(line);
						}
						
						if (marker != null)
						{
							// only checks that the quantity is a number
							new BigDecimal(quantity);
						}

						if (accum != null)
						{
							// The amount is built from the parsed quantity and the product's price
							// and then added to the accumulator.
							QuoteAmount qa = new QuoteAmount();
							qa.quantity = new BigDecimal(quantity);
							qa.taxRate = product.getPrice();
							qa.unitPrice = qa.getTotal();
							qa.unitPrice.multiply(new BigDecimal("1.16"));
							accum.add(qa);
						}
					}
				}
				catch (NumberFormatException parEx)
				{
					log.log(Level.SEVERE, "Error converting line", parEx);
				}						
			}
		}
	}
	
	private static CostItem createQuoteLine(Product2 parProduct, String parQuantity, String parName, String parPrice)
	{
		CostItem line = new CostItem();
		
		// description = product_no
		line.description = parProduct.getIdentifier().value;
		
		// quantity = part_count
		line.quantity = new BigDecimal(parQuantity);
		
		// unit
		Object oUnit = parProduct.getProperty("unit");
		line.unit = oUnit != null ? oUnit.toString() : null;
		
		// name = product_name
		line.name = parName;
		if (line.name == null)
			line.name = parProduct.getName();
		// The name falls back from the given name to the product name, and then to the product
		// number when that name is null or empty.
		if (line.name == null || line.name.length() == 0)
			line.name = parProduct.getIdentifier().value;

		// use the given price, else the "price" property, else the product's price
		BigDecimal bigPrice = null;
		if (parPrice != null)
		{
			bigPrice = new BigDecimal(parPrice);
		}
		else
		{
			Object oPrice = parProduct.getProperty("price");
			if (oPrice != null)
			{
				// The price property is cast to String, so a value of any other type makes this
				// throw ClassCastException.
				String strPrice = (String) oPrice;
				bigPrice = new BigDecimal(strPrice);
			}			
			if (bigPrice == null)
				bigPrice = parProduct.getPrice();
		}
		line.unitPrice = bigPrice;
		// listPrice is taken from getTotal only after quantity and unitPrice have been set on the
		// line.
		line.listPrice = line.getTotal();
		
		line.note = null;
		line.netPrice = null;
		
		return line;
	}
	
	// ------------------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * Tries to determine the key of the service from the feature link.
	 * 
	 * @param parFeature the feature element
	 * @param isPricing whether the feature belongs to the pricing element
	 * @return the service key, or null
	 */
	private static String extractServiceKey(Element parFeature, boolean isPricing)
	{
			Element linkEl = (Element) parFeature.getChildElement("FeatureLink");
			if (linkEl != null)
			{
				String link = linkEl.getAttribute("link");
				// The prefix depends on the source. For a service element, the link
				// ParquetServices.ServiceLeistung.S1.Menge yields S1. A link with no dot after the
				// key segment yields null.
				String patternKey = (isPricing) ? "PreparationServices.ServiceLeistung." : "ParquetServices.ServiceLeistung.";
				if (link.startsWith(patternKey))
				{
					int start = patternKey.length();
					int end = link.indexOf('.', start);
					if (end != -1)
						return link.substring(start, end);
				}
				return null;
			}
			return null;
	}

	private String findAccessoryKey(Element parValue)
	{
		return findFeatureValue(parValue, "Zubehoer");
	}
	
	private static String findFeatureValue(Element parValue, String parCriterium)
	{
		Element linkEl = (Element) parValue.getChildElement("FeatureLink");
		if (linkEl != null)
		{
			String link = linkEl.getAttribute("link");
			boolean fStarted = false;
			String lastPart = null;
			// Returns the last dot-separated segment when any segment equals the criterion. For
			// example, criterion Verbandart on link A.Verbandart.Fischgraet gives Fischgraet,
			// while link A.Verbandart gives Verbandart itself.
			for (StringTokenizer st = new StringTokenizer(link, "."); st.hasMoreElements(); )
			{
				lastPart = st.nextToken();
				if (lastPart.equals(parCriterium))
					fStarted = true;
			}
			return (fStarted) ? lastPart : null;
		}
		return null;
	}	

	private Element findElementByCid(String parCid)
	{
		// Linear scan that returns the first product whose cid equals the argument, or null when
		// none matches.
		for (int i = 0; i < productConfigurations.size(); i++)
		{
			Element productEl = (Element) productConfigurations.get(i);
			if (parCid.equals(productEl.getAttribute("cid")))
				return productEl;
		}
		return null;
	}
    
}

/*
 * Configures an XStream instance so that PriceScale elements read from a distributed assortment
 * file are tied to the price scale model of their table column. A message resource built over the
 * file's own properties supplies localized scale names. An anonymous reference updater is
 * installed on the price scale converter. For each price scale read, it either adds the new scale
 * to the column's model or merges it into the model's existing scale with the same key and returns
 * that existing instance. The `processed` list lives as long as the converter, so each existing
 * scale is merged at most once.
 */
package com.belretra.assortment.eda;

import com.belretra.assortment.EDADeployTool$PropertyMessageResources;
import com.belretra.assortment.PriceScaleColumnFactory$PriceScaleCellParser;
import com.belretra.assortment.PriceScaleModel;
import com.belretra.assortment.model.AssortmentTableColumn;
import com.belretra.assortment.model.BaseConverter;
import com.belretra.assortment.xml.DistributedAssortmentFile;
import com.thoughtworks.xstream.XStream;

import esign.PriceScale;
import esign.PriceScaleConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the price scale converter used by the distributer extended data 
 * format.
 */
public class AdditionalEdaConverters
	implements DistributedAssortmentFile.AdditionalConverter
{

	@Override
	public final void configure(DistributedAssortmentFile distributerAssortmentFile, XStream stream) {
		stream.alias("PriceScale", PriceScale.class);
		EDADeployTool$PropertyMessageResources fileMessages = new EDADeployTool$PropertyMessageResources();
		// Localized names are looked up as "<column identifier>.<price scale key>". For example,
		// column "Price" and key "A" give "Price.A".
		fileMessages.properties = distributerAssortmentFile.properties;
		PriceScaleConverter priceScaleUpdater = new PriceScaleConverter(null,
		                                                                fileMessages,
		                                                                stream.getMapper());
		// resolves read price scales against the price scale model of the column
		priceScaleUpdater.referenceUpdater = new Object() {
			// Holds the existing model scales that have already been merged. `contains` uses
			// `equals`, so a scale that is already listed is never merged again.
			public List processed = new ArrayList<>();

			public final PriceScale updateReference(PriceScale priceScale, PriceScaleConverter converter, AssortmentTableColumn column) {
				// Scales read for any other column, or with no column, are returned unchanged.
				if (column != null && column.parser instanceof PriceScaleColumnFactory$PriceScaleCellParser) {
					// retrieve price scale model
					PriceScaleModel priceScaleModel = ((PriceScaleColumnFactory$PriceScaleCellParser)column.parser).model;
					PriceScale existing = priceScaleModel.findByKey(priceScale.key);
					// When the key is new, the read scale itself goes into the model, with its
					// name replaced if a localized name exists.
					if (existing == null) {
						String localizedScaleName = null;
						if (((BaseConverter)converter).messages != null) 
							localizedScaleName = ((BaseConverter)converter).messages.getMessage(column.getIdentifier() + "." + priceScale.key);
						if (localizedScaleName != null) 
							priceScale.name = localizedScaleName;
						priceScaleModel.addItem(priceScale);
					} else if (existing != priceScale) {
						// Only the first read scale for a given existing key is merged and
						// renamed. Later duplicates of that key skip this block but are still
						// swapped for the model's instance below.
						if (!processed.contains(existing)) {
							processed.add(existing); // merge in overwrites
							String localizedScaleName = null;
							if (((BaseConverter)converter).messages != null) 
								localizedScaleName = ((BaseConverter)converter).messages.getMessage(column.getIdentifier() + "." + priceScale.key);
							if (localizedScaleName != null) 
								existing.name = localizedScaleName;
							priceScale.mergeInto(existing);
						}
						// Returning the model's instance means every reference to this key
						// resolves to one shared object.
						priceScale = existing;
					}
				}
				return priceScale;
			}
		};
		// Only the registered converter applies the reference updater during reads.
		stream.registerConverter(priceScaleUpdater);
	}
}

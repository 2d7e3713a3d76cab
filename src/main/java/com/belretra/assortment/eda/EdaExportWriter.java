/*
 * Builds an assortment file with the inherited EDA writer logic, then attaches EDA-specific
 * additional converters before returning it.
 */
package com.belretra.assortment.eda;

import com.belretra.assortment.model.Assortment;
import com.belretra.assortment.xml.DistributedAssortmentFile;

/**
 * Creates files in EDA format.
 */
public class EdaExportWriter extends AbstractEdaExportWriter {

	public EdaExportWriter() {
	}

	@Override
	public final DistributedAssortmentFile createFile(final Assortment assortment) {
		final DistributedAssortmentFile dfile = super.createFile(assortment);
		// Assigned after the parent call returns, so it overrides any converter the parent set.
		dfile.additionalConverter = new AdditionalEdaConverters();
		return dfile;
	}
}

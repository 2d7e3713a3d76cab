/*
 * An AssortmentFile for distributed use. It switches the table-model and row converters into
 * distributed mode. An optional AdditionalConverter hook can extend the XStream setup.
 */
package com.belretra.assortment.xml;

import com.belretra.assortment.model.Assortment;
import com.belretra.assortment.model.AssortmentTableModelConverter;
import com.belretra.assortment.model.TableRowConverter;
import com.thoughtworks.xstream.XStream;

public class DistributedAssortmentFile extends AssortmentFile {

    public AdditionalConverter additionalConverter;

    public DistributedAssortmentFile(Assortment assortment) {
        super(assortment);
    }

    @Override
    public final void setupXStream(XStream xs) {
        super.setupXStream(xs);
        // The hook runs after the base setup, so it can override what super configured. When no
        // hook is set, only the base setup applies.
        if (additionalConverter != null) {
            additionalConverter.configure(this, xs);
        }
    }

    @Override
    public final void configureConverters(
            AssortmentTableModelConverter assortmentTableModelC,
            TableRowConverter tableRowC) {
        assortmentTableModelC.setFlags(true, false);
        // Both converters are passed in by the caller, so these settings change the given
        // instances directly.
        tableRowC.distributed = true;
    }

    /**
     * Set through the public additionalConverter field and called once per setupXStream call, with
     * this file and the XStream being set up.
     */
    public interface AdditionalConverter {

        /**
         * Configures the XStream used by the given file.
         * @param xStream the XStream to configure
         */
        void configure(DistributedAssortmentFile disAssortmentFile, XStream xStream);
    }
}

/*
 * Reads a Niche: a new niche gets its representations, then readComponentField applies each child.
 * Writing uses the marshal inherited from WallComponentConverter.
 */
package com.belretra.eroom.xml;

import com.belretra.eroom.Niche;
import com.belretra.eroom.RepresentationFactory;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;

public class NicheConverter extends WallComponentConverter {
	public boolean canConvert(Class type) {
		return type.equals(Niche.class);
	}
	
	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {
		Niche niche = new Niche();
		
		RepresentationFactory.getInstance().createRepresentations(niche);
		
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String fieldName = reader.getNodeName();
					
			// The result is ignored, so names that neither readComponentField nor readObjectField
			// knows are skipped.
			readComponentField(niche, fieldName, reader, context);
					
			reader.moveUp();
		}
		
		return niche;
	}
}

package esign;

import com.belretra.xml.Document;
import com.belretra.xml.Element;

/**
 * A feature entry of a unit document; keeps its XML attributes.
 */
public final class FeatureElement extends Element implements UnitItem {

	public FeatureElement(Document doc) {
		super("Feature", doc);
	}
}

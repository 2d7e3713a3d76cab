/*
 * An XStream converter writes an AttributeSet2 as up to three attributes, key, name and default,
 * and reads them back. canConvert uses equals, so subclasses are not matched. A null key or name
 * is left out, and default is written only when visible is true.
 */
package esign;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public final class KeyedItemConverter implements Converter {
	public final boolean canConvert(Class type) {
		return type.equals(AttributeSet2.class);
	}

	public final void marshal(Object source, HierarchicalStreamWriter writer,
			MarshallingContext context) {
		AttributeSet2 pair = (AttributeSet2) source;
		if (pair.key != null)
			writer.addAttribute("key", pair.key);
		if (pair.name != null)
			writer.addAttribute("name", pair.name);
		if (pair.visible)
			writer.addAttribute("default", Boolean.toString(pair.visible));
	}

	public final Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {
		AttributeSet2 pair = new AttributeSet2();

		String val;

		if ((val = reader.getAttribute("key")) != null)
			pair.key = val;

		if ((val = reader.getAttribute("name")) != null)
			pair.name = val;

		// Boolean.parseBoolean gives true only for "true" in any case, so "yes" reads as false; an
		// absent attribute leaves the constructor's value.
		if ((val = reader.getAttribute("default")) != null)
			pair.visible = Boolean.parseBoolean(val);

		return pair;
	}
}

/*
 * Maps XML tag names to element objects while a document is built, so that parsing a unit
 * description fills a UnitData record. A UnitData tag becomes the document's unitData. Each later
 * feature-like tag creates a FeatureElement and adds it to that record through a tag-specific
 * method. The three task tags return anonymous elements whose attribute parsing writes straight
 * into unitData. Any other tag falls through to the base Document.
 */
package com.belretra.repository;

import com.belretra.util.Log;
import com.belretra.xml.DOMException;
import com.belretra.xml.Document;
import com.belretra.xml.Element;

import esign.FeatureElement;
import esign.UnitData;

import java.util.Hashtable;

public class UnitDocument extends Document {
	/**
	 * Set only by a UnitData tag, and dereferenced by every feature and task branch. A UnitData
	 * tag must therefore come before any of those tags, or a NullPointerException follows.
	 */
	public UnitData unitData;

	@Override
	public final Element createElement(String name) throws DOMException {
		Log.debug("UnitDocument: Creating element " + name);
		if (name == null) {
			// A null tag name is rejected with DOMException code 5 before any equals call could
			// throw a NullPointerException.
			throw new DOMException((short) 5, "createElement failed, invalid tag name");
		} else if (name.equals("UnitData")) {
			// A second UnitData tag replaces the record, so features created earlier stay attached
			// to the old one.
			unitData = new UnitData(this);
			return unitData;
		} else if (name.equals("Feature")) {
			// Each feature branch returns a fresh FeatureElement and differs only in the UnitData
			// method that receives it.
			FeatureElement feature = new FeatureElement(this);
			unitData.addPoint(feature);
			return feature;
		} else if (name.equals("FeatureType")) {
			FeatureElement feature = new FeatureElement(this);
			unitData.addLine(feature);
			return feature;
		} else if (name.equals("FeatureGroup")) {
			FeatureElement feature = new FeatureElement(this);
			unitData.addCurve(feature);
			return feature;
		} else if (name.equals("NumericFeature")) {
			FeatureElement feature = new FeatureElement(this);
			unitData.addText(feature);
			return feature;
		} else if (name.equals("SurfaceTexture")) {
			FeatureElement feature = new FeatureElement(this);
			unitData.addImage(feature);
			return feature;
		} else if (name.equals("SurfaceColor")) {
			FeatureElement feature = new FeatureElement(this);
			unitData.addGroup(feature);
			return feature;
		} else if (name.equals("GeometryFile")) {
			FeatureElement feature = new FeatureElement(this);
			unitData.addMarker(feature);
			return feature;
		} else if (name.equals("SwitchMap")) {
			FeatureElement feature = new FeatureElement(this);
			unitData.addExtra(feature);
			return feature;
		} else if (name.equals("CopyTask")) {
			return new Element("CopyTask", this) {
				@Override
				public final boolean parseAttributes(Hashtable attributes) {
					String filename = (String) attributes.get("filename");
					String targetDirectory = (String) attributes.get("targetDirectory");
					// filename is required, while targetDirectory may be null and is passed on as
					// it is. Returning false signals that the attributes were not accepted.
					if (filename != null) {
						unitData.setProperty(filename, targetDirectory);
						return true;
					}
					return false;
				}
			};
		} else if (name.equals("JarCopyTask")) {
			return new Element("JarCopyTask", this) {
				@Override
				public final boolean parseAttributes(Hashtable attributes) {
					String filename = (String) attributes.get("filename");
					String targetDirectory = (String) attributes.get("targetDirectory");
					if (filename != null) {
						// Follows the same rule as CopyTask, but the pair goes to setSetting
						// instead of setProperty.
						unitData.setSetting(filename, targetDirectory);
						return true;
					}
					return false;
				}
			};
		} else if (name.equals("ConfigurationTask")) {
			return new Element("ConfigurationTask", this) {
				@Override
				public final boolean parseAttributes(Hashtable attributes) {
					String name = (String) attributes.get("name");
					String query = (String) attributes.get("value");
					String resourceBundle = (String) attributes.get("target");
					// name and value are required; target is optional and may reach addRow as
					// null.
					if (name != null && query != null) {
						unitData.addRow(name, query, resourceBundle);
						return true;
					}
					return false;
				}
			};
		} else {
			return super.createElement(name);
		}
	}
}

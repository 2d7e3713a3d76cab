package com.belretra.eroom.xml;

import com.belretra.eroom.geom.Path;
import com.belretra.xml.AbstractTransformer;
import com.belretra.xml.Document;
import com.belretra.xml.Element;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import esign.Vector2d;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class EroomLegacyFormatTransformer extends AbstractTransformer {
	public HashMap patternReferences;
	
	public void setPatternReferences(HashMap patternReferences) {
		this.patternReferences = patternReferences;
	}
	
	@Override
	public void transform(Document document, HierarchicalStreamWriter writer) {
		super.transform(document, writer);
		Element rootElement;
		// Find the eroom config in document.
		if ((rootElement = findElement(document.getDocumentElement(),"EroomConfiguration")) != null) {
			// Found it. Now write the output stream.
			writeConfiguration(rootElement);
		}
	}

	@Override
	public final void writeElement(Element in) {
		String tag = in.getTagName();
		// Only the first five tags match regardless of case; the rest must match exactly. An
		// unknown tag writes nothing.
		if (tag.equalsIgnoreCase("EroomConfiguration")) {
			writeConfiguration(in);
		} else if (tag.equalsIgnoreCase("Wall")) {
			writeWall(in);
		} else if (tag.equalsIgnoreCase("Window")) {
			writeWindow(in);
		} else if (tag.equalsIgnoreCase("Door")) {
			writeDoor(in);
		} else if (tag.equalsIgnoreCase("Niche")) {
			writeNiche(in);
		} else if (tag.equals("Floor")) {
			writeFloor(in);
		} else if (tag.equals("DimensioningLine")) {
			writeDimensioningLine(in);
		} else if (tag.equals("FloorRegion")) {
			writeFloorRegion(in);
		} else if (tag.equals("Bar")) {
			writeBar(in);
		} else if (tag.equals("Part")) {
			writePart(in);
		} else if (tag.equals("ExpansionJoint")) {
			writeExpansionJoint(in);
		}
	}
	
	public final void writeConfiguration(Element in) {
		this.writer.startNode("eroom");
		writeJoinedAttributes(in, new String[] { "x", "y" }, "origin");
		writeChildElements(in, null, "objects");
		this.writer.endNode();
	}

	public final void writeCommonAttributes(Element in) {
		writeAttributeNode(in, "id", "id");
		writeAttributeNode(in, "name", "name");
	}

	public final void writeWall(Element in) {
		this.writer.startNode("wall");
		writeCommonAttributes(in);
		writeAttributeNode(in, "left", "left-wall");
		writeAttributeNode(in, "right", "right-wall");
		writeJoinedAttributes(in, new String[] { "x1", "y1" }, "p1");
		writeJoinedAttributes(in, new String[] { "x2", "y2" }, "p2");
		writeAttributeNode(in, "height", "height");
		writeAttributeNode(in, "depth", "depth");
		writeAttributeNode(in, "fixed", "fixed");
		writeAttributeNode(in, "texture", "texture");
		writeAttributeNode(in, "color", "color");
		writeChildElements(in, null, "wall-components");
		this.writer.endNode();
	}

	public final void writeOpeningGeometry(Element in) {
		writeCommonAttributes(in);
		writeJoinedAttributes(in, new String[] { "x", "y", "width", "height"},
				"shape");
		writeAttributeNode(in, "nicheDepthFront", "niche-depth-front");
		writeAttributeNode(in, "nicheDepthBack", "niche-depth-back");
		writeAttributeNode(in, "nicheHeight", "niche-height");
	}

	public final void writeWindow(Element in) {
		this.writer.startNode("window");
		writeOpeningGeometry(in);
		writeAttributeNode(in, "windowTexture", "window-texture");
		writeAttributeNode(in, "windowColor", "window-color");
		writeAttributeNode(in, "frameTexture", "frame-texture");
		writeAttributeNode(in, "frameColor", "frame-color");
		this.writer.endNode();
	}

	public final void writeDoor(Element in) {
		this.writer.startNode("door");
		writeOpeningGeometry(in);
		writeAttributeNode(in, "innerDoor", "inner-door");
		writeAttributeNode(in, "rightDoor", "right-door");
		writeAttributeNode(in, "doorTexture", "door-texture");
		writeAttributeNode(in, "doorColor", "door-color");
		writeAttributeNode(in, "frameTexture", "frame-texture");
		writeAttributeNode(in, "frameColor", "frame-color");
		this.writer.endNode();
	}

	public final void writeNiche(Element in) {
		this.writer.startNode("niche");
		writeOpeningGeometry(in);
		this.writer.endNode();
	}

	public final void writeFloor(Element in) {
		this.writer.startNode("floor");
		writeCommonAttributes(in);
		writeAttributeNode(in, "wall", "wall");
		writeChildElements(in, null, "floor-regions");
		this.writer.endNode();
	}

	public final void writeDimensioningLine(Element in) {
		this.writer.startNode("dimensioning-line");
		writeCommonAttributes(in);
		writeAttributeNode(in, "left", "left-target");
		writeAttributeNode(in, "leftPoint", "left-target-point");
		writeAttributeNode(in, "right", "right-target");
		writeAttributeNode(in, "rightPoint", "right-target-point");
		writeJoinedAttributes(in, new String[] { "x1", "y1" }, "p1");
		writeJoinedAttributes(in, new String[] { "x2", "y2" }, "p2");
		writeAttributeNode(in, "distance", "distance");
		writeJoinedAttributes(in, new String[] { "textx", "texty" },
				"text-position");
		this.writer.endNode();
	}

	public final void writeFloorRegion(Element in) {
		writer.startNode("floor-region");
		writeCommonAttributes(in);
		String points = in.getAttribute("points");
		if (points != null && points.length() > 0) {
			ArrayList pointList = parsePoints(points);
			// writeRegionPath rewrites the path, reference, fixed, borders and accessories
			// attributes on the input element. It must therefore run before those attributes are
			// written below and before writeAccessories reads accessories.
			writeRegionPath(in, pointList);
		}
		writeAttributeNode(in, "reference", "reference-edge");
		writeAttributeNode(in, "referenceAngle", "reference-angle");
		writeAttributeNode(in, "automaticAlignment", "automatic-alignment");
		writeJoinedAttributes(in, new String[] { "startx", "starty" }, "start-point");
		writeFloorInstallation(in.getAttribute("design"), in.getAttribute("frieze"));
		writeAttributeNode(in, "friezeWidth", "frieze-width");
		writeAttributeNode(in, "friezeWidthStrict", "frieze-width-strict");
		writeAttributeNode(in, "path", "path");
		writeAttributeNode(in, "fixed", "fixed");
		writeAttributeNode(in, "borders", "borders");
		writeChildElements(in, "Bar", "bars");
		// Without Part children, build them from the accessories attribute.
		ArrayList accessories = getChildElements(in, "Part");
		// writeAccessories appends Part children to the input element, and the next line writes
		// them. Existing Part children are written as they stand.
		if (accessories.size() == 0)
			writeAccessories(in);
		writeChildElements(in, "Part", "edge-accessories");
		writer.endNode();
	}

	public final void writeFloorInstallation(String design, String frieze) {
		String mainPattern, frizePattern;
		mainPattern = frizePattern = null;
		if (design != null) {
			// patternReferences must be set before transforming a region with design or frieze. A
			// key with no entry gives no pattern-layer, but both layer nodes are always written,
			// empty if need be.
			mainPattern = (String) patternReferences.get(design);
		}
		if (frieze != null) {
			frizePattern = (String) patternReferences.get(frieze);
		}
		if (mainPattern != null) {
			mainPattern = "../../../../../../../../../" + mainPattern;
		}
		if (frizePattern != null) {
			frizePattern = "../../../../../../../../../" + frizePattern;
		}
		writer.startNode("floor-installation");
		writer.startNode("main-pattern-Layers");
		if (mainPattern != null) {
			writer.startNode("pattern-layer");
			writer.startNode("pattern");
			writer.addAttribute("reference", mainPattern);
			writer.endNode();
			writer.endNode();
		}
		writer.endNode();
		writer.startNode("frieze-pattern-Layers");
		if (frizePattern != null) {
			writer.startNode("pattern-layer");
			writer.startNode("pattern");
			writer.addAttribute("reference", frizePattern);
			writer.endNode();
			writer.endNode();
		}
		writer.endNode();
		writer.endNode();
	}

	public final void writeBar(Element in) {
		this.writer.startNode("bar");
		writeCommonAttributes(in);
		writeAttributeNode(in, "index", "index");
		writeAttributeNode(in, "material", "material");
		writeAttributeNode(in, "type", "type");
		writeJoinedAttributes(in, new String[] { "x", "y", "width", "height" },
				"bounds");
		this.writer.endNode();
	}

	public final void writePart(Element in) {
		this.writer.startNode("part");
		writeCommonAttributes(in);
		writeAttributeNode(in, "identifier", "identifier");
		writeAttributeNode(in, "edge", "edge");
		this.writer.endNode();
	}

	public final void writeExpansionJoint(Element in) {
		writer.startNode("expansion-joint");
		writeCommonAttributes(in);
		writeJoinedAttributes(in, new String[] { "x1", "y1" }, "p1");
		writeJoinedAttributes(in, new String[] { "x2", "y2" }, "p2");
		writeAttributeNode(in, "depth", "depth");
		writer.endNode();
	}

	public static ArrayList parseTokens(String in) {
		ArrayList ret = new ArrayList();
		if (in == null || in.length() == 0)
			return ret;
		// Space and comma both separate, and runs of them give no empty tokens, so "a, b" yields
		// two tokens. A null or empty string yields an empty list.
		StringTokenizer tokens = new StringTokenizer(in, " ,", false);
		while (tokens.hasMoreTokens()) {
			ret.add(tokens.nextToken());
		}
		return ret;
	}

	/**
	 * Joins with ", ", the form parseTokens splits again: ["3", "x"] gives "3, x". Needs at least
	 * one element, since the buffer is created on the first.
	 */
	public static String joinList(ArrayList in) {
		StringBuffer ret = null;
		for (int i = 0; i < in.size(); i++) {
			if (ret != null) {
				ret.append(", ");
			} else {
				ret = new StringBuffer();
			}
			ret.append(in.get(i));
		}
		return ret.toString();
	}

	/**
	 * Reads x, y pairs, so "0,0 4,0 4,3 0,0" gives four points whose last is the same instance as
	 * the first. A trailing lone value is dropped through the caught NoSuchElementException. A
	 * non-numeric token throws NumberFormatException out.
	 */
	public static ArrayList parsePoints(String in) {
		boolean inAddingLoopPoints = false;
		Vector2d lastAdded = null;
		Vector2d loopStartPoint = null;
		ArrayList ret = new ArrayList();
		StringTokenizer tokens = new StringTokenizer(in, " ,", false);
		while (tokens.hasMoreTokens()) {
			try {
				// Extract X,Y from two consecutive tokens.
				double x = Double.valueOf(tokens.nextToken()).doubleValue();
				double y = Double.valueOf(tokens.nextToken()).doubleValue();
				Vector2d v = new Vector2d(x, y);
				if (lastAdded != null) {
					// Coordinates must match exactly. lastAdded is set only by the first point
					// after a closed loop.
					if (lastAdded.x == v.x && lastAdded.y == v.y) {
						// This is a duplicate; reuse the stored one.
						v = lastAdded;
						// Forget the last point added.
						lastAdded = null;
					}
				}
				if (inAddingLoopPoints) {
					// A loop was closed just before.
					inAddingLoopPoints = false;
					// This is the first point after that loop.
					// Remember it; the next point may be a duplicate of it.
					lastAdded = v;
				}
				// loopStartPoint is set once and never reset, so only points equal to the very
				// first point count as closing a loop.
				if (loopStartPoint == null) {
					// This is our first point, remember it; it could come up as
					// a duplicate.
					loopStartPoint = v;
				} else if (loopStartPoint.x == v.x && loopStartPoint.y == v.y) {
					// We made a loop.
					// This point is a duplicate of the very first point we made;
					// treat it as such.
					v = loopStartPoint;
					// Forget the last point added.
					lastAdded = null;
					// Remember that a loop was just closed.
					inAddingLoopPoints = true;
				}
				// Add this point.
				ret.add(v);
			} catch (NoSuchElementException nseex) {
				// That's it.
			}
		}
		return ret;
	}

	public final void writeRegionPath(Element in, ArrayList points) {
		// Builds a path from the points and keeps the fixed, borders and
		// accessories lists parallel to the points of that path.
		int selected = -1;
		String largestArea = in.getAttribute("reference");
		if (largestArea != null && largestArea.length() > 0) {
			// A reference that is not an integer throws NumberFormatException from here.
			selected = Integer.valueOf(largestArea).intValue();
		}
		ArrayList fixed = parseTokens(in.getAttribute("fixed"));
		ArrayList border = parseTokens(in.getAttribute("borders"));
		ArrayList gap = parseTokens(in.getAttribute("accessories"));
		Vector2d start;
		Vector2d v;
		ArrayList remove = new ArrayList();
		Path path = new Path();
		int count = points.size();
		boolean seenSubPath = false;
		int ix = 0;
		while (ix < count) {
			// One point is dropped between sub-paths and its index recorded. For the first
			// sub-path this is its closing point; for a later one it is the point after its
			// closing point.
			if (seenSubPath) {
				// Previously, a sub-path has been made; mark this point for
				// removal.
				remove.add(new Integer(ix));
				ix++;
				if (ix >= count) {
					break;
				}
			}
			start = (Vector2d) points.get(ix++);
			path.moveTo(new Vector2d(start.x, start.y));
			// Add all points in this subpath.
			while (ix < count) {
				v = (Vector2d) points.get(ix);
				// Sub-paths close on identity, not on coordinates. parsePoints hands back the same
				// Vector2d instance for a repeated point, so a separate point with equal
				// coordinates is drawn as a line instead.
				if (v != start) {
					path.lineTo(new Vector2d(v.x, v.y));
					ix++;
				} else {
					// This point is equal to the beginning of this subpath.
					// It's the last point; do not add; remove.
					if (seenSubPath) {
						remove.add(new Integer(ix));
						ix++;
					}
					break;
				}
			}
			// Close with a line segment.
			path.closePath();
			seenSubPath = true; // Record that we have seen a subpath.
		}
		/*
		 * Points marked for removal are not part of the path, so they are
		 * also removed from the auxiliary data lists fixed, border and gap,
		 * which must stay parallel to the points of the path.
		 */
		if (remove.size() > 0) {
			ArrayList newBorder = new ArrayList();
			ArrayList newFixed = new ArrayList();
			ArrayList newGap = new ArrayList();
			int elementsBefore = 0;
			// remove is ascending because ix only grows, so the scan can stop at the first index
			// at or past selected. With remove = [4, 9], selected 7 becomes 6, selected 12 becomes
			// 10, and selected 4 becomes 3.
			if (selected != -1) {
				// Removed points up to the reference point shift its index down.
				elementsBefore = remove.size();
				for (int j = 0; j < remove.size(); j++) {
					int rem = ((Integer) remove.get(j)).intValue();
					if (rem < selected) {
						// Keep scanning; there may be more points removed before.
						continue;
					} else if (rem == selected) {
						// The reference point itself was marked for removal;
						// count it as well.
						elementsBefore = (j + 1);
					} else {
						// Only the removed points scanned so far lie before
						// the reference point.
						elementsBefore = j;
					}
					break;
				}
				selected = selected - elementsBefore;
			}
			// The three lists may differ in length. Token j belongs to point j, and each list
			// keeps only its own entries whose index was not removed.
			int n = Math.max(border.size(), Math.max(fixed.size(), gap.size()));
			for (int j = 0; j < n; j++) {
				if (remove.contains(new Integer(j))) {
					continue;
				}
				if (j < border.size())
					newBorder.add(border.get(j));
				if (j < fixed.size())
					newFixed.add(fixed.get(j));
				if (j < gap.size())
					newGap.add(gap.get(j));
			}
			border = newBorder;
			fixed = newFixed;
			gap = newGap;
		}
		// Set on the XML element the path component of the FloorRegion.
		in.setAttribute("path", path.toString());
		if (selected != -1) {
			// Write out the adjusted reference edge.
			in.setAttribute("reference", Integer.toString(selected));
		}
		// Now write out the rest of the parallel arrays.
		if (fixed.size() > 0) {
			// The size checks keep empty lists away from joinList and leave the attribute as it
			// was.
			in.setAttribute("fixed", joinList(fixed));
		}
		if (border.size() > 0) {
			in.setAttribute("borders", joinList(border));
		}
		if (gap.size() > 0) {
			in.setAttribute("accessories", joinList(gap));
		}
	}

	public final void writeAccessories(Element in) {
		ArrayList parts = parseTokens(in.getAttribute("accessories"));
		String uuid;
		Element part;
		for (int i = 0; i < parts.size(); i++) {
			uuid = (String) parts.get(i);
			// A token reading "null" is skipped but still uses up its index, so "a, null, b" gives
			// Parts on edges 0 and 2.
			if (uuid == null || uuid.equals("null"))
				continue;
			part = document.createElement("Part");
			part.setAttribute("identifier", uuid);
			part.setAttribute("edge", Integer.toString(i));
			in.appendChild(part);
		}
	}

}

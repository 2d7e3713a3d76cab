/*
 * Shows a floor region in a 3D browser by wrapping the output node of the object returned by
 * getBoden() in its own transform. registerUse and unregisterUse set and clear that object's
 * browser. update swaps the output node in only when forceUpdate is set, then clears the flag.
 */
package com.belretra.eroom.representation;

import com.belretra.eroom.FloorRegion;
import com.belretra.x3d.X3DBrowser;

import esign.GroupNode2;
import esign.TypedNamed;

public class FloorRegion3D extends Representation3D {
	public FloorRegion floorRegion;
	
	public FloorRegion3D(FloorRegion floorRegion) {
		super(floorRegion);
		this.floorRegion = floorRegion;
	}
	
	@Override
	public void registerUse(X3DBrowser canvas, Representation3D parentRepresentation) {
		floorRegion.getBoden().browser = canvas;
		super.registerUse(canvas, parentRepresentation);
	}
	
	@Override
	public void unregisterUse() {
		floorRegion.getBoden().browser = null;
		super.unregisterUse();
	}

	@Override
	public void update() {
		// recreate node, if necessary
		if (node == null) {
			node = browser.createTransform();
			attach();
		}
		// A null output node leaves the transform empty.
		GroupNode2 groundFloorGroup = floorRegion.getBoden().outputNode;
		if (floorRegion.forceUpdate) {
			if (groundFloorGroup != null)
				node.setChildren(new TypedNamed[] {groundFloorGroup});
			else
				node.removeAllChildren();
			floorRegion.forceUpdate = false;
		}
	}
}

/*
 * Computes lightmaps for every floor in the room, first turning on each floor's lightmap. Each
 * floor's builder gets a grid from the floor polygon. It then renders with the 3D nodes of all
 * floor regions excluded, after which the command stops itself.
 */
package com.belretra.eroom.command;

import com.belretra.eroom.Floor;
import com.belretra.eroom.FloorRegion;
import com.belretra.eroom.representation.Representation3D;

import esign.Sketch;

import java.util.ArrayList;
import java.util.List;

/**
 * Calculates lightmaps.
 */
public class UpdateLightmapsCmd extends Command {

	public UpdateLightmapsCmd() {
		super("Update Lightmaps", null, null);
	}
	
	public void start() {
		super.start();
		List rooms = commandPanel.getRoom().getObjects();
		ArrayList builders = new ArrayList();
		ArrayList receivers = new ArrayList();
		// Every object is scanned before any rendering, so regions listed after a floor are still
		// among its excluded nodes.
		for (int i=0; i<rooms.size(); i++) {
			Object object = rooms.get(i);
			if (object instanceof Floor) {
				Floor floor = (Floor) object;
				floor.setEnableLightmap(true);
				Sketch builder = floor.getLightmap();
				if (builder != null) {
					builder.buildGrid(floor.getFloorPolygon(), 0.0f, null);
					builders.add(builder);
				}
			} else if (object instanceof FloorRegion) {
				FloorRegion region = (FloorRegion) object;
				Representation3D rep3D = region.findRepresentation3D();
				if (rep3D != null && rep3D.getNode() != null) {
					receivers.add(rep3D.getNode());
				}
			}
		}
		for (int i=builders.size()-1; i>=0; i--) {
			Sketch builder = (Sketch) builders.get(i);
			// Every builder receives the same receivers list.
			builder.setExcludedNodes(receivers);
			builder.render();
		}
		stop();
	}
}

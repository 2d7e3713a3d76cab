/*
 * Builds and keeps the 3D model of a window within its wall. On the first update it loads a model
 * from a resource, measures its bounding box and looks up the glass and frame appearances; every
 * update then scales and moves that model to the window's front rectangle and the wall's depth,
 * and copies the window's textures and colors onto it.
 */
package com.belretra.eroom.representation;

import com.belretra.eroom.Window;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.Log;

import esign.BoundaryHolder;
import esign.ColoredItem;
import esign.TypedNamed;
import esign.DoubleRectangle;
import esign.ImageLink;
import esign.TransformNode2;
import esign.Util3D;
import esign.Vector3f2;

import java.awt.Color;

public class Window3D extends Representation3D {
	public Window window;
	/**
	 * Bounding box of the loaded model, filled once on the first update; modelSize is used as the
	 * far corner, so modelSize minus modelOrigin is the extent.
	 */
	public Vector3f2 modelOrigin = new Vector3f2();
	public Vector3f2 modelSize = new Vector3f2();

	public BoundaryHolder windowNode;
	public BoundaryHolder frameNode;

	public Window3D(Window window) {
		super(window);
		this.window = window;
	}


	@Override
	public void update() {
		if (node == null) {
			String initialWindowURI = ApplicationConfig.instance.getResource("/x3d/Window.wrl").toString();
			TypedNamed[] windowRoots = null;

			try {
				windowRoots = browser.loadNodes(initialWindowURI);
			} catch (Exception e) {
				Log.log(2L, "error loading " + initialWindowURI);
			}

			node = (TransformNode2) windowRoots[0];
			Util3D.boundingBoxFromRoots(windowRoots, modelOrigin, modelSize);

			// Either lookup may return null; the texture and color updates below then skip that
			// part.
			windowNode = (BoundaryHolder) findNode(node, "WindowApp");
			frameNode = (BoundaryHolder) findNode(node, "WindowFrameApp");

			//normal attach
			attach();
		}

		double wallDepth = window.getWall().getDepthInternal();
		double depthCoords[] = window.getWall().getDepthCoords();

		DoubleRectangle windowRect = window.getFrontShape();

		Vector3f2 modelSizeDif = modelSize.subtract(modelOrigin);
		Vector3f2 modelScale = new Vector3f2();
		// Each axis scale stretches the model extent to the target size, e.g. an extent of 1 on x
		// and a window width of 30 gives a scale of 30.
		modelScale.x = (float)windowRect.width / modelSizeDif.x;
		modelScale.y = (float)windowRect.height / modelSizeDif.y;
		modelScale.z = (float)wallDepth / modelSizeDif.z;
		node.setScale(modelScale);

		Vector3f2 center = new Vector3f2();
		// Shifts by the scaled origin so the model's box corner lands at the window corner, e.g.
		// an origin x of -0.5 at scale 30 gives rect.x + 15.
		center.x = (float)windowRect.x - modelOrigin.x * modelScale.x;
		center.y = (float)windowRect.y - modelOrigin.y * modelScale.y;
		// The depth places the model at the wall's first depth coordinate.
		center.z = (float)depthCoords[0] - modelOrigin.z * modelScale.z;
		node.setTranslation(center);


		//update the texture and color only if changed
		if (windowNode != null) {
			ImageLink image;
			// A value is written only when both it and its target exist and it differs from the
			// current one.
			if ((image = windowNode.getTexture()) != null) {
				String url;
				if ((url = window.getWindowTexture()) != null) {
					if (!url.equals(image.getUrl()))
						image.setUrl(url);
				}
			}

			ColoredItem material;
			if ((material = windowNode.getMaterial()) != null) {
				Color color;
				if ((color = window.getWindowColor()) != null) {
					if (!color.equals(material.getFillColor()))
						material.setFillColor(color);
				}
			}
		}

		if (frameNode != null) {
			ImageLink image;
			if ((image = frameNode.getTexture()) != null) {
				String url;
				if ((url = window.getFrameTexture()) != null) {
					if (!url.equals(image.getUrl()))
						image.setUrl(url);
				}
			}

			ColoredItem material;
			if ((material = frameNode.getMaterial()) != null) {
				Color color;
				if ((color = window.getFrameColor()) != null) {
					if (!color.equals(material.getFillColor()))
						material.setFillColor(color);
				}
			}
		}
	}

}

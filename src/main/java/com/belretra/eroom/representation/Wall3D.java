package com.belretra.eroom.representation;

import com.belretra.eroom.Wall;
import com.belretra.eroom.WallComponent;
import com.belretra.util.Log;
import com.belretra.util.Utilities;

import esign.BoundaryHolder;
import esign.ColoredItem;
import esign.TypedNamed;
import esign.DoubleRectangle;
import esign.ImageLink;
import esign.FloatArrayHolder;
import esign.GroupNode2;
import esign.PointSource;
import esign.FaceSetAccessor;
import esign.ShapeNode;
import esign.FloatArrayNode;

import java.util.Vector;

/**
 * Builds the wall as one indexed face set: the base box with each WallComponent cut out. The node
 * tree is Transform, then Switch, then Group, then Shape, and child representations join the
 * Group.
 */
public class Wall3D extends Representation3D implements WallRepresentation {
	public Wall wall;
	public PointSource rootGroup;
	public GroupNode2 shape;
	public ShapeNode shapeNode;
	public float[] coordinates; // vertices
	public float[] texCoords; // texture coordinates for each unique vertex
	public int[] coordIndex; // indexes to coordinates forming faces
	public static final int[] BASE_COORD_INDEX = {
		0, 1, 2, 3, -1, 5, 1, 0, 4, -1, 7, 6, 5, 4, -1,
		7, 3, 2, 6, -1, 4, 0, 3, 7, -1, 6, 2, 1, 5, -1};

	public int[] texCoordIndex;
	public static final int[] BASE_TEX_COORD_INDEX = {
		0, 1, 2, 3, -1, 4, 5, 6, 7, -1, 3, 2, 1, 0, -1,
		4, 5, 6, 7, -1, 8, 9, 10, 11, -1, 12, 13, 14, 15, -1};
	
	//true when the shape node has to be removed from its group and added again
	//after the geometry has been updated (Java3D browser only)
	private boolean geometryDirty = true;
	private boolean java3DBrowser = false;
	
	//number of components at the previous update; when there are fewer
	//components now, the geometry node is replaced
	public int previousComponentCount = 0;

	public Wall3D(Wall wall) {
		super(wall);
		this.wall = wall;
	}

	/**
	 * Child nodes go into the shape's group, so they share the wall's switch and transform.
	 * Ignored until both nodes exist.
	 */
	@Override
	public final void addChild(Representation3D child) {
		if ((node != null) && (child.node != null))
			shape.addChild(child.node);
	}
	
	/**
	 * Rebuilds the wall geometry after the child is removed.
	 */
	@Override
	public final void removeChild(Representation3D child) {
		if ((node != null) && (child.node != null)) {
			shape.removeChild(child.node);
			update();
		}
	}

	/**
	 * Choice -1 selects no child, hiding the wall together with everything added to its group.
	 */
	@Override
	public void setVisible(boolean value) {
		if (value) {
			if (!visible) {
				rootGroup.setWhichChoice(0);
				visible = true;
			}
		} else if (visible) {
			rootGroup.setWhichChoice(-1);
			visible = false;
		}
	}

	@Override
	public void update() {
		if (node == null) {
			String initialPlanemeshURI = Utilities.getResource("/x3d/EmptyShape.wrl").toString();
			TypedNamed[] planemesh = null;

			if (browser.getClass().getName().equals("com.belretra.x3d.java3d.Java3DBrowser"))
				java3DBrowser = true;

			try {
				planemesh = browser.loadNodes(initialPlanemeshURI);
			} catch (Exception e) {
				Log.log(2L, "error loading " + initialPlanemeshURI);
			}

			shapeNode = (ShapeNode)planemesh[0];
			//apply the front texture
			BoundaryHolder buildSpec = shapeNode.getAppearance();
			ImageLink image = buildSpec.getTexture();
			image.setUrl(wall.getFrontTexture());
			buildSpec.setTexture(image);

			//apply the front color
			ColoredItem material = buildSpec.getMaterial();
			material.setFillColor(wall.getFrontColor());

			shapeNode.getAppearance();

			shape = browser.createGroup();
			shape.addChild(shapeNode);

			rootGroup = browser.createSwitch();
			rootGroup.setChoices(new TypedNamed[] {shape});
			rootGroup.setWhichChoice(0);

			node = browser.createTransform();
			node.addChild(rootGroup);
			//normal attach
			attach();
			geometryDirty = true; //set geometry dirty to apply changes
		}

		double width = wall.getWidthInternal();
		double height = wall.getHeightInternal();
		double depth = wall.getDepthInternal();
		// A texture size of 1 makes texture coordinates equal the measures, so a height of 3 gives
		// a v of 3.
		float textureWidthInch = 1;
		float textureHeightInch = 1;

		double[][] wallPoly = wall.getLocalWallPolygon();

		int geometries = wall.getWallComponents().size();
		int coords = 8; // 8 vertices of the base shape
		int texCoordsCount = 16;
		int numSets = 6;// 6 faces of the base shape, 4 indexes each + trailing index

		//each component adds 24 vertices, 8 texture coordinates and 20 faces,
		//each border between two components 4 vertices and 2 texture coordinates;
		//the component faces replace the last two faces of the base shape
		if (geometries > 0) {
			// Each component adds three extruded 4-point outlines (24 vertices), and every
			// component but the last adds a 4-vertex border. With 2 components that gives 8 + 48 +
			// 4 = 60 vertices, 16 + 16 + 2 = 34 texture coordinates and 4 + 40 = 44 faces.
			coords = 8 + (geometries * 24 + (geometries - 1) * 4);
			texCoordsCount = 16 + (geometries * 8 + (geometries - 1) * 2);
			numSets = 4 + geometries * 20;
		}

		coordinates = new float[coords * 3];
		coordIndex = new int[numSets * 5];
		texCoords = new float[texCoordsCount * 2];
		texCoordIndex = new int[numSets * 5];

		//shape template
		System.arraycopy(BASE_COORD_INDEX, 0, coordIndex, 0, BASE_COORD_INDEX.length);
		System.arraycopy(BASE_TEX_COORD_INDEX, 0, texCoordIndex, 0, BASE_TEX_COORD_INDEX.length);

		extrude(wallPoly, 0, height, coordinates, 0);
		// Reads the x values of vertices 0 to 3 from coordinates, so the base extrusion on the
		// line above has to run first.
		float[] texCoords = createTexCoordinates(textureWidthInch,
						textureHeightInch, width, height, depth);
		System.arraycopy(texCoords, 0, this.texCoords, 0, texCoords.length);
		substractWallComponents(width, height, depth, textureWidthInch, textureHeightInch);

		node.setRotation(wall.getRotation());
		node.setTranslation(wall.getTranslation());

		//update the texture only if changed
		BoundaryHolder buildSpec = shapeNode.getAppearance();
		ImageLink image = buildSpec.getTexture();
		String wallTextureUrl = wall.getFrontTexture();
		if (!image.getUrl().equals(wallTextureUrl))
			image.setUrl(wallTextureUrl);

		ColoredItem material = buildSpec.getMaterial();
		if (!material.getFillColor().equals(wall.getFrontColor()))
			material.setFillColor(wall.getFrontColor());

		FaceSetAccessor appearance = (FaceSetAccessor)shapeNode.getGeometry();

		//replace the geometry node if components have been dropped
		if (geometries < previousComponentCount) {
			appearance = browser.createIndexedFaceSet();
			shapeNode.setGeometry(appearance);
			geometryDirty = true;
		}

		previousComponentCount = geometries;

		// Each update hands the browser fresh nodes holding the newly sized arrays.
		FloatArrayNode texCoordNode = browser.createTextureCoordinate();
		texCoordNode.setValues(this.texCoords);
		appearance.setTexCoord(texCoordNode);
		appearance.setTexCoordIndex(texCoordIndex);

		FloatArrayHolder coordinateNode = browser.createCoordinate();
		coordinateNode.setValues(coordinates);
		appearance.setCoord(coordinateNode);

		appearance.setCoordIndex(coordIndex);

		//re-add the shape node to its group
		if (java3DBrowser && geometryDirty) {
			shape.removeChild(shapeNode);
			shape.addChild(shapeNode);
			geometryDirty = false;
		}
	} //end of update() method

	//extrudes a polygon given as rows of x and z values: the bottom vertices lie at
	//yOffset, the top vertices height above them and follow all bottom vertices
	public void extrude(double[][] src, double yOffset, double height, float[] dstCoords,
		int vertexCount) {
		// Top vertices follow all bottom ones: a 4-point outline written at vertexCount 8 puts its
		// bottom at vertices 8 to 11 and its top at 12 to 15. Both rows of src need the same
		// length, and dstCoords needs room for vertexCount + 2 * points vertices.
		int pointCount = src[0].length * 2; // top + bottom
		int dstCoordsLength = pointCount * 3; // 3 coordinates for point
		float[] coords = dstCoords;
		int offset = vertexCount * 3;
		int signedDistance = dstCoordsLength / 2;

		for (int i = 0; i < src[0].length; i++) {
			//x
			coords[offset] = (float)src[0][i];
			coords[offset + signedDistance] = coords[offset];
			offset++;

			//y
			coords[offset] = (float)yOffset;
			coords[offset + signedDistance] = (float)(coords[offset] +
				height);
			offset++;

			//z
			coords[offset] = (float)src[1][i];
			coords[offset + signedDistance] = coords[offset];
			offset++;
		}
	}

	public float[] createTexCoordinates(float textureWidthInch,
		float textureHeightInch, double width, double height, double depth) {
		//texture coordinates are the measures divided by the texture size
		float y = (float)(height / textureHeightInch);
		float zSide = (float)(depth / textureWidthInch);
		// Indexes 0, 3, 6 and 9 hold the x values of the four bottom vertices of the base outline.
		float xFront = coordinates[0] / textureWidthInch;
		float xBack = coordinates[9] / textureWidthInch;
		float xLeft = coordinates[3] / textureWidthInch;
		float xRight = coordinates[6] / textureWidthInch;

		float[] texCoords = {
				xFront, 0,
				xLeft, zSide,
				xRight, zSide,
				xBack, 0,
				0, y,
				0, 0,
				zSide, 0,
				zSide, y,
				xFront, y,
				xFront, 0,
				xBack, 0,
				xBack, y,
				xLeft, y,
				xLeft, 0,
				xRight, 0,
				xRight, y
			};

		return texCoords;
	}

	/**
	 * Appends each component's cut-out vertices, texture coordinates and faces after the base
	 * shape, in vector order. Does nothing when there are no components.
	 */
	public void substractWallComponents(double width, double height, double depth,
		float textureWidthInch, float textureHeightInch) {
		Vector components = wall.getWallComponents(); //vector of WallComponents

		double[] depthCoords = wall.getDepthCoords();
		int celements = components.size();

		if (celements == 0)
			return;

		//edges shared with the neighbouring faces
		int[] leftEdge = { 0, 1, 5, 4 };
		int[] rightEdge = { 3, 2, 6, 7 };
		int[] rightNicheEdge = { 10, 14, 15, 11 };
		int[] mNicheLower = { 8, 12, 13, 9 };

		//vertex coordinates records are added continously in the body of the method
		int vStartIndex = 8; // preceded by 8 main shape vertices
		// Starts after the first four base faces, so the first component overwrites the template's
		// last two faces. With no components those two faces stay.
		int iStartIndex = 20; //replaces the last two faces of the main shape
		int tStartIndex = 16; // preceded by main shape's 16
		int utStartIndex = 32; // texture coordinates after the main shape's

		double[][] borderPoly = new double[2][2];

		float textureHeight = (float)(height / textureHeightInch);

		//cut each component out of the wall
		for (int index = 0; index < celements; index++) {
			WallComponent cw = (WallComponent)components.elementAt(index);

			DoubleRectangle rect = cw.getFrontShape();
			double xend = rect.x + rect.width;
			double yend = rect.y + rect.height;

			//cutting component in the main face
			double[][] topPoly = cw.getTopPoints(depthCoords);
			// The opening is extruded from its lower edge rect.y up by rect.height into vertices
			// vStartIndex to vStartIndex + 7.
			extrude(topPoly, rect.y, rect.height, coordinates, vStartIndex);

			float v0 = (float)(rect.x / textureWidthInch);
			float v1 = (float)(rect.y / textureHeightInch);
			float v2 = (float)(xend / textureWidthInch);
			float v3 = (float)(yend / textureHeightInch);

			// Corners of the opening in texture units: top-left, bottom-left, bottom-right,
			// top-right.
			texCoords[utStartIndex++] = v0;
			texCoords[utStartIndex++] = v3;
			texCoords[utStartIndex++] = v0;
			texCoords[utStartIndex++] = v1;
			texCoords[utStartIndex++] = v2;
			texCoords[utStartIndex++] = v1;
			texCoords[utStartIndex++] = v2;
			texCoords[utStartIndex++] = v3;

			//niche - two more extruded outlines
			double[] niche = cw.getNicheParams();
			double nicheOffset = 0;
			for (int nicheIndex = 0; nicheIndex < 2; nicheIndex++) {
				double[][] nicheTopPoly = cw.getTopPointsNiche(nicheIndex, depthCoords);
				// Both niche outlines rise from y 0 by niche[2], into vertices +8 to +15 and +16
				// to +23.
				extrude(nicheTopPoly, nicheOffset, niche[2], coordinates, vStartIndex + 8 + 8 * nicheIndex);
			}

			float nichev = (float)(niche[2] / textureHeightInch);

			//texture vertecies
			texCoords[utStartIndex++] = v0;
			texCoords[utStartIndex++] = nichev;
			texCoords[utStartIndex++] = v0;
			texCoords[utStartIndex++] = 0;
			texCoords[utStartIndex++] = v2;
			texCoords[utStartIndex++] = 0;
			texCoords[utStartIndex++] = v2;
			texCoords[utStartIndex++] = nichev;

			int[] componentRightEdge;
			int[] mNicheUpper;

			//border halfway to the next component
			if (index != celements - 1) {
				DoubleRectangle rect1 = ((WallComponent)components.elementAt(index + 1)).
					getFrontShape();
				double swidth = rect1.x - xend;
				double fcenter = (swidth / 2d) + xend;
				int vRightIndex = vStartIndex + 8 + 8 + 8;

				borderPoly[0][0] = fcenter;
				borderPoly[1][0] = depthCoords[1];
				borderPoly[0][1] = fcenter;
				borderPoly[1][1] = depthCoords[0];
				extrude(borderPoly, 0, height, coordinates, vRightIndex);

				// Ordered bottom, bottom, top, top like rightEdge, so the face lists below treat
				// both alike.
				componentRightEdge = new int[] {
						vRightIndex, vRightIndex + 1, vRightIndex + 3, vRightIndex + 2};
				float vTextureRight = (float)(fcenter / textureWidthInch);
				texCoords[utStartIndex++] = vTextureRight;
				texCoords[utStartIndex++] = 0;
				texCoords[utStartIndex++] = vTextureRight;
				texCoords[utStartIndex++] = textureHeight;

				//vTR stands for this texture vertex' index
				int vTR = tStartIndex + 4 + 4;

				// Both sides of the border share one texture coordinate: vTR at the bottom and vTR
				// + 1 at the top.
				mNicheUpper = new int[] {vTR, vTR, vTR + 1, vTR + 1};
			} else {
				componentRightEdge = rightEdge;
				mNicheUpper = rightNicheEdge;
			}

			int[] indexFaces = new int[] {
					leftEdge[3], leftEdge[0], 0 + vStartIndex, 4 + vStartIndex, -1,
					7 + vStartIndex, 3 + vStartIndex, componentRightEdge[0], componentRightEdge[3], -1,
					leftEdge[3], 4 + vStartIndex, 7 + vStartIndex, componentRightEdge[3], -1,
					componentRightEdge[2], componentRightEdge[1], 2 + vStartIndex, 6 + vStartIndex, -1,
					5 + vStartIndex, 1 + vStartIndex, leftEdge[1], leftEdge[2], -1,
					componentRightEdge[2], 6 + vStartIndex, 5 + vStartIndex, leftEdge[2], -1,
					//niche faces
					0 + vStartIndex, leftEdge[0], 8 + vStartIndex, 12 + vStartIndex,
					-1,
					15 + vStartIndex, 11 + vStartIndex, componentRightEdge[0], 3 + vStartIndex,
					-1,
					0 + vStartIndex, 12 + vStartIndex, 15 + vStartIndex, 3 + vStartIndex,
					-1,
					12 + vStartIndex, 8 + vStartIndex, 9 + vStartIndex, 13 + vStartIndex,
					-1,
					12 + vStartIndex, 13 + vStartIndex, 14 + vStartIndex, 15 + vStartIndex,
					-1,
					14 + vStartIndex, 10 + vStartIndex, 11 + vStartIndex, 15 +
					vStartIndex, -1,
					13 + vStartIndex, 9 + vStartIndex, 10 + vStartIndex, 14 + vStartIndex,
					-1,
					2 + vStartIndex, componentRightEdge[1], 18 + vStartIndex, 22 + vStartIndex, -1,
					21 + vStartIndex, 17 + vStartIndex, leftEdge[1], 1 + vStartIndex, -1,
					2 + vStartIndex, 22 + vStartIndex, 21 + vStartIndex, 1 + vStartIndex,
					-1,
					22 + vStartIndex, 18 + vStartIndex, 19 + vStartIndex, 23 +
					vStartIndex, -1,
					22 + vStartIndex, 23 + vStartIndex, 20 + vStartIndex, 21 +vStartIndex,
					-1,
					20 + vStartIndex, 16 + vStartIndex, 17 + vStartIndex, 21 + vStartIndex,
					-1,
					23 + vStartIndex, 19 + vStartIndex, 16 + vStartIndex, 20 + vStartIndex,
					-1
				};

			int[] texCoordFaces = new int[] {
							mNicheLower[0], mNicheLower[3], 1 + tStartIndex, 0 + tStartIndex, -1,
							3 + tStartIndex, 2 + tStartIndex, mNicheUpper[0], mNicheUpper[3], -1,
							mNicheLower[0], 0 + tStartIndex, 3 + tStartIndex, mNicheUpper[3], -1,
							mNicheUpper[2], mNicheUpper[1], 2 + tStartIndex, 3 + tStartIndex, -1,
							0 + tStartIndex, 1 + tStartIndex, mNicheLower[2], mNicheLower[1], -1,
							mNicheUpper[2], 3 + tStartIndex, 0 + tStartIndex, mNicheLower[1], -1,
							//niche faces
							1 + tStartIndex, mNicheLower[3], 5 + tStartIndex, 4 + tStartIndex, -1,
							7 + tStartIndex, 6 + tStartIndex, mNicheUpper[0], 2 + tStartIndex, -1,
							1 + tStartIndex, 4 + tStartIndex, 7 + tStartIndex, 2 + tStartIndex, -1,
							7,6,5,4,-1,
							4+tStartIndex,5+tStartIndex,6+tStartIndex,7+tStartIndex,-1,
							4,5,6,7,-1,
							4+tStartIndex,5+tStartIndex,6+tStartIndex,7+tStartIndex,-1,
							2 + tStartIndex, mNicheUpper[1], 6 + tStartIndex, 7 + tStartIndex, -1,
							4 + tStartIndex, 5 + tStartIndex, mNicheLower[2], 1 + tStartIndex, -1,
							2 + tStartIndex, 7 + tStartIndex, 4 + tStartIndex, 1 + tStartIndex, -1,
							4,5,6,7,-1,
							6 + tStartIndex, 7 + tStartIndex, 4 + tStartIndex, 5 +tStartIndex, -1,
							7,6,5,4,-1,
							4+tStartIndex,5+tStartIndex,6+tStartIndex,7+tStartIndex,-1,
				};

			//copy the component's faces into the index arrays
			System.arraycopy(indexFaces, 0, coordIndex, iStartIndex, indexFaces.length);
			System.arraycopy(texCoordFaces, 0, texCoordIndex, iStartIndex, texCoordFaces.length);

			//the right edges become the left edges of the next component
			leftEdge = componentRightEdge;
			// Reversed, the right texture edge becomes the next component's left, in step with
			// leftEdge taking over componentRightEdge.
			mNicheLower[0] = mNicheUpper[3];
			mNicheLower[1] = mNicheUpper[2];
			mNicheLower[2] = mNicheUpper[1];
			mNicheLower[3] = mNicheUpper[0];

			// A component uses 24 outline vertices plus 4 border vertices (28), 20 faces of 5
			// indexes each (100), and 8 opening plus 2 border texture coordinates (10). The first
			// component takes vertices 8 to 35, and the second starts at 36.
			vStartIndex += 28;
			iStartIndex += 100;
			tStartIndex += 10;
		}
	} //end of substract() method
}

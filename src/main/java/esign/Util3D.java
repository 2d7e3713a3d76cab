package esign;

import com.belretra.util.Log;

import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

/**
 * A useful collection of 3D utility functions.
 * 
 */
public final class Util3D {

    /**
     * Get the bounding box of a group of root nodes defined by its
     * corner points (min and max). All the root nodes are composed
     * together and their corresponding bounding boxes are calculated
     * from there. It is assumed that bboxMin and boxMax have
     * been initialized.
     */
    public static void boundingBoxFromRoots(TypedNamed[] roots,
					    Vector3f2 bboxMin, Vector3f2 bboxMax) {
	// With no roots, bboxMin and bboxMax are left untouched.
	if(roots==null || roots.length == 0) {
	    Log.warn("Util3D.getBBoxFromRootNodes: Root node empty");
	    return;
	}
	/** The vertices of all root nodes will be added here */
	final Vector vertices = new Vector();
	final int depth = 0;
	for(int i = 0; i < roots.length; i++) {
	    /**
	     * The object space of all the root nodes will probably be
	     * different, that is why they cannot be directly composed.
	     * Here the identity is used as a common initial homegeneous
	     * matrix to compose from instead.
	     */
	    Matrix4 transform = Matrix4.identity();
	    // Each root needs a fresh identity, because collectVertices multiplies into the matrix it
	    // receives.
	    collectVertices(roots[i], depth, transform, vertices);
	}
	// When no Coordinate node is reached, both corners are set to (0,0,0).
	boundingBoxOfVertices(vertices, bboxMin, bboxMax);
    }

    /**
     * Get the bounding box of the group defined by a nodepath. All
     * the transform nodes in the nodepath are included.
     */
    public static void boundingBoxFromNodePath(TypedNamed[] nodePath,
				       Vector3f2 bboxMin, Vector3f2 bboxMax) {
	if(nodePath == null || nodePath.length == 0) {
	    Log.warn("Util3D.getBBoxFromNodePath: nodepath is empty");
	    return;
	}
	/**
	 * Note, the child geometry of the nodepath must be collected
	 * as well to be able to be complete.
	 */
	Matrix4 transform = nodePathTransform(nodePath);
	Vector vertices = new Vector();
	collectVertices(nodePath[nodePath.length - 1],
			0, transform, vertices);
	boundingBoxOfVertices(vertices, bboxMin, bboxMax);
    }

    /**
     * Calculates the bounding box of vertices specified in a vector
     * of float arrays with vertices. The value of the box is returned
     * in bboxMin and bboxMax which are assumed to have been
     * initialized.
     */
    private static void boundingBoxOfVertices(final Vector vertices,
					      Vector3f2 bboxMin,
					      Vector3f2 bboxMax) {
	/** Place all the vertices into one float array. */
	int vertLength = 0;
	final int vertsCount = vertices.size();
	for(int i = 0; i < vertsCount; i++) {
	    final float[] vs = (float[])vertices.elementAt(i);
	    if(vs != null) {
		vertLength += vs.length;
	    }
	}
	final float[] vertCoords = new float[vertLength];
	int index = 0;
	for(int i = 0; i < vertsCount; i++) {
	    final float[] vs = (float[])vertices.elementAt(i);
	    if(vs != null) {
		System.arraycopy(vs, 0, vertCoords, index, vs.length);
		index += vs.length;
	    }
	}
	// The total coordinate count must be a multiple of 3.
	final float[] bbox = minMaxCorners(vertCoords);
	bboxMin.x = bbox[0];
	bboxMin.y = bbox[1];
	bboxMin.z = bbox[2];
	bboxMax.x = bbox[3];
	bboxMax.y = bbox[4];
	bboxMax.z = bbox[5];
    }

    /**
     * Return the transformation product of all the transform nodes in
     * a nodepath.
     */
    private static Matrix4 nodePathTransform(TypedNamed[] nodePath) {
	// Matrices compose in path order from the root. Null entries and non-Transform nodes add
	// nothing. The last node is left out because collectVertices applies its transform itself when
	// it is a Transform node.
	Matrix4 transform = Matrix4.identity();
	/**
	 * The last item in the nodepath is the geometry itself that
	 * should not be accounted for. Only the transform nodes are
	 * interesting.
	 */
	for(int i = 0; i < nodePath.length - 1; i++) {
            if(nodePath[i] == null) {
		continue;
	    }
	    if(nodePath[i].getType().equals("Transform")) {
		final TransformNode2 tnode = (TransformNode2)nodePath[i];
		final Matrix4 ct = Matrix4.compose(
                    tnode.getCenter(), 
		    tnode.getScale(), 
		    tnode.getScaleOrientation(),
		    tnode.getRotation(), 
		    tnode.getTranslation()
		);
		transform.multiplyBy(ct);
	    }
	}
	return transform;
    }

    /**
     * Recursively traverse the scene graph from node and collect
     * all vertices of any geometry found in it in a vector of
     * float arrays. Only handles geometry defined with a
     * CTRS transform.
     */
    private static void collectVertices(TypedNamed node, final int depth,
					Matrix4 transform, 
					final Vector vertices) {
	if(node == null) {
	    return;
	}
	// Node types are matched by their getType string and cast to the matching class. Other types
	// contribute nothing.
	if(node.getType().equals("Transform")) {
	    final TransformNode2 tnode = (TransformNode2)node;
	    final TypedNamed[] children = tnode.getChildren();
	    if(children == null) {
		return;
	    }
	    final Matrix4 ct = Matrix4.compose(tnode.getCenter(),
		tnode.getScale(), tnode.getScaleOrientation(),
		tnode.getRotation(), tnode.getTranslation());
	    // multiplyBy changes transform in place, and each child receives its own copy. One
	    // subtree's transforms therefore never reach a sibling.
	    transform.multiplyBy(ct);
	    for(int i = 0; i < children.length; i++) {
		final Matrix4 newTransform = new Matrix4(transform);
		collectVertices(children[i], depth + 1, 
				newTransform, vertices);
	    }
	} else if(node.getType().equals("Group")) {
	    final GroupNode2 gnode = (GroupNode2)node;
	    final TypedNamed[] children = gnode.getChildren();
	    if(children == null) {
		return;
	    }
	    for(int i = 0; i < children.length; i++) {
		final Matrix4 newTransform = new Matrix4(transform);
		collectVertices(children[i], depth + 1,
				newTransform, vertices);
	    }
	} else if(node.getType().equals("Switch")) {
	    final PointSource snode = (PointSource)node;
	    final TypedNamed[] children = snode.getChoices();
	    if(children == null) {
		return;
	    }
	    final int chosen = snode.getWhichChoice();
	    // An out-of-range choice, including a negative one, selects no child.
	    if(chosen >= 0 && chosen < children.length) {
		final Matrix4 newTransform = new Matrix4(transform);
		collectVertices(children[chosen],
				depth + 1, newTransform, vertices);
	    }
	} else if(node.getType().equals("Shape")) {
	    final ShapeNode shape = (ShapeNode)node;
	    final Matrix4 newTransform = new Matrix4(transform);
	    collectVertices(shape.getGeometry(),
			    depth + 1, newTransform, vertices);
	} else if(node.getType().equals("IndexedFaceSet") ||
		  node.getType().equals("IndexedLineSet")) {
	    final IndexedGeometryNode indexedGeometry =
		(IndexedGeometryNode)node;
	    final Matrix4 newTransform = new Matrix4(transform);
	    collectVertices(indexedGeometry.getCoord(), 
			    depth + 1, newTransform, vertices);
	} else if(node.getType().equals("Coordinate")) {
	    final FloatArrayHolder coord = (FloatArrayHolder)node;
	    final float[] fa = coord.getValues();
	    // Coordinates are stored already transformed into the space of the starting matrix.
	    vertices.addElement(transform.transformPoints(fa));
	}
    }

    /**
     * Calculate the largest and smallest point coordinates of a set of
     * vertices. The result is returned in a float array with the form:
     * [smallX, smallY, smallZ, bigX, bigY, bigZ] All vertices are
     * expected to have 3 dimensions.
     */
    private static float[] minMaxCorners(float[] vertices) {
	final float[][] vertTuples = toTuples(vertices, 3);
	final float[] minCorner = new float[3];
	final float[] bigCorner = new float[3];
	final int length = vertTuples.length;
        float minX, maxX;
        float minY, maxY;
        float minZ, maxZ;
	if(length > 0) {
            minX = maxX = vertTuples[0][0];
            minY = maxY = vertTuples[0][1];
            minZ = maxZ = vertTuples[0][2];
	    // else-if is enough because min and max start at the same value, so no coordinate can lie
	    // below min and above max at once.
	    for(int i = 1; i < length; i++) {
		if(vertTuples[i][0] < minX) {
		    minX = vertTuples[i][0];
		} else if(vertTuples[i][0] > maxX) {
		    maxX = vertTuples[i][0];
		}
		if(vertTuples[i][1] < minY) {
		    minY = vertTuples[i][1];
		} else if(vertTuples[i][1] > maxY) {
		    maxY = vertTuples[i][1];
		}
		if(vertTuples[i][2] < minZ) {
		    minZ = vertTuples[i][2];
		} else if(vertTuples[i][2] > maxZ) {
		    maxZ = vertTuples[i][2];
		}
	    }
	    minCorner[0] = minX;
	    minCorner[1] = minY;
	    minCorner[2] = minZ;
	    bigCorner[0] = maxX;
	    bigCorner[1] = maxY;
	    bigCorner[2] = maxZ;
	}
	float[] ret = new float[2 * 3];
	System.arraycopy(minCorner, 0, ret, 0, 3);
	System.arraycopy(bigCorner, 0, ret, 3, 3);
	return ret;
    }

    /**
     * Split an array of indices into its groups of indices.
     */
    public static int[][] splitIndexGroups(final int[] indexGroups) {
	/** The number of indices there are in the array */
	final int length = indexGroups.length;
	/**
	 * First collect the different groups into a vector before
	 * transferring them to the resulting array structure.
	 */
	final Vector vect = new Vector();
	int groupLength = 0;
	for(int i = 0; i < length; i++) {
	    int[] ints;
	    // A -1 closes the group made of the groupLength entries just before it. Consecutive -1
	    // values produce empty groups. Example: [0,1,2,-1,3,4] gives [[0,1,2],[3,4]], with the
	    // last group closed at the end of the array without a -1.
	    if(indexGroups[i] == -1) {
		ints = new int[groupLength];
		for(int j = 0; j < groupLength; j++) {
		    ints[j] = indexGroups[i - groupLength + j];
		}
		groupLength = 0;
	    } else {
		groupLength++;
		// Here the group includes the current entry, hence the +1 in the start offset.
		if(i == length - 1) {
		    ints = new int[groupLength];
		    for(int j = 0; j < groupLength; j++) {
			ints[j] = indexGroups[i - groupLength + j + 1];
		    }
		} else {
		    continue;
		}
	    }
	    vect.addElement(ints);
	}
	int sz = vect.size();
	// Only an empty input reaches the fallback below, which returns [[0]]; [-1] alone yields one
	// empty group.
	if(sz > 0) {
	    final int[][] rints = new int[sz][];
	    int j = 0;
	    Enumeration e = vect.elements();
	    while(e.hasMoreElements()) {
		rints[j] = (int[])e.nextElement();
		j++;
	    }
	    return rints;
	}
	/** No groups found, return a single one-element group */
	return new int[1][1];
    }

    /**
     * Take an array of index groups and join them into one integer
     * array. The groups are separated with -1.
     */
    public static int[] joinIndexGroups(int[][] indexGroups) {
	int length = 0;
	for(int i = 0, iFin = indexGroups.length; i < iFin; i++) {
            length += indexGroups[i].length;
        }
	// Each group gets one extra slot for its -1 terminator, the last group included. Example:
	// [[0,1,2],[3,4]] gives [0,1,2,-1,3,4,-1], length 5 + 2.
	final int[] joinedArray = new int[length + indexGroups.length];
	int off = 0;
	for(int i = 0, iFin = indexGroups.length; i < iFin; i++) {
            for(int j = 0, jFin = indexGroups[i].length; j < jFin; j++) {
		joinedArray[off + j] = indexGroups[i][j];
            }
            joinedArray[off + indexGroups[i].length] = -1;
	    off += indexGroups[i].length + 1;
	}
	return joinedArray;
    }

    /**
     * Group 1D array as tuples with the given number of elements
     * for each tuple.
     */
    public static float[][] toTuples(final float[] array,
				     final int tupleSize) {
	final int length = array.length;
	// Integer division gives one row per full tuple, and the loop expects array.length to be a
	// multiple of tupleSize.
	final float[][] ret = new float[length / tupleSize][tupleSize];
	for(int i = 0; i < length; i += tupleSize) {
	    final int newIndex = i / tupleSize;
	    for(int j = 0; j < tupleSize; j++) {
		ret[newIndex][j] = array[i + j];
	    }
	}
	return ret;
    }

    /**
     * Gather a set of float[] coordinates by indices and
     * group them into a coordinate set.
     */
    public static float[][][] gatherByIndices(final float[][] coords,
					      final int[][] indexGroups) {
	final int length = indexGroups.length;
	final float[][][] ret = new float[length][][];
	for(int i = 0; i < length; i++) {
	    final int groupLength = indexGroups[i].length;
	    ret[i] = new float[groupLength][];
	    for(int j = 0; j < groupLength; j++) {
		// The rows are the coords arrays themselves, not copies. The identity tests in
		// pointInTriangle and segmentsIntersect only recognise shared corners when rows are shared
		// this way.
		ret[i][j] = coords[indexGroups[i][j]];
	    }
	}
	return ret;
    }

    /**
     * Returns true if there is a polygon in grouped coordinates
     * polygons which is not back-facing the supplied set of polygon
     * normals.
     */
    public static boolean hasBackFacingFace(final float[][][] polygons,
				     final float[][] polygonNormals) {
	// This returns true as soon as one non-null polygon has a visible corner. A null normal makes
	// its polygon count as back-facing. polygonNormals needs an entry for every polygon index.
	final int polyCount = polygons.length;
	for(int j = 0; j < polyCount; j++) {
	    /* Polygon may exist as empty in the array */
	    if((polygons[j] != null) &&
	       !isBackFacing(polygons[j], polygonNormals[j])) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Calculate the indices for a set of coordinate groups based on a
     * visible edge determination.
     */
    public static int[][][] triangulateAll(final float[][][] coordGroups,
				    final float[][] coordGroupNormals) {
	/** Use these during all calculations */
	final Stack frontier = new Stack();
	final Stack alreadyAddedEdges = new Stack();
	final Stack triangles = new Stack();
	// The three stacks are shared by every face. coordGroupNormals must hold one entry per
	// coordinate group.
	final int length = coordGroups.length;
	final int[][][] indexGroups = new int[length][][];
	/* Calculation outer array of index groups */
	for(int j = 0; j < length; j++) {
	    /* Calculate index groups on inner array of arrays */
	    indexGroups[j] =
		triangulateFace(coordGroups[j], coordGroupNormals[j],
				frontier, alreadyAddedEdges, triangles);
	}
	return indexGroups;
    }

    /**
     * Map every coordinate index triangulation in localIndexGroups
     * onto the index values specified in globalIndexGroup.
     */
    public static int[][] remapTriangulation(final int[][] globalIndexGroup,
				      final int[][][] localIndexGroups) {
	final int[][][] triIndexGroups = new int[globalIndexGroup.length][][];
	int tci = 0;
	for(int j = 0; j < triIndexGroups.length; j++) {
	    triIndexGroups[j] =
		remapIndices(localIndexGroups[j], globalIndexGroup[j]);
	    // tci counts triangles over all faces and sizes the flattened result.
	    tci += triIndexGroups[j].length;
	}
	return flattenIndexGroups(triIndexGroups,
				  triIndexGroups.length, tci);
    }

    /**
     * Convert a set of triangle fans (specified as sets of vertex
     * indices arranged in triangle fans) into separate sets of
     * triangles that are separated with -1 between them. The
     * result has the form: [(v1 v2 v3 -1)(v1 v2' v3' -1)...]
     * I.e. each triangle is completely specified independently
     * of the others.
     */
    public static int[] triangleFanToIndices(final int[][] triangleFans) {
	final int fansLength = triangleFans.length;
	int fansIndicesLen = 0;
	for(int i = 0; i < fansLength; i++) {
	    fansIndicesLen += triangleFans[i].length;
	}
	/** Each fan of n vertices gives n - 2 triangles of 4 entries */
	final int triIndicesLen = 4 * fansIndicesLen - 8 * fansLength;
	// Example: the fan [a,b,c,d] gives 4*4 - 8 = 8 entries, [a,b,c,-1,a,c,d,-1]. The size only
	// matches when every fan has at least 3 vertices.
	final int[] triIndices = new int[triIndicesLen];
	int index = 0;
	for(int i = 0; i < fansLength; i++) {
	    /**
	     * Each triangle fan gets one fewer triangles than it has
	     * vertices - 2 as the first 2 vertices don't get triangles.
	     * This because each vertex generates a triangle from itself
	     * by adding the first and second vertex. The 0 vertex would
	     * generate a triangle with itself only, so it is skipped.
	     * The 1st vertex doesn't generate a triangle because it only
	     * has one preceding vertex to form a triangle with.
	     */
	    final int fan_tris = triangleFans[i].length - 2;
	    for(int j = 0; j < fan_tris; j++) {
		final int off = j * 4;
		triIndices[index + off] = triangleFans[i][0];
		/**
		 * This assumes that the triangle fans are calculated with
		 * triangle fans' convention w/the 0th vertex connecting to
		 * all others, so the offset above forms a v1.
		 */
		triIndices[index + off + 1] = triangleFans[i][j + 1];
		triIndices[index + off + 2] = triangleFans[i][j + 2];
		triIndices[index + off + 3] = -1;
	    }
	    index += fan_tris * 4;
	}
	return triIndices;
    }

    /**
     * Returns true if the polygon defined by face is back-facing
     * (should be culled unless both sides are visible), given
     * it has a normal specified by vn.
     */
    private static boolean isBackFacing(final float[][] face, final float[] vn) {
	/**
	 * It can only be back-facing if it doesn't have a
	 * front-facing edge
	 */
	return findVisibleEdgeIndex(face, vn) < 0;
    }

    /**
     * Returns true if the corner at vertex2, between the edges
     * vertex1-vertex2 and vertex2-vertex3, is visible for the
     * normal vn.
     */
    private static boolean isEdgeVisible(final float[] vertex1,
					 final float[] vertex2,
					 final float[] vertex3,
					 final float[] vn) {
	/** Ensure caller has specified a valid normal */
	if(vn == null) {
	    return false;
	}
	/** The predominant axis is stored after the normal components */
	final int ird;
	// The dominant axis index is read from vn[6] when the normal array has more than 6 entries,
	// otherwise from vn[3]. The cast truncates, so the stored value must be 0, 1 or 2.
	if(vn.length > 6) {
	    ird = (int)vn[6];
	} else {
	    ird = (int)vn[3];
	}
	final int ir1 = (ird + 1) % 3;
	final int ir2 = (ird + 2) % 3;
	final int sign = vn[ird] > 0 ? 1 : -1;
	final float r1Len = (float)safeLength(
	    vertex2[0] - vertex1[0],
	    vertex2[1] - vertex1[1],
	    vertex2[2] - vertex1[2]);
	final float r2Len = (float)safeLength(
	    vertex3[0] - vertex2[0],
	    vertex3[1] - vertex2[1],
	    vertex3[2] - vertex2[2]);
	// Repeated points give zero-length edges, and those never count as visible.
	if(r1Len == 0 || r2Len == 0) {
	    return false; /* not visible */
	}
	// The numerator is the component along the dominant axis ird of (v2-v1) x (v3-v2), divided by
	// both 3D edge lengths. Example with ird 2 and a normal along +z: v1=(0,0,0), v2=(1,0,0),
	// v3=(1,-1,0) gives -1, so the corner is visible; v3=(1,1,0) gives +1, so it is not.
	final float cosAng = ((vertex2[ir1] - vertex1[ir1])*
		       (vertex3[ir2] - vertex2[ir2]) -
		       (vertex2[ir2] - vertex1[ir2])*
		       (vertex3[ir1] - vertex2[ir1])
	    ) / (r1Len * r2Len);
	// Multiplying by sign flips the test for normals whose dominant component is negative. Corners
	// within 0.001 of straight count as not visible.
	if(cosAng * sign < -0.001) {
	    return true; /* visible */
	}
	return false;
    }

    /**
     * Calculate indices of face, based on its vertices.
     */
    private static int[][] triangulateFace(final float[][] face,
					   final float[] vn,
					   final Stack frontier,
					   final Stack alreadyAddedEdges,
					   final Stack triangles) {
	final int len = face.length;
	int vis_edge_index = -1;
	if(len > 3) {
	    /**
	     * Faces with only 3 vertices are already triangles and
	     * keep their vertex order.
	     */
	    vis_edge_index = findVisibleEdgeIndex(face, vn);
	}
	final int[][] indices;
	// A face of 3 or fewer vertices, or one without a visible corner, is returned as a single
	// group 0..len-1 in its own order.
	if(vis_edge_index > -1) {
	    int[] tri = { 0, 1, 2};
	    do {
		tri = nextTriangle(
			/**
			 * The face index is used to access coord ends
			 * 0-2 below.
			 */
			face, face.length, vn, tri,
			/**
			 * The return value of findVisibleEdgeIndex
			 * already calculated fore us, just add it
			 * to triangle index tri at start.
			 */
			vis_edge_index, frontier,
			alreadyAddedEdges, triangles);
	    } while(tri != null);
	    int i = 0;
	    indices = new int[triangles.size()][];
	    Enumeration e = triangles.elements();
	    while(e.hasMoreElements()) {
		indices[i] = (int[])e.nextElement();
		i++;
	    }
	} else {
	    /* Just use the existing vertex order */
	    indices = new int[1][len];
	    for(int j = 0; j < len; j++) {
		indices[0][j] = j;
	    }
	}
	// The stacks are cleared on both branches, so nothing carries over into the next face.
	clearStacks(frontier, alreadyAddedEdges, triangles);
	return indices;
    }

    /**
     * Each face-local index is replaced by the global index at that position. Example: local
     * [0,2,3] with globalIndices [7,8,9,10] gives [7,9,10].
     */
    private static int[][] remapIndices(int[][] triangleIndices,
					int[] globalIndices) {
	final int[][] remappedIndices = new int[triangleIndices.length][];
	for(int j = 0; j < remappedIndices.length; j++) {
	    remappedIndices[j] =
		new int[triangleIndices[j].length];
	    for(int k = 0; k < remappedIndices[j].length; k++) {
		remappedIndices[j][k] =
		    globalIndices[triangleIndices[j][k]];
	    }
	}
	return remappedIndices;
    }

    /**
     * localIndicesLen must equal the total number of groups in the first inLength entries.
     */
    private static int[][] flattenIndexGroups(final int[][][] indicesGroups,
				       final int inLength,
				       final int localIndicesLen) {
	/**
	 * Finally sum up what we have in triangleIndices and flatten it
	 * back to a [[1,2,3],[4,5,6],...] format.
	 */
	final int[][] globalIndices = new int[localIndicesLen][];
	int tcj = 0;
	for(int p = 0; p < inLength; p++) {
	    for(int q = 0; q < indicesGroups[p].length; q++) {
		globalIndices[tcj + q] = indicesGroups[p][q];
	    }
	    tcj += indicesGroups[p].length;
	}
	return globalIndices;
    }

    /**
     * Find the index of the edge of vertex j that is visible for this
     * face.
     */
    private static int findVisibleEdgeIndex(final float[][] polyCoords,
					    final float[] polyNormal) {
	/** Ensure caller has specified a valid normal */
	if(polyNormal == null) {
	    return -1;
	}
	if(polyCoords == null) {
	    return -1;
	}
	/**
	 * The edges of a geometry are always connected,
	 * which means we just need one visible edge to determine
	 * that the face is front-facing.
	 */
	int pLen = polyCoords.length;
	for(int j = 0; j < pLen; j++) {
	    // Neighbours wrap around: for j=0 the previous vertex is pLen-1. The first visible corner
	    // is returned.
	    final int i1 = (pLen + j - 1) % pLen;
	    final int i2 = (j + 1) % pLen;
	    if(isEdgeVisible(polyCoords[i1], polyCoords[j],
			     polyCoords[i2], polyNormal)) {
		/* Found a front-facing edge, we are finished */
		return j;
	    }
	}
	/* Couldn't find a front-facing edge in our polygon */
	return -1;
    }

    /**
     * Split off the next triangle based on a visible start edge
     * (startEdgeInd). What follows are triangles on the left side
     * until the end of the face is reached. Then the frontier
     * is used to jump up and process new triangles.
     */
    private static int[] nextTriangle(final float[][] coordinates,
				      final int coordsLength,
				      final float[] vn,
				      final int[] ltri,
				      final int startEdgeInd,
				      final Stack frontier,
				      final Stack alreadyAddedEdges,
				      final Stack triangles) {
	if(ltri == null) {
	    return null;
	}
	int[] tri = null;
	/** Map from local to global indices into the face */
	final int[] globalTri = new int[3];
	// Local triangle indices are offsets from the visible start corner. Example: with 5 vertices
	// and startEdgeInd 3, local {0,1,2} maps to face indices {3,4,0}. The frontier and edge stacks
	// hold local triples, while triangles holds these face indices.
	globalTri[0] = (ltri[0] + startEdgeInd) % coordsLength;
	globalTri[1] = (ltri[1] + startEdgeInd) % coordsLength;
	globalTri[2] = (ltri[2] + startEdgeInd) % coordsLength;
	final float[] v1 = coordinates[globalTri[0]];
	final float[] v2 = coordinates[globalTri[1]];
	final float[] v3 = coordinates[globalTri[2]];
	if(isTriangleUnobstructed(coordinates, v1, v2, v3, vn)) {
	    updateFrontier(ltri, 1, frontier);
	    if(hasEdgeInStack(ltri, 0, alreadyAddedEdges)) {
		tri = popFrontierTriangle(coordsLength, frontier);
	    } else {
		alreadyAddedEdges.addElement(ltri);
		triangles.addElement(globalTri);
		// The fan from local vertex 0 stops one short of the last vertex, so it never wraps onto
		// itself. Fans from any other apex may wrap their third vertex back to local 0.
		if((ltri[0]== 0 && ltri[2] < coordsLength - 1) ||
		   (ltri[0] > 0 && ltri[2] < coordsLength)) {
		    tri = new int[3]; /* next tri == right */
		    tri[0] = ltri[0];
		    tri[1] = ltri[2];
		    tri[2] = (ltri[2] + 1) % coordsLength;
		} else {
		    tri = popFrontierTriangle(coordsLength, frontier);
		}
	    }
	} else {
	    updateFrontier(ltri, 0, frontier);
	    if(hasEdgeInStack(ltri, 1, alreadyAddedEdges)) {
		tri = popFrontierTriangle(coordsLength, frontier);
	    } else {
		// A rejected triangle stays on the frontier so that its far edge can be continued later by
		// popFrontierTriangle.
		frontier.addElement(ltri);
		// First the third vertex moves on. Once it is the last vertex, the middle vertex shifts
		// instead. When neither can move, work continues from the frontier.
		if(ltri[2] < coordsLength - 1) {
		    tri = new int[3]; /* incrementing left: corner 3rd*/
		    tri[0] = ltri[0];
		    tri[1] = ltri[1];
		    tri[2] = ltri[2] + 1;
		} else if(ltri[1] < coordsLength - 2) {
		    tri = new int[3]; /* incrementing triangle */
		    tri[0] = ltri[0];
		    tri[1] = ltri[1] + 1;
		    tri[2] = ltri[1] + 2;
		} else {
		    tri = popFrontierTriangle(coordsLength, frontier);
		}
	    }
	}
	return tri;
    }

    /**
     * Do we already have this edge in the stack? If so, we
     * don't need to process an already processed triangle.
     */
    private static boolean hasEdgeInStack(final int[] tri, final int pre,
				   final Stack stack) {
	boolean res = false;
	// With pre 0, a match is edge (0,1) or (1,2) of tri equal, as an ordered pair, to edge (0,1)
	// or (1,2) of a stored triple. Otherwise only the (1,2) edges are compared.
	if(pre == 0) {
	    Enumeration e = stack.elements();
	    while(e.hasMoreElements()) {
		final int[] s = (int[])e.nextElement();
		if((tri[0] == s[0] && tri[1] == s[1]) ||
		   (tri[0] == s[1] && tri[1] == s[2]) ||
		   (tri[1] == s[0] && tri[2] == s[1]) ||
		   (tri[1] == s[1] && tri[2] == s[2])) {
		    res = true;
		    break;
		}
	    }
	} else {
	    Enumeration e = stack.elements();
	    while(e.hasMoreElements()) {
		final int[] s = (int[])e.nextElement();
		if(tri[1] == s[1] && tri[2] == s[2]) {
		    res = true;
		    break;
		}
	    }
	}
	return res;
    }

    /**
     * Remove all references to an already explored edge from the
     * frontier stack.
     */
    private static void updateFrontier(int[] tri, int preEval, Stack frontier) {
	// Only the last frontier entry whose (1,2) edge equals tri's (0,1) edge is removed.
	if(preEval == 0) {
	    int ind = 0;
	    int left = -1;
	    Enumeration e = frontier.elements();
	    while(e.hasMoreElements()) {
		int[] s = (int[])e.nextElement();
		if(tri[0] == s[1] && tri[1] == s[2]) {
		    left = ind;
		}
		ind++;
	    }
	    if(left > -1) {
		frontier.removeElementAt(left);
	    }
	} else {
	    int ind;
	    int left;
	    int right;
	    // This repeats until nothing matches. left matches entries whose middle vertex is tri[0]
	    // and whose third vertex is at most tri[1]. right matches entries sharing tri's (1,2)
	    // edge.
	    do {
		ind = 0;
		left = -1;
		right = -1;
		Enumeration e = frontier.elements();
		while(e.hasMoreElements()) {
		    int[] s = (int[])e.nextElement();
		    if(tri[0] == s[1] && tri[1] >= s[2]) {
			left = ind;
		    } else if(tri[1] == s[1] && tri[2] == s[2]) {
			right = ind;
		    }
		    ind++;
		}
		/**
		 * Remove the items from the stack: the one with the
		 * highest index first so the lower index stays valid.
		 */
		if(left > right) {
		    frontier.removeElementAt(left);
		    if(right > -1) {
			frontier.removeElementAt(right);
		    }
		} else {
		    if(right > -1) {
			frontier.removeElementAt(right);
		    }
		    if(left > -1) {
			frontier.removeElementAt(left);
		    }
		}
	    } while(left > -1 || right > -1);
	}
    }

    /**
     * Returns the next triangle to try from the frontier, or null when none remains. A null return
     * ends triangulation of the face.
     */
    private static int[] popFrontierTriangle(final int coordsLength,
					     final Stack frontier) {
	if(frontier.empty()) {
	    return null;
	}
	final int[] tri = new int[3];
	// The oldest entry, at index 0, is used, so the frontier is consumed in insertion order even
	// though it is a Stack. An entry [a,b,c] continues with [b,c,c+1].
	final int[] f = (int[])frontier.firstElement();
	if(f[2] < coordsLength - 1) {
	    tri[0] = f[1];
	    tri[1] = f[2];
	    tri[2] = (f[2] + 1) % coordsLength;
	    frontier.removeElementAt(0);
	    return tri;
	} else {
	    // An entry whose third vertex is already the last one cannot be continued. Recursion depth
	    // is bounded by the frontier size.
	    frontier.removeElementAt(0);
	    /**
	     * The front item reaches the end of the face, so it is
	     * dropped and the next frontier item is tried.
	     */
	    return popFrontierTriangle(coordsLength, frontier);
	}
    }

    /**
     * Empties all three stacks that triangulateAll shares between faces.
     */
    private static void clearStacks(final Stack frontier,
				    final Stack alreadyAddedEdges,
				    final Stack triangles) {
	/* Empty the Stacks so they can be reused */
	alreadyAddedEdges.removeAllElements();
	triangles.removeAllElements();
	frontier.removeAllElements();
    }

    /**
     * Length of (x,y,z). isEdgeVisible tests the result against zero to skip degenerate edges.
     */
    private static double safeLength(final double x,
				     final double y,
				     final double z) {
	final double sqLen = x * x + y * y + z * z;
	if(sqLen < 0) {
	    return 0;
	}
	return Math.sqrt(sqLen);
    }

    private static double vectorLength(final float[] vv) {
	final double sqLen = vv[0] * vv[0] + vv[1] * vv[1] + vv[2] * vv[2];
	if(sqLen < 0) {
	   return 0;
	}
	return Math.sqrt(sqLen);
    }

    /**
     * Returns true if the corner at vertex2 is not reported visible by
     * isEdgeVisible and the triangle vertex1-vertex3 belonging to
     * polyCoords neither crosses any of its edges nor encloses any
     * of its points.
     */
    private static boolean isTriangleUnobstructed(final float[][] polyCoords,
					   final float[] vertex1,
					   final float[] vertex2,
					   final float[] vertex3,
					   final float[] vn) {
	/** Predominant axis */
	final int ird;
	// vn is never null here, because nextTriangle is only entered after findVisibleEdgeIndex
	// returned a corner, and that requires a normal.
	if(vn.length > 6) {
	    ird = (int)vn[6];
	} else {
	    ird = (int)vn[3];
	}
	if(isEdgeVisible(vertex1, vertex2, vertex3, vn) ||
	   anyEdgeIntersects(polyCoords, vertex1, vertex2, vertex3, ird) ||
	   intersectsAnyTriangle(polyCoords, vertex1, vertex2, vertex3, ird)) {
	    return false;
	}
	return true;
    }

    /**
     * Determine whether or not any of the points in polyCoords are
     * within the area of cTri1-3 (predicate _but_ excludes boundary
     * cases).
     */
    private static boolean intersectsAnyTriangle(final float[][] polyCoords,
					  final float[] cTri1,
					  final float[] cTri2,
					  final float[] cTri3,
					  final int ird) {
	/** Find any point of polygon enclosed by cTri1,cTri2,cTri3 */
	final float eps = 0.00001f;
	for(final float[] p: polyCoords) {
	    if(pointInTriangle(cTri1, cTri2, cTri3, ird, p, eps)) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Returns true if the point c1 is inside the triangle made
     * with triPoint1-3 and not on the boundary of it.
     */
    private static boolean pointInTriangle(final float[] triPoint1,
					   final float[] triPoint2,
					   final float[] triPoint3,
					   final int ird,
					   final float[] c1,
					   final float eps) {
	/** The corner or point equals one of the triangle corners */
	if(c1==triPoint1||c1==triPoint2||c1==triPoint3) {
	    // References are compared, not values. The triangle corners are entries of polyCoords
	    // itself, so this excludes them without any tolerance test.
	    return false;
	}
	final int j = (ird+1)%3;
	final int k = (ird+2)%3;
	final float U0 = triPoint2[j]-triPoint1[j];
	final float U1 = triPoint2[k]-triPoint1[k];
	final float V0 = triPoint3[j]-triPoint1[j];
	final float V1 = triPoint3[k]-triPoint1[k];
	final float D0 = c1[j]-triPoint1[j];
	final float D1 = c1[k]-triPoint1[k];
	final float DoV = U0*V1 - V0*U1;
	// These are barycentric coordinates in the plane of the two non-dominant axes. Example:
	// corners (0,0), (1,0), (0,1) and point (0.25,0.25) give u=0.25, v=0.25 and u+v=0.5, so the
	// point is inside.
	final float u = (D0*V1-D1*V0)/DoV;
	final float v = (U0*D1-U1*D0)/DoV;
	// eps shrinks the accepted region, so points on an edge or within eps of one are treated as
	// outside.
	if(u > eps && v > eps && u + v < (1.0f-eps)) {
	    return true; /* point is inside, i.e. not on the boundary */
	}
	return false;
    }

    /**
     * Check if any edge of the triangle cTri1-3 intersects with any
     * of the edges in polyCoords. The intersection is tested on the
     * non-dominant axes given by ird.
     */
    private static boolean anyEdgeIntersects(final float[][] polyCoords,
				      final float[] cTri1,
				      final float[] cTri2,
				      final float[] cTri3,
				      final int ird) {
	final int cLen = polyCoords.length;
	for(int j = 0; j < cLen; j++) {
	    final int j1 = (j + 1) % cLen;
	    if(segmentsIntersect(cTri1, cTri2, polyCoords[j], polyCoords[j1], ird)) {
		return true;
	    }
	    if(segmentsIntersect(cTri2, cTri3, polyCoords[j], polyCoords[j1], ird)) {
		return true;
	    }
	    if(segmentsIntersect(cTri3, cTri1, polyCoords[j], polyCoords[j1], ird)) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Returns true if the edge made up of (v11,v12) is intersecting or
     * colliding with (v21,v22).  Two lines which are near collinear
     * are not considered intersecting.
     */
    private static boolean segmentsIntersect(final float[] v11,
					     final float[] v12,
					     final float[] v21,
					     final float[] v22,
					     final int ird) {
	/** ird is the dominant axis of the normal, remove it */
	int j = (ird + 1) % 3;
	int k = (ird + 2) % 3;
	// Edges that share an endpoint array are never reported. This way a triangle corner touching
	// the polygon edges next to it does not count as a crossing.
	if(v11 == v21 || v11 == v22 || v12 == v21 || v12 == v22) {
	    return false;
	}
	/* Intersect = false colinear is considered to be false */
	final float eps = 0.00001f; /* tolerance */
	float a = v12[j] - v11[j];
	float b = v12[k] - v11[k];
	float c = v22[j] - v21[j];
	float d = v22[k] - v21[k];
	float e = v21[j] - v11[j];
	float f = v21[k] - v11[k];
	// This solves v11 + t(v12-v11) = v21 + s(v22-v21) in the projected plane by Cramer's rule; t
	// runs along the first edge and s along the second. Example: (0,0)-(2,0) against (1,-1)-(1,1)
	// gives denom -4, t=0.5 and s=0.5.
	float denom = c*b - a*d;
	if(denom != 0) {
	    float t = (c*f-d*e)/denom;
	    float s = (a*f-b*e)/denom;
	    // Only crossings strictly inside both edges, at least eps from their ends, count. Exactly
	    // parallel edges never intersect.
	    if(t > eps && s > eps && t < 1.0f - eps && s < 1.0f - eps) {
		return true; /* neither near the end of t nor s; intersects */
	    }
	    return false; /* near the end of either t or s */
	}
	return false; /* the edges are collinear */
    }

    /**
     * Calculate the points at which the intersection curve of a plane
     * and a set of polygons occurs. The plane is parallel to the xz
     * plane at the height planeOrig on the y axis. The return value
     * are 2D points with only the x and z components of the
     * intersection points.
     */
    public static double[][] crossSectionPoints(final double[][] coordTuples,
					 final int[][] polygonIndices,
					 final double planeOrig) {
	final int polysNumber = polygonIndices.length;
	/**
	 * First collect the different end point pairs into a vector.
	 */
	final Stack endPoints = new Stack();
	/** Use the format of planes: [normal x, normal y, normal z] */
	final double[] planeNormal = new double[] { 0, 1, 0 };
	/** Place the end points one by one, each containing 2 x,z points */
	double[][] endPointPair = null;
	for(int i = 0; i < polysNumber; i++) {
	    final int polyLength = polygonIndices[i].length;
	    int pointsCounter = 0;
	    endPointPair = new double[2][];
	    for(int j = 0; j < polyLength; j++) {
		final int j1 = (j + 1) % polyLength;
		final double[] v1 = coordTuples[polygonIndices[i][j]];
		final double[] v2 = coordTuples[polygonIndices[i][j1]];
		final double[] point =
		    planeEdgeIntersection(v1, v2, planeNormal, planeOrig);
		// Only the first two crossings of each polygon are kept. A polygon crossed fewer than two
		// times adds no segment.
		if(point != null && pointsCounter < 2) {
		    endPointPair[pointsCounter] = point;
		    pointsCounter++;
		}
	    }
	    if(pointsCounter == 2) {
		endPoints.addElement(endPointPair);
	    }
	}
	/**
	 * Then link them up to create the intersection polyline.
	 */
	final double[][] polygons = new double[2][endPoints.size()];
	int p = 0;
	while(p < polygons[0].length && !endPoints.empty()) {
	    // The first segment seeds two points. Each later step appends the far end of a segment
	    // whose near end matches the last point within 1.0e-08 in both x and z.
	    if(p == 0) {
		endPointPair = (double[][])endPoints.firstElement();
		polygons[0][0] = endPointPair[0][0];
		polygons[1][0] = endPointPair[0][2];
		polygons[0][1] = endPointPair[1][0];
		polygons[1][1] = endPointPair[1][2];
		endPoints.removeElementAt(0);
		p += 2;
	    } else {
		Enumeration e = endPoints.elements();
		while(e.hasMoreElements()) {
		    endPointPair = (double[][])e.nextElement();
		    if(Math.abs(endPointPair[0][0] - polygons[0][p-1])<1.0e-08&&
		       Math.abs(endPointPair[0][2] - polygons[1][p-1])<1.0e-08) {
			polygons[0][p] = endPointPair[1][0];
			polygons[1][p] = endPointPair[1][2];
			p++;
			break;
		    }
		    if(Math.abs(endPointPair[1][0] - polygons[0][p-1])<1.0e-08&&
		       Math.abs(endPointPair[1][2] - polygons[1][p-1])<1.0e-08) {
			polygons[0][p] = endPointPair[0][0];
			polygons[1][p] = endPointPair[0][2];
			p++;
			break;
		    }
		}
		// After a match, that segment is removed. When nothing matched, endPointPair is the last
		// segment examined, and it is dropped without adding a point, so the stack still shrinks
		// and the loop ends.
		if(!endPoints.removeElement(endPointPair)) {
		    endPoints.removeElementAt(0);
		}
	    }
	}
	return polygons;
    }

    /**
     * See if an edge connects to a plane. If that's the case
     * return the intersection point, if no edge intersection
     * is found return null.
     */
    private static double[] planeEdgeIntersection(final double[] v1,
				  final double[] v2,
				  final double[] normal,
				  final double planeDist) {
	/** Signed distance from plane to v1 */
	final double resultv1 = dotProduct(v1, normal) - planeDist;
	/** Signed distance from plane to v2 */
	final double resultv2 = dotProduct(v2, normal) - planeDist;
	// A vertex exactly on the plane counts as the non-negative side. A vertex on the plane between
	// a negative and a positive neighbour therefore yields one crossing, not two.
	final boolean negv1 = resultv1 < 0;
	final boolean negv2 = resultv2 < 0;
	/**
	 * If v1 and v2 are both on the same side of the plane, there
	 * is no intersection between plane p and edge v1-v2 -- or they
	 * are parallel.
	 */
	if(!(negv1 != negv2)) {
	    return null;
	}
	final double denominator = dotProductComponents(
	    normal, v1[0]-v2[0], v1[1]-v2[1], v1[2]-v2[2]);
	if(denominator == 0) {
	    return null; /** if they're parallel */
	}
	/** Calculate position on the line vector */
	final double t =
	    -(resultv1 / denominator);
        double[] vs = scaleVector(t, v1[0]-v2[0], v1[1]-v2[1], v1[2]-v2[2]);
	return addVectors(v1, vs);
    }

    /**
     * Scale a vector with a given scalar c.
     */
    private static double[] scaleVector(final double c, final double v1,
				 final double v2, final double v3) {
	return new double[] { c*v1, c*v2, c*v3 };
    }

    /**
     * Calculate the dot product of two vectors represented as
     * double arrays.
     */
    private static double dotProduct(final double[] vv1, final double[] vv2) {
	final double v1[] = vv1;
	final double v2[] = vv2;
	return
	    v1[0] * v2[0] +
	    v1[1] * v2[1] +
	    v1[2] * v2[2];
    }

    /**
     * Calculate the dot product between a double vector and a 3D
     * vector represented with its components as doubles.
     */
    private static double dotProductComponents(final double v1[],
				final double vc1,
				final double vc2,
				final double vc3) {
	return
	    v1[0] * vc1 +
	    v1[1] * vc2 +
	    v1[2] * vc3;
    }

    /**
     * Add two vectors of equal length vv1 and vv2 and return the
     * result in vn.
     */
    private static double[] addVectors(final double[] vv1, final double[] vv2) {
	final double[] vn = new double[3];
	for(int i = 0; i < 3; i++) {
	    vn[i] = vv1[i] + vv2[i];
	}
	return vn;
    }

    /**
     * Calculate the polygons needed to render a perspective
     * viewing frustum based on a field of view angle fovy in
     * radians. The corners 1-4 of frustumCorners are set in
     * place: their z values to the distance of the far face and
     * their x and y values from the viewport dimension scaled
     * with nearClip.
     */
    public static int[][] frustumFaces(final float fovy,
				       final Dimension viewpDim,
				       final double nearClip,
				       final double[][] frustumCorners) {
	// Corner 0 is the apex and is not written here. Corners 1 to 4 are the far corners at (-x,-y),
	// (-x,+y), (+x,+y) and (+x,-y). frustumCorners needs 5 rows of at least 3 entries.
	final double halfWidth = viewpDim.width / 2.0;
	final double halfHeight = viewpDim.height / 2.0;
	/* Calculate the distance to the far clipping plane */
	final double farClip =
	    -nearClip * Math.min(halfWidth, halfHeight) / Math.tan(fovy / 2.0);
	/** Set z coordinates of the far corners */
	frustumCorners[4][2] = farClip;
	// The far face lies on negative z, at the depth where the smaller half-dimension subtends
	// fovy/2. Example: 640x480, nearClip 0.01 and fovy pi/2 give farClip -2.4 and corners at x
	// ±3.2, y ±2.4.
	frustumCorners[3][2] = farClip;
	frustumCorners[2][2] = farClip;
	frustumCorners[1][2] = farClip;
	frustumCorners[1][0] = frustumCorners[2][0] = -nearClip * halfWidth;
	frustumCorners[3][0] = frustumCorners[4][0] = nearClip * halfWidth;
	frustumCorners[1][1] = frustumCorners[4][1] = -nearClip * halfHeight;
	frustumCorners[2][1] = frustumCorners[3][1] = nearClip * halfHeight;
	// The side faces are triangles fanning from the apex around corners 1 to 4.
	final int[][] frustumIds =
	    new int[][] { { 0, 1, 2 },
			  { 0, 2, 3 },
			  { 0, 3, 4 },
			  { 0, 4, 1 },
			  /* The far face, with its corners in reverse order */
			  { 4, 3, 2, 1 } };
	return frustumIds;
    }

    /**
     * Transform the frustum corners based on the camera transform
     * as defined in origin and orientation and return the
     * transforms frustum corners.
     */
    public static double[][] transformFrustumCorners(final float[] origin,
						     final float[] orientation,
						     final double[][] frustumCorners) {
	/** Translate corners with the origin and rotate transform */
	final double[][] transformedFCSPs = new double[5][];
	/**
	 * Collect the transform for the axis/angle camera
	 * orientation into one transformation matrix.
	 */
	final double[][] matrix = axisRotationMatrix(orientation);
	/**
	 * The apex of the frustum is placed in the camera's
	 * position.
	 */
	transformedFCSPs[0] = new double[] {
	    origin[0], origin[1], origin[2] };
	// Each corner is rotated and then translated by origin. orientation holds the axis in entries
	// 0..2 and the angle in radians at entry 3.
	for(int i = 1; i < 5; i++) {
	    /** Rotate the corner */
	    final double[] fc = multiplyMatrixVector(matrix, frustumCorners[i]);
	    for(int j = 0; j < 3; j++) {
		fc[j] += origin[j];
	    }
	    transformedFCSPs[i] = fc;
	}
	return transformedFCSPs;
    }

    /**
     * Builds the rotation matrix for angle aa[3] about the normalized axis aa[0..2] (Rodrigues'
     * formula).
     */
    private static double[][] axisRotationMatrix(final float[] aa) {
	final double[][] matrix = new double[3][3];
	final double[] nv = normalizeAxis(aa);
	final double x = nv[0];
	final double y = nv[1];
	final double z = nv[2];
	final double cos = Math.cos(aa[3]);
	final double sin = Math.sin(aa[3]);
	final double _cos = 1 - cos;
	final double xycos = x * y * _cos;
	final double yzcos = y * z * _cos;
	final double xzcos = x * z * _cos;
	final double xsin = x * sin;
	final double ysin = y * sin;
	final double zsin = z * sin;
	matrix[0][0] = cos + x * x * _cos;
	matrix[0][1] = -zsin + xycos;
	matrix[0][2] = ysin + xzcos;
	matrix[1][0] = zsin + xycos;
	matrix[1][1] = cos + y * y * _cos;
	matrix[1][2] = -xsin + yzcos;
	matrix[2][0] = -ysin + xzcos;
	matrix[2][1] = xsin + yzcos;
	matrix[2][2] = cos + z * z * _cos;
	return matrix;
    }

    /**
     * Multiply a matrix mat with a vector v0 and return the result.
     * NOTE: no automatic verification is done to see if the
     * multiplication of the two arguments is valid.
     */
    private static double[] multiplyMatrixVector(final double[][] mat,
						 final double[] v0) {
	// There is one output entry per matrix row, and each row needs at least v0.length columns.
	final int v2Length = v0.length;
	final double[] v2 = new double[mat.length];
	for(int i = 0; i < v2.length; i++) {
	    double v2i = 0;
	    for(int k = 0; k < v2Length; k++) {
		v2i += mat[i][k] * v0[k];
	    }
	    v2[i] = v2i;
	}
	return v2;
    }

    /**
     * Normalize the axis part of an axis-angle orientation. That is,
     * set its length to one. Also, handle if the length is very near
     * zero. In this case no proper axis can be calculated and the
     * zero vector is returned.
     */
    private static double[] normalizeAxis(final float[] aa) {
	final double[] nv = new double[3];
	// This check keeps the division below from dividing by a zero length.
	if(isNearZeroVector(aa)) {
	    return nv;
	}
	final double len = vectorLength(aa);
	for(int i = 0; i < 3; i++) {
	    nv[i] = aa[i] / len; /* normalize axis */
	}
	return nv;
    }

    /**
     * Each of the first three components must lie strictly inside (-5e-7, 5e-7).
     */
    private static boolean isNearZeroVector(final float[] v) {
	final double e = 0.0000005;
	/**
	 * Due to rounding errors it can in some cases be needed to
	 * test against an epsilon instead of zero.
	 */
	if((v[0] < e && v[0] > -e) &&
	   (v[1] < e && v[1] > -e) &&
	   (v[2] < e && v[2] > -e)) {
	    return true;
	}
	return false;
    }
}

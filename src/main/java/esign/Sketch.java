/*
 * Turns a scene tree into a gray image drawn on a flat grid. buildGrid creates the grid from given
 * corners or from the scene bounds, sets the viewport and puts the grid's mesh first in quadList.
 * render then applies the overlays to the grid, adds one mesh per face-set shape, rasterizes the
 * grid, and smooths its intensities into opaque gray pixels for imageView. setSize must come
 * before buildGrid, and buildGrid before render, which dereferences grid.
 */
package esign;

import com.belretra.util.ImageUtilities;

import java.awt.Image;
import java.util.ArrayList;

/**
 * Das Objekt Sketch berechnet für aus der Szenenbeschreibung geladene IFS-Strukturen die 2D-Projektion
 * sowie die Transformation der Projektion in die Zeichenfläche
 */
public final class Sketch
{

    /** Der Wurzelknoten der Szene. */
    public TypedNamed root;
    /** Das Ausgabebild. */
    private Image image;
    /** Das Bilddarstellungsobjekt in der GUI. */
    public ImageLink imageView;
    /**
     * Pixel size of the output; it sizes the grid in buildGrid, the pixel buffer and row stride in
     * render, and the aspect ratio in setViewport.
     */
    private int imageWidth = 500;
    private int imageHeight = 400;
    /**
     * Starts as an empty array, so render's overlay loop does nothing until setOverlays supplies a
     * non-empty list.
     */
    private LightSource2[] overlays = new LightSource2[0];
    /**
     * buildGrid clears it and puts the grid's mesh at index 0; collectShapes appends one mesh per
     * face-set shape.
     */
    private ArrayList quadList = new ArrayList();
    private ArrayList excludedNodes;
    private boolean hasExcludedNodes;
    private MeshData[] quads;
    private float opacity;
    /**
     * Flat x, y, z triples of the grid corners; vertices holds the same points as one
     * three-element array each.
     */
    private float coords[];
    private float[][] vertices;
    public Bounds3D viewport;

    /**
     * Konstruktor.
     */
    public Sketch()
    {
    }

    /**
     * Gibt die Objekte ( Gitter und Overlays) mit den Daten als Bild aus.
     * @return
     */
    public final Image render()
    {
        Image image;
        // Each overlay gets the grid's projection and size before the grid receives the overlays,
        // so grid must already exist.
        for (int i = 0; i < overlays.length; i++)
        {
            overlays[i].applyFalloff(grid.projection, grid.gridSize);

        }
        grid.addOverlays(overlays);
        // Row-major buffer with stride imageWidth, k being the current row's start; the grid must
        // not have more columns than imageWidth or rows than imageHeight.
        int[] data = new int[imageWidth * imageHeight];
        int k = 0;

        // Collects the scene meshes, projected through grid.projection, before the grid is
        // rasterized.
        transform();

        grid.rasterize();


        int i1 = 0;
        for (int i = 0; i < grid.rowCount; i++)
        {
            for (int j = 0; j < grid.columnCount; j++)
            {
                // Intensity times 255, rounded: 0.5 gives 127.5 and rounds to 128.
                data[k + j] = Math.round(grid.intensities[i][j] * 255.0F);
                // Counts cells whose value is exactly 51; the total is printed to standard output.
                if (data[k + j] == 51) i1++;
            }

            k += imageWidth;
        }

        // Replaces the gray levels with averaged, packed ARGB pixels of the same length.
        data = smoothPixels(data);
        System.out.println("***********************count51 " + i1);
        image = ImageUtilities.createImageFromPixels(data, imageWidth, imageHeight);
        // The view is only updated when both exist, but the field below is overwritten even with
        // null.
        if (imageView != null && image != null)
        {
            imageView.setImage(image);
        }
        this.image = image;
        return image;
    }


    /**
     * Glätten der Bildpunkte
     * @param scannedRow
     * @return
     */
    private int[] smoothPixels(int[] scannedRow)
    {
        // New zero-filled array, so pixels outside the grid's rows and columns stay 0, with alpha
        // 0.
        int[] out = new int[scannedRow.length];
        int i = 0;
        int j1 = 0;
        // i1 and j are the last row and column index, l1 the current row's offset and i2 the next
        // row's; at least one row and column are needed.
        int i1 = grid.rowCount - 1;
        int j = grid.columnCount - 1;
        int l1 = 0;
        int i2 = imageWidth;
        for (j1 = 0; j1 < i1; j1++)
        {
            for (i = 0; i < j; i++)
            {
                // Mean of the 2x2 block to the right and below, with integer division: 100, 102,
                // 104 and 106 sum to 412 and give 103.
                out[l1 + i] = (scannedRow[l1 + i] + scannedRow[l1 + i + 1] + scannedRow[i2 + i] + scannedRow[i2 + i + 1]) / 4;
                // Copies the level into blue, green and red and sets alpha to 255: 103 packs to
                // 0xff676767.
                out[l1 + i] = out[l1 + i] | out[l1 + i] << 8 | out[l1 + i] << 16 | 0xff000000;
            }

            // The last column has no right neighbour, so only the pixel below is averaged in.
            out[l1 + j] = (scannedRow[l1 + j] + scannedRow[i2 + j]) / 2;
            out[l1 + j] = out[l1 + j] | out[l1 + j] << 8 | out[l1 + j] << 16 | 0xff000000;
            l1 += imageWidth;
            i2 += imageWidth;
        }

        // The last row has no row below; each pixel is averaged with its right neighbour.
        for (i = 0; i < j; i++)
        {
            out[l1 + i] = (scannedRow[l1 + i] + scannedRow[l1 + i + 1]) / 2;
            out[l1 + i] = out[l1 + i] | out[l1 + i] << 8 | out[l1 + i] << 16 | 0xff000000;
        }

        // The bottom-right pixel has no neighbours and is packed unchanged.
        out[l1 + j] = scannedRow[l1 + j] | scannedRow[l1 + j] << 8 | scannedRow[l1 + j] << 16 | 0xff000000;
        return out;
    }

    /** Das Gitter. */
    private NodeVisitor grid;

    
    /**
     * Baut das Gitter aus den Eckkoordinaten der Fläche auf.
     * @param a Rahmen-Ecken-Koordinaten der Zuschnittfläche
     * @param y Höhe
     * @param transform Transformation
     */
    public final void buildGrid(double a[][], float y, Matrix4 transform)
    {
        float[] normal = null;
        int aLength;
        // Drops meshes from any earlier build or render; the grid's mesh is re-added at index 0 at
        // the end.
        quadList.clear();

        // Without corners the grid covers the scene bounds; otherwise a[0] gives x and a[1] gives
        // z per corner, and a[1] needs at least as many values as a[0].
        if (a == null)
        {
            // Requires root to be set: with no root, bounds stays null and the next read of
            // bounds.x throws.
            if (bounds == null)
            {
                computeBounds();
            }
            normal = new float[]
            {
                0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F, 1.0F, 0.0F
            };
            float f3 = (float) (bounds.x + bounds.width);
            float f6 = (float) (bounds.z + bounds.depth);
            // Four corners at height bounds.y in the order (minX, minZ), (minX, maxZ), (maxX,
            // maxZ), (maxX, minZ); setViewportFromQuad reads the extremes by these positions.
            coords = new float[]
            {
                (float) bounds.x, (float) bounds.y, (float) bounds.z, (float) bounds.x, (float) bounds.y, f6, f3,
                (float) bounds.y, f6, f3, (float) bounds.y, (float) bounds.z
            };
            vertices = new float[4][];
            for (int i = 0; i < 4; i++)
            {
                int j = i * 3;
                vertices[i] = new float[]
                {
                    coords[j], coords[j + 1], coords[j + 2]
                };
            }

            setViewportFromQuad();
        }
        else
        {
            aLength = a[0].length;
            coords = new float[3 * aLength];
            vertices = new float[aLength][];
            for (int i = 0; i < aLength; i++)
            {
                int j = i * 3;
                coords[j] = (float) a[0][i];
                // All corners lie at y - 0.03, so y = 1 puts them at 0.97.
                coords[j + 1] = y - 0.03f;
                coords[j + 2] = (float) a[1][i];
            }

            if (transform != null)
            {
                coords = transform.transformPoints(coords);
            }
            for (int i = 0; i < aLength; i++)
            {
                int j = i * 3;
                vertices[i] = new float[]
                {
                    coords[j], coords[j + 1], coords[j + 2]
                };
            }

            // A normal with y below -0.99 points almost straight down; its y and fourth entries
            // are negated and the corners stored in reverse order, reversing the winding to match.
            if ((normal = NodeVisitor.computeNormal(vertices)) != null && normal[1] < -0.99f)
            {
                normal[1] *= -1;
                normal[3] *= -1;
                for (int i = 0; i < aLength; i++)
                {
                    int j = i * 3;
                    vertices[aLength - 1 - i] = new float[]
                    {
                        coords[j], coords[j + 1], coords[j + 2]
                    };
                }
            }

            setViewportFromVertices(vertices);
        }

        // The grid takes the image size at this moment, so setSize must be called before
        // buildGrid.
        grid = new NodeVisitor(vertices, normal, imageWidth, imageHeight);

        MeshData newQuad = new MeshData(new NodeVisitor[]
        {
            grid
        }, vertices);
        quadList.add(0, newQuad);
    }



    /**
     * Verarbeitung der IFS-Daten aus der Szenenbeschreibung
     * @param n Knoten
     * @param transform Transformation
     */
    private void collectShapes(TypedNamed n, Matrix4 transform)
    {
        if (n == null)
        {
            return;
        }
        // Excluded nodes are skipped together with their whole subtree.
        if (hasExcludedNodes && excludedNodes.contains(n))
        {
            return;
        }
        String nodeType;
        if ((nodeType = n.getType()) == null || nodeType.equals(""))
        {
            return;
        }
        if (nodeType.equals("Transform"))
        {
            TransformNode2 transformNode = (TransformNode2) n;
            TypedNamed c[];
            if ((c = transformNode.getChildren()) == null)
            {
                return;
            }
            // The passed matrix is changed in place; each recursive call gets its own copy, so a
            // child's changes never reach its siblings.
            transform.multiplyBy(Matrix4.compose(transformNode.getCenter(), transformNode.getScale(), transformNode.getScaleOrientation(), transformNode.getRotation(), transformNode.getTranslation()));
            for (int i1 = 0; i1 < c.length; i1++)
            {
                collectShapes(c[i1], new Matrix4(transform));
            }

        }
        else if (nodeType.equals("Group"))
        {
            GroupNode2 groupNode = (GroupNode2) n;
            TypedNamed c[];
            if ((c = groupNode.getChildren()) == null)
            {
                return;
            }
            for (int i1 = 0; i1 < c.length; i1++)
            {
                collectShapes(c[i1], new Matrix4(transform));
            }
        }
        else if (nodeType.equals("Switch"))
        {
            PointSource pointSource = (PointSource) n;
            TypedNamed c[];
            if ((c = pointSource.getChoices()) == null)
            {
                return;
            }
            int i1;
            // Only the selected choice is drawn; a negative or too large index draws nothing.
            if ((i1 = pointSource.getWhichChoice()) > -1 && i1 < c.length)
            {
                collectShapes(c[i1], new Matrix4(transform));
            }
        }
        else if (nodeType.equals("Shape"))
        {
            ShapeNode shapeNode = (ShapeNode) n;
            PanelMarker panelMarker;
            if ((panelMarker = shapeNode.getGeometry()) == null)
            {
                return;
            }

            BoundaryHolder boundaryHolder = null;
            boundaryHolder = shapeNode.getAppearance();
            opacity = 0.0f;
            ColoredItem coloredItem;
            if (boundaryHolder != null && (coloredItem = boundaryHolder.getMaterial()) != null)
            {
                float f5 = coloredItem.getTransparency();
                // Transparency 0.25 gives 0.5 here, and the mesh gets 1 - 0.5 = 0.5; without a
                // material the mesh gets 1.
                opacity = f5 > 0.0f ? (float) Math.sqrt(f5) : 0.0f;
            }
            // Only face-set geometry produces a mesh; other geometry, and face sets without
            // coordinates or indices, are ignored.
            if (panelMarker instanceof FaceSetAccessor)
            {
                FaceSetAccessor faceSetNode = (FaceSetAccessor) panelMarker;
                FloatArrayHolder coordinateNode;
                if ((coordinateNode = faceSetNode.getCoord()) == null)
                {
                    return;
                }

                float[] aFloat1;
                if ((aFloat1 = coordinateNode.getValues()) == null || aFloat1.length == 0)
                {
                    return;
                }
                int[] faces;
                if ((faces = faceSetNode.getCoordIndex()) == null || faces.length == 0)
                {
                    return;
                }

                // Points go first through the accumulated scene transform, then through the grid
                // projection if a grid with one exists.
                aFloat1 = transform.transformPoints(aFloat1);
                if (grid != null && grid.projection != null)
                {
                    aFloat1 = grid.projection.transformPoints(aFloat1);
                }
                MeshData quad = new MeshData(faces, aFloat1, 1.0f - opacity, overlays, grid);

                quadList.add(quad);
            }
        }
    }

    /**
     * Transformation der 3d-Daten in 2d Fläche
     */
    private void transform()
    {
        // Starts the walk from root with a fresh identity matrix, then copies the collected meshes
        // into quads.
        Matrix4 m = Matrix4.identity();
        collectShapes(root, m);
        fillQuads();
    }

    private void fillQuads()
    {
        quads = new MeshData[quadList.size()];
        for (int i = 0; i < quads.length; i++)
        {
            quads[i] = (MeshData) quadList.get(i);
        }
    }

    public final void setExcludedNodes(ArrayList list)
    {
        excludedNodes = list;
        hasExcludedNodes = excludedNodes != null;
    }

    public final void setOverlays(ArrayList list)
    {
        // A null or empty list keeps the current overlays instead of clearing them.
        if (list == null || list.isEmpty())
        {
            return;
        }
        overlays = new LightSource2[list.size()];
        list.toArray(overlays);
    }

    public final void setSize(int width, int height)
    {
        // Only later buildGrid and render calls see the new size; an existing grid keeps its size.
        imageWidth = width;
        imageHeight = height;
    }

    private Bounds3D bounds;

    public final Bounds3D getBounds()
    {
        // Computed once from the whole scene and then reused; with no root it stays null and null
        // is returned.
        if (bounds == null)
        {
            computeBounds();
        }
        return bounds;
    }

    private void computeBounds()
    {
        if (root == null)
        {
            return;
        }
        ArrayList list;
        // collect is true and no name is given, so every coordinate node in the tree contributes.
        collectCoordinates(root, Matrix4.identity(), list = new ArrayList(), null, true);
        bounds = boundsOfLists(list);
    }

    private static void collectCoordinates(TypedNamed node, Matrix4 transform, ArrayList results, String nodeName, boolean collect)
    {
        if (node == null)
        {
            return;
        }
        String nodeType;
        if ((nodeType = node.getType()) == null || nodeType.equals(""))
        {
            return;
        }
        String name = node.getName() == null ? "" : node.getName();
        // Collection switches on at a node named nodeName and stays on for its whole subtree.
        boolean shouldCollect = collect || nodeName != null && name.equals(nodeName);
        if (nodeType.equals("Transform"))
        {
            TransformNode2 transformNode = (TransformNode2) node;
            TypedNamed children[];
            int childCount = (children = transformNode.getChildren()) == null ? 0 : children.length;
            if (childCount == 0)
            {
                return;
            }
            transform.multiplyBy(Matrix4.compose(transformNode.getCenter(), transformNode.getScale(), transformNode.getScaleOrientation(), transformNode.getRotation(), transformNode.getTranslation()));
            for (int i = 0; i < childCount; i++)
            {
                collectCoordinates(children[i], new Matrix4(transform), results, nodeName, shouldCollect);
            }

        }
        else if (nodeType.equals("Group"))
        {
            GroupNode2 groupNode = (GroupNode2) node;
            TypedNamed children[];
            int childCount = (children = groupNode.getChildren()) == null ? 0 : children.length;
            if (childCount == 0)
            {
                return;
            }
            for (int i = 0; i < childCount; i++)
            {
                collectCoordinates(children[i], new Matrix4(transform), results, nodeName, shouldCollect);
            }

        }
        else if (nodeType.equals("Switch"))
        {
            // Unlike collectShapes, every choice is visited, not only the selected one, and
            // excluded nodes are not checked.
            PointSource pointSource = (PointSource) node;
            TypedNamed children[];
            int childCount = (children = pointSource.getChoices()) == null ? 0 : children.length;
            if (childCount == 0)
            {
                return;
            }
            for (int i = 0; i < childCount; i++)
            {
                collectCoordinates(children[i], new Matrix4(transform), results, nodeName, shouldCollect);
            }

        }
        else if (nodeType.equals("Shape"))
        {
            ShapeNode shapeNode = (ShapeNode) node;
            collectCoordinates(shapeNode.getGeometry(), transform, results, nodeName, shouldCollect);
        }
        else if (nodeType.equals("IndexedFaceSet"))
        {
            FaceSetAccessor faceSetNode = (FaceSetAccessor) node;
            collectCoordinates(faceSetNode.getCoord(), transform, results, nodeName, shouldCollect);
        }
        else if (nodeType.equals("IndexedLineSet"))
        {
            IndexedGeometryNode lineSetNode = (IndexedGeometryNode) node;
            collectCoordinates(lineSetNode.getCoord(), transform, results, nodeName, shouldCollect);
        }
        else if (nodeType.equals("Coordinate"))
        {
            FloatArrayHolder coordinateNode = (FloatArrayHolder) node;
            if (shouldCollect)
            {
                float[] value = coordinateNode.getValues();
                // Each triple of values is one point; the transformed points are stored as one
                // array per coordinate node.
                results.add(transform.transformPointCount(value, value.length / 3));
            }
        }
    }

    private static Bounds3D boundsOfLists(ArrayList pointLists)
    {
        int listCount;
        // No coordinates at all gives a default Bounds3D rather than null.
        if ((listCount = pointLists.size()) == 0)
        {
            return new Bounds3D();
        }
        int offset = 0;
        int arraysSize = 0;
        for (int i = 0; i < listCount; i++)
        {
            // Concatenates all point arrays: arrays of 6 and 9 values make 15 values, so 5 points.
            arraysSize += ((float[]) (float[]) pointLists.get(i)).length;
        }
        float a[] = new float[arraysSize];
        for (int i = 0; i < listCount; i++)
        {
            float[] pointArray;
            System.arraycopy(pointArray = (float[]) (float[]) pointLists.get(i), 0, a, offset, pointArray.length);
            offset += pointArray.length;
        }

        return boundsOfPoints(a, offset / 3);
    }

    private static Bounds3D boundsOfPoints(float array[], int pointCount)
    {
        if (array == null || pointCount == 0)
        {
            return null;
        }
        // The else-if suffices because a value below the current minimum cannot also exceed the
        // maximum.
        float f1 = array[0];
        float f2 = array[0];
        float f3 = array[1];
        float f4 = array[1];
        float f5 = array[2];
        float f6 = array[2];
        int l = pointCount * 3;
        for (int i = 3; i < l; i += 3)
        {
            if (array[i] < f1)
            {
                f1 = array[i];
            }
            else if (array[i] > f2)
            {
                f2 = array[i];
            }
            if (array[i + 1] < f3)
            {
                f3 = array[i + 1];
            }
            else if (array[i + 1] > f4)
            {
                f4 = array[i + 1];
            }
            if (array[i + 2] < f5)
            {
                f5 = array[i + 2];
            }
            else if (array[i + 2] > f6)
            {
                f6 = array[i + 2];
            }
        }

        // Returns the minimum corner and the extents: points (0, 0, 0) and (2, 1, 3) give origin
        // (0, 0, 0) and size 2 by 1 by 3.
        return new Bounds3D(f1, f3, f5, f2 - f1, f4 - f3, f6 - f5);
    }

    private void setViewportFromVertices(float vec3[][])
    {
        if (vec3 == null || imageWidth == 0 || imageHeight == 0)
        {
            return;
        }
        int vec3Length;
        if ((vec3Length = vec3.length) == 0)
        {
            return;
        }
        float xMin = vec3[0][0];
        float xMax = vec3[0][0];
        float yMin = vec3[0][1];
        float yMax = vec3[0][1];
        float zMin = vec3[0][2];
        float zMax = vec3[0][2];
        for (int i = 1; i < vec3Length; i++)
        {
            if (vec3[i][0] < xMin)
            {
                xMin = vec3[i][0];
            }
            else if (vec3[i][0] > xMax)
            {
                xMax = vec3[i][0];
            }
            if (vec3[i][1] < yMin)
            {
                yMin = vec3[i][1];
            }
            else if (vec3[i][1] > yMax)
            {
                yMax = vec3[i][1];
            }
            if (vec3[i][2] < zMin)
            {
                zMin = vec3[i][2];
            }
            else if (vec3[i][2] > zMax)
            {
                zMax = vec3[i][2];
            }
        }

        setViewport(yMin, yMax - yMin, xMin, xMax, zMin, zMax);
    }

    private void setViewportFromQuad()
    {
        if (vertices == null || imageWidth == 0 || imageHeight == 0)
        {
            return;
        }
        int vec3Length;
        if ((vec3Length = vertices.length) == 0)
        {
            return;
        }
        // Relies on buildGrid's corner order: corner 0 holds min x and min z, corner 3 max x,
        // corner 1 max z; the y extent is 0.
        float bottomYValue = vertices[0][1];
        float leftXValue = vertices[0][0];
        float rightXValue = vertices[3][0];
        float minZValue = vertices[0][2];
        float maxZValue = vertices[1][2];
        setViewport(bottomYValue, 0.0d, leftXValue, rightXValue, minZValue, maxZValue);
    }

    private void setViewport(double d1, double d2, float xMin, float xMax, float zMin, float zMax)
    {
        float screenAspect = (float) imageWidth / imageHeight;
        float vCW = xMax - xMin;
        float vCH = zMax - zMin;
        float modelAspect;
        float x;
        float z;
        // Widens the narrower side of the x-z rectangle to the image aspect: with 500 by 400
        // (aspect 1.25), a model 10 wide and 4 deep gives x = 10 and z = 8.
        if ((modelAspect = vCW / vCH) < screenAspect)
        {
            z = vCH;
            x = vCH * screenAspect;
        }
        else
        {
            x = vCW;
            z = vCW / screenAspect;
        }
        viewport = new Bounds3D(xMin, d1, zMin, x, d2, z);
    }
}

/*
 * Averages the colors of textured surfaces and builds a flat extruded prism from a region outline.
 * updateColor walks a group of transforms holding shapes and counts how many shapes use each
 * appearance. It reads one pixel per textured appearance, blends the pixels weighted by those
 * counts, and stores the result in color. createGroup then emits one shape whose material line
 * color is color, so updateColor must run first for a new color to show. The shape has a base
 * polygon lowered by a hundredth of the bounds' largest extent and side quads rising to the
 * outline at height zero.
 */
package esign;

import com.belretra.x3d.X3DBrowser;
import com.belretra.x3d.java3d.ImageTexture;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.media.j3d.ImageComponent;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Texture;

/**
 * frame represented by its color finally placed as x3d scene node. 
 */
public final class ColoredExtrusion extends BarLayout {

	/**
	 * surface color
	 */
	public Color color = new Color( 175, 175, 175 );

	public ColoredExtrusion(X3DBrowser browser) {
		super(browser, null);
	}

	public final void updateColor( GroupNode2 scope ) {
		// compute average region color
		Color avg = computeAverageColor( scope );

		// A null average means no textured appearance was found, so the previous color, grey 175
		// at first, is kept.
		if( avg != null ) color = avg;
	}

	private Color computeAverageColor( GroupNode2 gp ) {

		// browse group until terminal leaves (surfaces) have been found...
		TypedNamed[] nodes = gp.getChildren();
		int count = nodes.length;
		TransformNode2 xform;
		ShapeNode shape;
		BoundaryHolder app;
		int[] colorOccurences;
		TypedNamed[] shapes;

		HashMap map = new HashMap();
		for( int i = 0; i < count; i++ ) {
			// Each child must be a TransformNode2 and each grandchild a ShapeNode, or the cast
			// throws ClassCastException.
			shapes = (xform = (TransformNode2) nodes[i]).getChildren();
			for( int j = 0; j < shapes.length; j++ ) {
				app = (shape = (ShapeNode) shapes[j]).getAppearance();
				// Shapes are counted per appearance object, so a shared appearance is sampled once
				// and weighted by its use count.
				if( ( colorOccurences = (int[]) map.get(app) ) == null ) {
					colorOccurences = new int[1];
					colorOccurences[0] = 1;
					map.put(app, colorOccurences);
				}
				else colorOccurences[0]++;
			}
		}
		// An empty group, or one with no shapes, yields null.
		if(map.size() == 0) return null;

		// average out colors according to pixel occurence weight
		float b 		= 	-1, g = 0, r = 0;
		int  repetitions 	=	0, rgb;

		Map.Entry entry;
		BoundaryHolder key;
		int nb;
		int[]  value;

		for (Iterator iter = map.entrySet().iterator();
				iter.hasNext();)
		{
			key = (BoundaryHolder) (entry = (Map.Entry) iter.next()).getKey();
			value = (int[]) entry.getValue();
			nb = value[0];

			// extract average color pixel
			if((rgb = getTextureColor( key )) == -1 ) continue;

			// A b of -1 marks that no textured appearance has been added yet; appearances without
			// a usable texture are skipped. With counts 3 and 1 and red values 200 and 100, r is
			// 700 over 4 repetitions, giving red 175.
			if( b == -1) {
				b = nb * ( ( rgb >> 0  ) & 0x000000FF );
				g = nb * ( ( rgb >> 8  ) & 0x000000FF );
				r = nb * ( ( rgb >> 16 ) & 0x000000FF );
			}
			else {
				b += nb * ( ( rgb >> 0  ) & 0x000000FF );
				g += nb * ( ( rgb >> 8  ) & 0x000000FF );
				r += nb * ( ( rgb >> 16 ) & 0x000000FF );
			}
			repetitions += nb;
		}
		// b still at -1 means no appearance had a texture, so there is no average.
		if( b == -1) return null;
		return new Color( (int)( r / repetitions ),
				(int)( g / repetitions ),
				(int)( b / repetitions ) );
	}


	/**
	 * @return -1 if not image available
	 */

	private static int getTextureColor( BoundaryHolder holder ) {
		ImageLink tex;
		BufferedImage image;
		ImageComponent component;
		Texture texture;
              
		// Appearances without an ImageTexture give -1, which the caller skips.
		if( (tex = holder.getTexture()) == null || !(tex instanceof ImageTexture) ) return -1;
              
		texture = ( (ImageTexture) tex ).getTexture();

		// smallest mip level holds the average color
		component = texture.getImage(texture.getMaximumLevel());

		image = ( (ImageComponent2D) component ).getImage();

		// Returns the packed ARGB of the top-left pixel of the coarsest mip level.
		return image.getRGB( 0, 0 );
	}


   /**
	* returns a 3D solid
	*/
    @Override
    public final TransformNode2 createGroup( ProgressMonitor monitor ) {

        // The shapes list is rebuilt on every call and holds only the single built shape.
        shapes = new Vector();
        shapes.addElement( buildShape() );

		TypedNamed[] subgp = new TypedNamed[shapes.size()];
        for( int i = 0; i < shapes.size(); i++ ) {
			subgp[i] = (TypedNamed) shapes.elementAt(i);
		}
        TransformNode2 shape = browser.createTransform();
        shape.setChildren( subgp );
        return shape;
    }

	/**
	 * returns the generated profile within a shape node
	 */
	private ShapeNode buildShape() {
		ShapeNode shp = browser.createShape();
		FaceSetAccessor geometry = browser.createIndexedFaceSet();
		geometry.setSolid( false );
		shp.setGeometry( geometry );
		BoundaryHolder app = browser.createAppearance();
		shp.setAppearance( app );
		ColoredItem mat = browser.createMaterial();
		mat.setFillColor( new Color( 0, 0, 0 ) );
		mat.setLineColor( color );

		app.setMaterial( mat );

		// creates main geometry
		double[][][] source;
		int count, num;
		// Only the first ring of the region is used, stored twice. Outline x and y become scene x
		// and z.
		float[] coords = new float[(count = ( source = region.toArrays() )[0].length ) * 6];

		// A maxExtent of 50 gives a base 0.5 below the top ring.
		final double basal_offset = -bounds.maxExtent() / 100.0;
		
		for( int i = 0; i < count; i++ ) {
			coords[i*3] = (float)source[0][i][0];
			coords[i*3+1] = (float)basal_offset;
			coords[i*3+2] = (float)source[0][i][1];

			// The second copy, at index i+count, is the top ring at height zero.
			coords[(i+count)*3] = (float)source[0][i][0];
			coords[(i+count)*3+1] = (float)0;
			coords[(i+count)*3+2] = (float)source[0][i][1];

		}

		// For a 4-point outline this is 4 base indices, one -1 separator, and 4 quads of 5
		// entries, 25 in all.
		int[] coordIndex = new int[ ( num = coords.length / 6 ) + 1 + 5 * num ];
		for( int i = 0; i < num; i++ ) {
			coordIndex[i] = i;
		}

		coordIndex[num] = -1;
		int index = num + 1;
		for( int i = 0; i < num; i++ ) {
			coordIndex[index++] = i;
			// The modulo closes the last side quad back to point 0.
			coordIndex[index++] = (i+1) % num;
			coordIndex[index++] = (i+1) % num + num;
			coordIndex[index++] = i + num;
			coordIndex[index++] = -1;

		}

		int[][] ordered = Util3D.splitIndexGroups( coordIndex );

		// separate each face
		float[][][] faces = Util3D.gatherByIndices( Util3D.toTuples( coords, 3 ), ordered );
		// add coordinates
		FloatArrayHolder coord = browser.createCoordinate();
		coord.setValues( coords );
		geometry.setCoord( coord );

		// define a texture mapping system, the same for every face

		float[] tex_coords =  new float[]
                {0, 1, 0, 0,
	        	 0, 0, 1, 1,
				};

		// Every face shares the same texture coordinate array.
		float[][] tex_coords_faces = new float[ordered.length][];
		for( int i = 0; i < ordered.length; i++ ) {
			tex_coords_faces[i] = tex_coords;
        }

		// in case of back faces in geometric coordinates we resort to repolygonization
		if( Util3D.hasBackFacingFace( faces, tex_coords_faces ) ) {
			coordIndex = Util3D.joinIndexGroups( Util3D.remapTriangulation( ordered, Util3D.triangulateAll( faces, tex_coords_faces) ) );
		}
		else coordIndex = Util3D.triangleFanToIndices( ordered );

		// publish indices, finally
		geometry.setCoordIndex( coordIndex );

		return shp;
	}
}

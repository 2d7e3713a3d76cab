/*
 * Builds parquet layout data and renders it over a background photo. computeRenderCount fills
 * renderResults, either from one layout of barLayout over a single region or from one layout per
 * opaque shape in the tree under rootNode. renderInBackground then renders those results on a
 * single worker thread into renderedImage, and getOutputImage merges that image with the inherited
 * background image. Calls must therefore run in that order: layout, then render, then output. The
 * inner GridRenderer draws coloured axis grids in preview mode, and blendImages copies pure red,
 * green and blue overlay pixels unchanged so those grids stay visible.
 */
package esign;

import com.belretra.assortment.Texture;
import com.belretra.assortment.TextureDatabase;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.java.games.jogl.GL;
import net.java.games.jogl.GLUtesselator;

public final class InteractiveImageGenerator extends ImageCompositor {

	/**
	 * Used only to report failures caught in renderInBackground.
	 */
	private static Logger log = Logger.getLogger("com.belretra.parkettstudio.photo_fx.InteractiveImageGenerator");
	
	// Compositing overlay
	public Overlay overlay;
	
	// Render data
	public ParquetModel barLayout;
	/**
	 * Default item stack, used in single-region mode and for shapes without an override;
	 * addTextureSegment and setPrimaryScale both modify its primary item 0.
	 */
	public ItemGroup segmentStack;
	public BufferedImage renderedImage;
	public BufferedImage outputImage;
	/**
	 * Holds one entry in single-region mode and one per collected shape in tree mode;
	 * renderSegments replaces the whole array on each call.
	 */
	public TextureData[] renderResults;
	public boolean previewMode = false;

	public boolean blendEnabled = true;

	/**
	 * When non-null, computeRenderCount lays out each opaque shape of this tree instead of
	 * barLayout.
	 */
	public GroupElement rootNode;
	/**
	 * Maps a DiagramShape to its own ItemGroup; weak keys let an entry disappear once the shape is
	 * no longer strongly referenced elsewhere.
	 */
	public WeakHashMap segmentOverrides = new WeakHashMap();

	/**
	 * Created lazily as a single-thread executor, so background renders run one at a time.
	 */
	public ExecutorService executor = null;

	/**
	 * Sets up a default stack of one Settings whose primary appearance uses the "regular_1_2"
	 * pattern, plus a single empty result slot for single-region mode.
	 */
	public InteractiveImageGenerator() {
		super();
		renderResults = new TextureData[1];
		renderResults[0] = new TextureData();
		segmentStack = new ItemGroup();
		Settings s = new Settings();
		segmentStack.addPrimaryItem(s);
		Appearance2 app = new Appearance2();
		s.primary = app;
		PatternInstaller pm = new PatternInstaller();
		app.setPattern( pm.findPattern("regular_1_2") );
		barLayout = new ParquetModel();
		barLayout.itemGroup = null;
	}

	/**
	 * Returns the value produced by layout(); in tree mode that is the first non-zero value across
	 * all segments.
	 */
	public final int computeRenderCount() {
		int numberOfRenderPasses;

		if (rootNode != null)
			numberOfRenderPasses = renderSegments();
		else {
			// Compute the pattern
			barLayout.accepts(segmentStack);
			numberOfRenderPasses = barLayout.layout();

			// Set render inputs
			TextureData result = renderResults[0];
			// Only references are assigned, so result shares the point and name arrays held by the
			// layout's texture data.
			TextureData layoutResult = barLayout.getTextures();
			result.points = layoutResult.points;
			result.textureNames = layoutResult.textureNames;
			result.barTextureIndex = layoutResult.barTextureIndex;
			result.values = barLayout.area.toArrays();
		}

		return numberOfRenderPasses;
	}

	/**
	 * Wraps the appearance in a fresh one-item stack; a second call for the same shape replaces
	 * the earlier override.
	 */
	public final void setSegmentOverride(DiagramShape shape, Appearance2 app) {
		ItemGroup segmentStack = new ItemGroup();
		Settings s = new Settings();
		segmentStack.addPrimaryItem(s);
		s.primary = app;
		segmentOverrides.put(shape, segmentStack);
	}

	/**
	 * Lays out every collected shape with a new ParquetModel and returns the first non-zero layout
	 * value, e.g. per-shape values 0, 3, 5 give 3.
	 */
	private int renderSegments() {

		int barExtensions = 0;

		List segments = collectSegments();

		// Perform layout on each segment and collect one result per segment
		renderResults = new TextureData[segments.size()];
		for (int i = 0; i < segments.size(); i++) {
			DiagramShape shape = (DiagramShape) segments.get(i);
			ParquetModel dm = new ParquetModel();
			dm.itemGroup = null;
			// Use the segment's own stack if one was set
			ItemGroup segmentStack = (ItemGroup)segmentOverrides.get(shape);
			if (segmentStack != null)
				dm.accepts(segmentStack);
			else
				dm.accepts(this.segmentStack);
			dm.area = shape.getTransform();
			// Automatic alignment is used only when the shape's reference is disabled.
			dm.automaticAlignment = !shape.isReferenceEnabled();
			dm.setReferenceSegment(shape.getReferenceSegment());
			int extensions = dm.layout();
			// Keeps the first non-zero value; later non-zero values are ignored.
			if (extensions != 0 && barExtensions == 0) {
				barExtensions = extensions;
			}

			// Render the section to a polygon list
			TextureData result = new TextureData();
			renderResults[i] = result;
			TextureData layoutResult = dm.getTextures();
			result.points = layoutResult.points;
			result.textureNames = layoutResult.textureNames;
			result.barTextureIndex = layoutResult.barTextureIndex;
			result.values = dm.area.toArrays();
		}
		return barExtensions;
	}

	private List collectSegments() {
		List segments = new ArrayList();
		collectRecursive(rootNode, segments);
		return segments;
	}

	/**
	 * Walks the tree depth-first in pre-order. Non-opaque shapes are skipped but their children
	 * are still visited. Each child must be a DiagramShape, and it is recursed into as a
	 * container.
	 */
	private void collectRecursive(ContainerNode container, List list) {
		/*
		 * For each container, iterate through the children, and return the
		 * tabs(geometry) in order
		 */
		for (Iterator i = container.children.iterator(); i.hasNext();) {
			DiagramShape child = (DiagramShape) i.next();
			// render the tab itself
			if (child.opaque) {
				// Ground shapes are inserted at index 0, so when several exist, the last one found
				// ends up first.
				if (child.isGround()) {
					// The ground is always rendered first
					list.add(0, child);
				} else {
					list.add(child);
				}
			}
			// Now render the children of this tab if any
			collectRecursive(child, list);
		}

	}

	/**
	 * Sets a texture for the current render stack
	 */
	public final boolean addTextureSegment(Identifier id, ItemModel model, TextureDatabase db) {

		// Returns false without changing the stack if the id is null, the product is unknown, it
		// has no "texture" property or the database has no such texture.
		if (id == null)
			return false;

		Product2 prod = model.getItem(id);
		if (prod == null)
			return false;

		// Find the texture of the product
		Texture texture = null;
		String textureName = (String) prod.getProperty("texture");
		if (textureName != null) {
			texture = db.getTexture(textureName);
		}
		if (texture == null)
			return false;

		String dirName = db.fullSizeDirectory;
		List fileNames = texture.fileNames;
		String[] paths = new String[fileNames.size()];
		for (int i = 0; i < fileNames.size(); i++) {
			// Backslashes in stored names become the platform separator so the paths resolve on
			// any OS.
			paths[i] = dirName + File.separator
					+ fileNames.get(i).toString().replace('\\', File.separatorChar);
		}

		// Compute the dimensions
		double length = Double.valueOf((String) prod.getProperty("length")).doubleValue() / 1000.0;
		double width = Double.valueOf((String) prod.getProperty("width")).doubleValue() / 1000.0;

		ItemFlags flags = new ItemFlags(id.value);
		flags.length = length;
		flags.width = width;
		flags.textureId = texture.id;
		flags.paths = paths;
		flags.alignment = 0;
		flags.kind = 0;
		// primary product
		Settings pp = segmentStack.getPrimaryItem(0);
		// Writes slot 0 of the default stack's primary appearance only; overrides set by
		// setSegmentOverride are not touched.
		pp.primary.setItem(0, flags);
		return true;
	}

	/**
	 * Used in single-region mode: barLayout lays out over this region, aligned manually to
	 * reference segment 1.
	 */
	public final void setReferenceSource(PolygonRegion reference) {
		barLayout.area = reference;
		barLayout.automaticAlignment = false;
		barLayout.setReferenceSegment(1);
	}

	public final void setPrimaryScale(double scale) {
		Settings pp = segmentStack.getPrimaryItem(0);
		pp.weight = scale;
	}

	@Override
	public final SceneRenderer createRenderer() {
		// Every renderer created here is a GridRenderer, which the casting setters below rely on.
		SceneRenderer r = new GridRenderer();
		r.setCacheSize(15);
		
		// With OSMesa the renderer is kept after rendering instead of disposed.
		if (r.useOSMesa)
			r.disposeAfterRender = false;

		if (overlay != null)
			r.setPostProcessor(overlay);

		return r;
	}

	/**
	 * Scene renderer that draws grids over the bounding box of the first result in preview mode
	 */
	public final class GridRenderer extends SceneRenderer {

		/**
		 * Separate from the outer previewMode field; setPreviewMode keeps both in step.
		 */
		public boolean previewMode = false;

		public boolean drawLabels = true;
		
		/**
		 * fractionX and fractionZ place the vertical grid planes as a fraction of the bounding
		 * box; spacing and offset fields set line pitch and phase per axis.
		 */
		public float fractionX, fractionZ, spacingX = 1, spacingY = 1, spacingZ = 1, offsetX, offsetY, offsetZ;
		public Vector3f2 min = new Vector3f2();
		public Vector3f2 max = new Vector3f2(); 
		
		
		/**
		 * Set spacing and origin of the grid in world coordinates
		 */
		public final void setGridOffsets(float sx, float sy, float sz, float ox, float oy, float oz) {
			spacingX = sx;
			spacingY = sy;
			spacingZ = sz;
			offsetX = ox;
			offsetY = oy;
			offsetZ = oz;
		}
		
		public final void setGridFraction(float x, float z) {
			fractionX = x;
			fractionZ = z;
		}

		/**
		 * Maps x and z into 0..1 across the box from the last preview draw, e.g. min.x 2, max.x 6
		 * and x 3 give 0.25; a zero-width box yields an infinite or NaN value.
		 */
		public final Vector3f2 unprojectNormalized(int x, int y) {
			Vector3f2 mouse = unproject(x, y, Matrix4.identity());
			
			// Normalize x and z to the bounding box
			mouse.x = (mouse.x - min.x) / (max.x - min.x);
			mouse.z = (mouse.z - min.z) / (max.z - min.z);
			return mouse;
		}
		
		@Override
		public final void drawPolygons(TextureData results, GLUtesselator surfaceTesselator, float time, float cameraAngle, float cameraHeight) {

			// Compute bounding box
			if (previewMode) {
				min.x = Float.MAX_VALUE;
				min.y = 0;
				min.z = Float.MAX_VALUE;
				max.x = -Float.MAX_VALUE;
				max.y = 4;
				max.z = -Float.MAX_VALUE;
				// Runs once; only values[0] is scanned.
				for (int i = 0; i < 1; i++) {
					for (int j = 0; j < results.values[0].length; j++) {
						float x = (float) results.values[0][j][0];
						min.x = Math.min(min.x, x);
						max.x = Math.max(max.x, x);
						float z = (float) -results.values[0][j][1];
						min.z = Math.min(min.z, z);
						max.z = Math.max(max.z, z);
					}
				}
				drawGridXZ(min.x, min.z, max.x, max.z, 0);
				if (drawLabels) {
					// The YZ grid stands at fractionX across the box in x, and the XY grid stands
					// at fractionZ across it in z.
					drawGridYZ(min.y, min.z, max.y, max.z, min.x + fractionX*(max.x - min.x));
					drawGridXY(min.x, min.y, max.x, max.y, min.z + fractionZ*(max.z - min.z));
				}
			}
			
			super.drawPolygons(results, surfaceTesselator, time, cameraAngle, cameraHeight);
		}

		/**
		 * Draws lines on the plane at height y: lines at constant x in one colour, then lines at
		 * constant z in another.
		 */
		private void drawGridXZ(float minX, float minZ, float maxX, float maxZ, float y) {
			// Line along x
			float x = minX + (offsetX % spacingX);
			if (x < minX)
				x += spacingX;
			gl.glColor3f(0.99f, 0, 0);
			while (x < maxX) {
				gl.glBegin(GL.GL_LINES);
				gl.glVertex3f(x, y, minZ);
				gl.glVertex3f(x, y, maxZ);
				gl.glEnd();
				x += spacingX;
			}
			float z = minZ + (offsetZ % spacingZ);
			if (z < minZ)
				z += spacingZ;
			// Line along z
			gl.glColor3f(0, 0, 0.99f);
			while (z < maxZ) {
				gl.glBegin(GL.GL_LINES);
				gl.glVertex3f(minX, y, z);
				gl.glVertex3f(maxX, y, z);
				gl.glEnd();
				z += spacingZ;
			}
		}

		/**
		 * Same phase logic as drawGridXZ, on the vertical plane at the given x.
		 */
		private void drawGridYZ(float minY, float minZ, float maxY, float maxZ, float x) {
			// Line along y
			float y = minY + (offsetY % spacingY);
			if (y < minY)
				y += spacingY;
			gl.glColor3f(0, 1, 0);
			while (y < maxY) {
				gl.glBegin(GL.GL_LINES);
				gl.glVertex3f(x, y, minZ);
				gl.glVertex3f(x, y, maxZ);
				gl.glEnd();
				y += spacingY;
			}
			float z = minZ + (offsetZ % spacingZ);
			if (z < minZ)
				z += spacingZ;
			// Line along z
			gl.glColor3f(0, 0, 1);
			while (z < maxZ) {
				gl.glBegin(GL.GL_LINES);
				gl.glVertex3f(x, minY, z);
				gl.glVertex3f(x, maxY, z);
				gl.glEnd();
				z += spacingZ;
			}
		}

		/**
		 * Same phase logic, on the vertical plane at the given z.
		 */
		private void drawGridXY(float minX, float minY, float maxX, float maxY, float z) {
			// Line along x
			gl.glColor3f(1, 0, 0);
			float x = minX + (offsetX %  spacingX);
			if (x < minX)
				x += spacingX;
			while (x < maxX) {
				gl.glBegin(GL.GL_LINES);
				gl.glVertex3f(x, minY, z);
				gl.glVertex3f(x, maxY, z);
				gl.glEnd();
				x += spacingX;
			}
			float y = minY + (offsetY % spacingY);
			if (y < minY)
				y += spacingY;
			// Line along y
			gl.glColor3f(0, 1, 0);
			while (y < maxY) {
				gl.glBegin(GL.GL_LINES);
				gl.glVertex3f(minX, y, z);
				gl.glVertex3f(maxX, y, z);
				gl.glEnd();
				y += spacingY;
			}
		}

	}

	/**
	 * Throws ClassCastException if renderer was not produced by createRenderer.
	 */
	public final GridRenderer getOverlayRenderer() {
		return (GridRenderer)renderer;
	}
	
	public final void setPreviewMode(boolean enable) {
		previewMode = enable;
		((GridRenderer)renderer).previewMode = previewMode;
	}
	
	public final void setGridOffsets(float sx, float sy, float sz, float ox, float oy, float oz) {
		((GridRenderer)renderer).setGridOffsets(sx, sy, sz, ox, oy, oz);
	}

	public final void setDrawLabels(boolean draw) {
		((GridRenderer)renderer).drawLabels = draw;
	}
	
	public final void setGridFraction(float x, float z) {
		((GridRenderer)renderer).setGridFraction(x, z);
	}
		
	/**
	 * Submits the render to the worker thread and blocks on get(), so the caller still waits but
	 * rendering runs on the executor's thread. On failure the error is logged and renderedImage
	 * keeps its previous value.
	 */
	public final void renderInBackground() {

		Callable r = new Callable() {

			private BufferedImage render() {
				
				if (previewMode) {
					// Preview renders only the first result's region values; otherwise all results
					// are rendered as textured shapes.
					renderedImage = getRenderer(InteractiveImageGenerator.this).renderData((float[][]) null, null, null, renderResults[0].values);
				} else {
					renderedImage = getCachedRenderer(InteractiveImageGenerator.this).renderShapes(renderResults);
				}
				return renderedImage;
			}

			@Override
			public final Object call() throws Exception {
				return render();
			}
		};

		FutureTask currentTask = new FutureTask(r);

		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		executor.execute(currentTask);
		try {
			currentTask.get();
		} catch (Exception ex) {
			log.log(Level.SEVERE, "Exception while rendering", ex);
		}
	}

	
	/**
	 * Returns null when no background image is set; otherwise reuses outputImage unless the size
	 * of renderedImage changed.
	 */
	public final BufferedImage getOutputImage() {

		if (image == null)
			return null;

		if ((outputImage == null) 
				|| (outputImage.getWidth() != renderedImage.getWidth())
				|| (outputImage.getHeight() != renderedImage.getHeight())) {
			outputImage = new BufferedImage(renderedImage.getWidth(),
					renderedImage.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
		}
		// Blend images
		if (blendEnabled) {
			// Preview uses blendImages so grid lines survive; the non-preview path uses the
			// inherited composite.
			if (previewMode)
				blendImages(image, renderedImage, outputImage);
			else
				composite(image, renderedImage, outputImage);
		} else {
			blendOverWhite(renderedImage, outputImage);
		}
		return outputImage;
	}

	/**
	 * Fast re-implementation of composite, specialized
	 * for writable rasters, and single pass blending of the 3d overlay
	 * 
	 * @param background input image
	 * @param overlay overlay image
	 * @param target output image
	 */
	private void blendImages(BufferedImage background, BufferedImage overlay, BufferedImage target) {
		// Overlay rows are read bottom-up (y2 = height - 1 - y), so for height 480, output row 0
		// takes overlay row 479; both inputs must be at least the target size.
		WritableRaster raster1 = background.getRaster();
		WritableRaster raster2 = overlay.getRaster();
		WritableRaster out = target.getRaster();
		final boolean hasAlpha1 = background.getColorModel().hasAlpha();
		final boolean hasAlpha2 = overlay.getColorModel().hasAlpha();
	
		int width = target.getWidth();
		int height = target.getHeight();

		byte rgba1 [] = new byte[raster1.getNumDataElements()];
		byte rgba2 [] = new byte[raster2.getNumDataElements()];
		byte rgba [] = new byte[out.getNumDataElements()];
			
		// Derived from the inherited threshold and gamma and passed through to blendChannels.
		float invGamma = threshold/gamma - threshold;

		for ( int y = 0, y2 = height ; y < height; y++ ) {
			--y2;
			for ( int x = 0; x < width; x++ ) {
			
				raster1.getDataElements(x, y, rgba1);
				raster2.getDataElements(x, y2, rgba2);

				// Pure red, green or blue grid lines are copied unchanged
				if (((rgba2[0] & 0xff) == 255) && ((rgba2[1] & 0xff) == 0) && ((rgba2[2] & 0xff) == 0)) {
					rgba[0] = (byte)0xff;
					rgba[1] = (byte)0x00;
					rgba[2] = (byte)0x00;
				} else if (((rgba2[0] & 0xff) == 0) && ((rgba2[1] & 0xff) == 255) && ((rgba2[2] & 0xff) == 0)) {
					rgba[0] = (byte)0x00;
					rgba[1] = (byte)0xff;
					rgba[2] = (byte)0x00;
				} else if (((rgba2[0] & 0xff) == 0) && ((rgba2[1] & 0xff) == 0) && ((rgba2[2] & 0xff) == 255)) {
					rgba[0] = (byte)0x00;
					rgba[1] = (byte)0x00;
					rgba[2] = (byte)0xff;
				} else {

					int alpha2 = hasAlpha2 ? (rgba2[3] & 0xff) : 255;

					boolean optimize = false;
					int alpha1 = 255;
					if (hasAlpha1) {
						// Background alpha is inverted, so a fully opaque background pixel (255)
						// gives 0 and is kept as is.
						alpha1 = 255 - (rgba1[3] & 0xff);
						optimize = (alpha1 == 0);
					} else {
						// With checkColor, any non-grey background pixel is kept unchanged.
						if (checkColor) {
							optimize = ( rgba1[0] != rgba1[1]) || (rgba1[0] != rgba1[2]);
						}
					}

					if (optimize || (alpha2 == 0) ) {
						rgba[0] = rgba1[0];
						rgba[1] = rgba1[1];
						rgba[2] = rgba1[2];
					} else {
						if (useLighting)
							blendChannels(rgba1, rgba2, rgba, invGamma);
						else {
							rgba[0] = rgba2[0];
							rgba[1] = rgba2[1];
							rgba[2] = rgba2[2];
						}
						// Mixes with weights over 256, e.g. background 200, overlay 100, alpha
						// 128: (200*127 + 100*128)/256 = 149.
						if (alpha2 != 255) {
							rgba[0] = (byte)(((rgba1[0] & 0xff)*(255 - alpha2) + (rgba[0] & 0xff)*alpha2)/256);
							rgba[1] = (byte)(((rgba1[1] & 0xff)*(255 - alpha2) + (rgba[1] & 0xff)*alpha2)/256);
							rgba[2] = (byte)(((rgba1[2] & 0xff)*(255 - alpha2) + (rgba[2] & 0xff)*alpha2)/256);
						}
						// A second mix toward the background using the inverted background alpha.
						if (alpha1 != 255) {
							rgba[0] = (byte)(((rgba1[0] & 0xff)*(255 - alpha1) + (rgba[0] & 0xff)*alpha1)/256);
							rgba[1] = (byte)(((rgba1[1] & 0xff)*(255 - alpha1) + (rgba[1] & 0xff)*alpha1)/256);
							rgba[2] = (byte)(((rgba1[2] & 0xff)*(255 - alpha1) + (rgba[2] & 0xff)*alpha1)/256);
						}
					} 
				}
				out.setDataElements(x, y, rgba);

			}
		}
	}
	
	
	/**
	 * Compute the local average at the given point.
	 * 
	 * @param x coordinate
	 * @param y coordinate
	 * @param range
	 * 
	 * @return the average gray value, [0...255]
	 */
	public final int localAverage(int x, int y, int range) {
		// Averages all three channels over a square window clamped to the image. The count uses
		// the clamped size, e.g. x 0 and range 2 give columns 0 to 2.
		WritableRaster raster1 = image.getRaster();
		byte rgba [] = new byte[raster1.getNumDataElements()];
		int sum = 0;
		int xmin = x - range;
		int xmax = x + range;
		if (xmin < 0) xmin = 0;
		if (xmax >= image.getWidth()) xmax = image.getWidth() - 1;
		int ymin = y - range;
		int ymax = y + range;
		if (ymin < 0) ymin = 0;
		if (ymax >= image.getHeight()) ymax = image.getHeight() - 1;
		int count = (xmax - xmin + 1)*(ymax - ymin + 1);
		int [] rgbSum = new int [3];
		for (int j = ymin; j <= ymax; j++) {
			for (int i = xmin; i <= xmax; i++) {
				raster1.getDataElements(i, j, rgba);
				rgbSum[0] += rgba[0] & 0xff;
				rgbSum[1] += rgba[1] & 0xff;
				rgbSum[2] += rgba[2] & 0xff;
			}
		}
		int total = rgbSum[0] + rgbSum[1] + rgbSum[2];
		sum = total/(3*count);
		return sum;
	}

	/**
	 * Compute the average color of the image
	 * 
	 * @return the average gray value, [0...255]
	 */
	public final int averageColor(int refAlpha) {
		// refAlpha -1 counts every pixel; otherwise only pixels whose alpha equals refAlpha count.
		// Sums are long to avoid overflow on large images, and if no pixel matches, the division
		// by zero throws ArithmeticException.
		WritableRaster raster1 = image.getRaster();
		byte rgba [] = new byte[raster1.getNumDataElements()];
		int sum = 0;
		int xmin = 0;
		int ymin = 0;
		int xmax = image.getWidth();
		int ymax = image.getHeight();
		boolean hasAlpha = image.getColorModel().hasAlpha() && (refAlpha != -1);
		long [] rgbSum = new long [3];
		int count = 0;
		for (int j = ymin; j < ymax; j++) {
			for (int i = xmin; i < xmax; i++) {
				raster1.getDataElements(i, j, rgba);
				if (!hasAlpha || ((rgba[3] & 0xff) == refAlpha)) {
					rgbSum[0] += rgba[0] & 0xff;
					rgbSum[1] += rgba[1] & 0xff;
					rgbSum[2] += rgba[2] & 0xff;
					count++;
				}
			}
		}
		long total = rgbSum[0] + rgbSum[1] + rgbSum[2];
		sum = (int)(total/(3*count));
		return sum;
	}

	/**
	 * Both this and getCachedRenderer return the same renderer field.
	 */
	public static SceneRenderer getRenderer(InteractiveImageGenerator r) {
		return r.renderer;
	}
	
	public static SceneRenderer getCachedRenderer(InteractiveImageGenerator r) {
		return r.renderer;
	}
}

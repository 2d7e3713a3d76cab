/*
 * Rasterizes textured 3D polygons and flat 2D polygons into a BufferedImage with JOGL, either
 * through an OSMesa drawable handed the image or through a single-buffered pbuffer whose pixels
 * are read back into a PixelImage. resize must run first to create the drawable and the image.
 * renderShapes then stores the shapes in a field and triggers display, which sets up projection
 * and model view, binds each polygon's texture, draws four-point polygons as quads, tessellates
 * the rest and fills each shape's flat polygons with a colour averaged from its textures. Textures
 * live in textureIds only for one display call and are deleted at its end. With OSMesa and
 * disposeAfterRender, each render releases the drawable, so resize must run again before the next.
 */
package esign;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.util.HashMap;
import java.util.Iterator;

import net.java.games.jogl.GL;
import net.java.games.jogl.GLCapabilities;
import net.java.games.jogl.GLDrawable;
import net.java.games.jogl.GLDrawableFactory;
import net.java.games.jogl.GLEventListener;
import net.java.games.jogl.GLU;
import net.java.games.jogl.GLUtesselator;
import net.java.games.jogl.GLUtesselatorCallbackAdapter;
import net.java.games.jogl.OSMesaDrawable;

/**
 * 3d rasterizer. Polygons with 4 points are drawn as quads, all others are tessellated.
 */
public class SceneRenderer implements GLEventListener {

    /**
     * use OSMesa if true
     */
    public boolean useOSMesa;

    /**
     * instance will be disposed after each rendering call
     * if this value is true.
     * SceneRenderer instance must be recreated otherwise.
     */
    public boolean disposeAfterRender = true;

    /**
     * if OSMesa is used puts in some overlays
     */
    public Overlay postProcessor;

    /**
     * set to false to do not display gl parameters
     */
    public boolean logGlInfo = true;

    /**
     * OpenGL userdata
     */
    public GL gl;
    /**
     * init sets gl and glu from the drawable, and dispose clears them.
     */
    public GLU glu;
    /**
     * In OSMesa mode drawable holds the OSMesa drawable; in pbuffer mode only offscreenDrawable
     * stays set after resize.
     */
    public GLDrawable drawable, offscreenDrawable;

    /**
     * Pixel size from the last resize; viewport, when set, is the whole view this image is one
     * tile of, and resize clears it.
     */
    public int width, height;
    /**
     * Target of the rendering that renderShapes returns; imageBuffer is its byte raster, which
     * glReadPixels fills in pbuffer mode.
     */
    private BufferedImage image;
    private DataBufferByte imageBuffer;
    public Rectangle viewport;

    /**
     * maps a texture name to its GL handle and the color of its smallest mip level
     */
    public HashMap textureIds = new HashMap();

    /**
     * Source of texture images by name; init gives it the GL maximum texture size.
     */
    public TextureCache textureCache = new TextureCache();

    public float[] ambientColor = new float[3];

    /**
     * model rotation information
     */
    public float[] modelViewMatrix = new float[16];

    /**
     * for perspective projection
     */
    public double fieldOfView = 60;

    /**
     * updates on rendering progress
     */
    public ProgressMonitor progressMonitor;

    /**
     * currently processed shapes
     */
    public TextureData[] shapes = null;

    /**
     * current shape nodes hierarchy
     */
    public SceneNode[] nodes;


    /**
     * Defaults to OSMesa rendering.
     */
    public SceneRenderer() {
        this(true);
    }

    public SceneRenderer(boolean useOSMesa) {
        this.useOSMesa = useOSMesa;
    }


    public final void setCacheSize(int size) {
        textureCache.setCacheSize(size);
    }

    public final void clearCache() {
        textureCache.clearCache();
    }


    /**
     * Both sizes come from the image, so resize must have run first.
     */
    public final int getWidth() {
        return image.getWidth();
    }

    public final int getHeight() {
        return image.getHeight();
    }

    public final void resize(int width, int height) {
        this.width = width;
        this.height = height;
        // A resize drops any tile viewport, so the frustum covers the whole image until a viewport
        // is set again.
        this.viewport = null;

        if (useOSMesa) {
            initOSMesa();
        } else {
            // Pbuffer path: a GL canvas goes into a zero-size window of a new frame, and the
            // canvas creates a single-buffered offscreen drawable of the requested size.
            Frame frame = new Frame();

            GLCapabilities capabilities = new GLCapabilities();
            drawable = GLDrawableFactory.getFactory().createGLCanvas(capabilities);

            Window window = new Window(frame);
            window.setSize(0, 0);
            window.add((Component) drawable);
            window.setVisible(true);

            // A single-buffered pbuffer
            capabilities = new GLCapabilities();
            capabilities.setDoubleBuffered(false);
            offscreenDrawable = drawable.createOffscreenDrawable(capabilities, this.width, this.height);

            // The canvas is displayed once while its window exists; the frame is then disposed and
            // the canvas dropped, leaving only the pbuffer, which gets this renderer as its
            // listener.
            drawable.display();

            frame.dispose();
            drawable.removeGLEventListener(this);
            drawable = null;

            // The image's byte buffer is kept so display can read pixels straight into it.
            image = PixelImage.createArgbDefault(this.width, this.height);
            imageBuffer = (DataBufferByte) (image.getRaster().getDataBuffer());

            offscreenDrawable.addGLEventListener(this);
        }
    }

    public final void initOSMesa() {
        OSMesaDrawable osmesa;

        // The first call creates the OSMesa drawable and registers this renderer; later calls keep
        // that drawable and only set its GL viewport to the new size. Each call makes a new width
        // × height image for it.
        if (drawable == null) {
            osmesa = new OSMesaDrawable();
            drawable = osmesa;
            drawable.addGLEventListener(this);
        } else {
            osmesa = (OSMesaDrawable) drawable;
            osmesa.getGL().glViewport(0, 0, width, height);
        }
        image = DirectImage.create(width, height);
        osmesa.setImage(image);
    }


    public final void setPostProcessor(Overlay overlay) {
        // Overlays need the OSMesa drawable; in pbuffer mode the setter throws.
        if (useOSMesa) {
            this.postProcessor = overlay;
        } else {
            throw new IllegalArgumentException("no OSMesa is to be used");
        }
    }


    public final BufferedImage renderData(float[][] points, String[] textureNames, int[] indices, double[][][] values) {
        return renderShapes(new TextureData[]
                {new TextureData(points, textureNames, indices, values)});
    }

    public final BufferedImage renderShapes(TextureData[] texturedShapes) {
        // display reads the shapes from this field; it is set to null again once rendering is
        // done.
        this.shapes = texturedShapes;

        if (progressMonitor != null) {
            progressMonitor.update("", 30);
        }

        // off screen rendering
        if (offscreenDrawable != null) {
            // In pbuffer mode display runs on the pbuffer and reads its pixels back into image.
            offscreenDrawable.display();
        }

        // directly rendered primitives, via OSMesa
        if (drawable != null) {
            // With a post processor, its apply runs in place of display and receives the drawable
            // and the image.
            if (postProcessor == null) {
                // call actual renderer
                drawable.display();
            } else {
                // combine overlays with displayed image
                postProcessor.apply((OSMesaDrawable) drawable, image);
            }
        }

        if (progressMonitor != null) {
            progressMonitor.done();
        }

        this.shapes = null;

        // drop off all resources
        if (useOSMesa && disposeAfterRender) {
            dispose();
        }
        return image;
    }


    public final void setAmbientColor(float r, float g, float b) {
        ambientColor[0] = r;
        ambientColor[1] = g;
        ambientColor[2] = b;
    }


    public final void render(Vector3f2 translation, Vector4f rotation) {
        // Builds the camera pose from rotation and translation and stores its inverse, the
        // world-to-camera matrix, in the column-major order glLoadMatrixf takes.
        Matrix4 rm = Matrix4.fromRotation(rotation);
        rm.setTranslation(translation);
        rm.inverse().toColumnMajor(modelViewMatrix);
    }


    public final void bindTexture(GL gl, String textureName) {
        int[] textureHandle;
        BufferedImage bufferedImage;
        Object obj;
        PixelImage image;
        int format;
        byte[] data;
        int[] tmp = new int[1];

        // A texture is uploaded once per name until deleteTextures runs; later calls only rebind
        // its handle. If the cache has no image, nothing is bound and the previous binding stays.
        if ((obj = textureIds.get(textureName)) == null) {
            if ((bufferedImage = textureCache.getImage(textureName)) == null) {
                return;
            }
            // The cache must return a PixelImage whose channelMode is 0 (RGB) or 1 (RGBA); any
            // other mode throws.
            image = (PixelImage) bufferedImage;
            data = image.data;

            switch (image.channelMode) {
                case 0:
                    format = GL.GL_RGB;
                    break;
                case 1:
                    format = GL.GL_RGBA;
                    break;
                default:
                    throw new RuntimeException("bindTexture: unknown coloring type " + image.channelMode);
            }
            // new binding
            gl.glGenTextures(1, tmp);
            // The stored pair holds the GL handle and, once read back below, the packed colour of
            // the smallest mip level.
            textureHandle = new int[2];
            textureHandle[0] = tmp[0];
            textureIds.put(textureName, textureHandle);
            gl.glBindTexture(GL.GL_TEXTURE_2D, tmp[0]);

            gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);

            // enable mip map generation
            gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR_MIPMAP_LINEAR);
            // Automatic mipmap generation fills every level on upload; the trilinear minification
            // filter uses those levels, and the read-back below needs the last one.
            gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_GENERATE_MIPMAP_SGIS, 1);

            gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, format,
                    bufferedImage.getWidth(), bufferedImage.getHeight(),
                    0, format, GL.GL_UNSIGNED_BYTE, data);

            // read back the smallest mip level, i.e. the average texture color
            int log = Math.max(computeLog(bufferedImage.getWidth()), computeLog(bufferedImage.getHeight()));
            int[] pixel = new int[1];
            gl.glGetTexImage(GL.GL_TEXTURE_2D, log, GL.GL_RGB, GL.GL_UNSIGNED_BYTE, pixel);
            textureHandle[1] = pixel[0];

        } else {
            gl.glBindTexture(GL.GL_TEXTURE_2D, ((int[]) obj)[0]);
        }
    }

    /**
     * @return the packed color read back when the texture was bound, -1 if it is not bound
     */
    public final int getTextureHandle(String textureName) {
        // The colour is there only after bindTexture ran for the name in the current display call,
        // because deleteTextures empties the map.
        Object obj = textureIds.get(textureName);
        if (obj == null) {
            return -1;
        }
        return ((int[]) obj)[1];
    }

    private static int computeLog(int i) {
        // Floor of log2 by right shifts: 256 gives 8, 300 gives 8, 1 gives 0, and 0 gives −1.
        int log = 0;
        if (i == 0) {
            return -1;
        }
        while (i != 1) {
            i >>= 1;
            log++;
        }
        return log;
    }

    /**
     * Will delete all textures currently bound
     */
    public final void deleteTextures(GL gl) {
        // Gathers every handle, empties the map, then deletes the handles in one call; an empty
        // map deletes nothing. display calls this at its end, so textures never outlive one frame.
        int[] tmp = new int[textureIds.size()];
        int i = 0;
        for (Iterator iter = textureIds.values().iterator();
             iter.hasNext(); ) {
            tmp[i++] = ((int[]) iter.next())[0];
        }
        textureIds.clear();
        if (tmp.length > 0) {
            gl.glDeleteTextures(tmp.length, tmp);
        }
    }


    public final void dispose() {
        if (drawable != null) {
            // Both drawables are released first; GL textures are deleted only if init has provided
            // a GL, which deleteTextures needs.
            drawable.removeGLEventListener(this);

            if (drawable instanceof OSMesaDrawable) {
                ((OSMesaDrawable) drawable).dispose();
            }
            drawable = null;
        }
        if (offscreenDrawable != null) {
            offscreenDrawable.removeGLEventListener(this);
            offscreenDrawable = null;
        }

        if (gl == null) {
            return;
        }

        deleteTextures(gl);
        gl = null;
        glu = null;
    }


    public void init(GLDrawable drawable) {

        // get the GL and GLU components
        gl = drawable.getGL();
        glu = drawable.getGLU();

        // The flag is turned off after the first log, so a renderer prints the GL strings once.
        if (logGlInfo) {
            logGlInfo = false;
            System.out.println("GL_VENDOR: " + gl.glGetString(GL.GL_VENDOR));
            System.out.println("GL_RENDERER: " + gl.glGetString(GL.GL_RENDERER));
            System.out.println("GL_VERSION: " + gl.glGetString(GL.GL_VERSION));
        }

        int[] param = new int[1];
        // The GL texture size limit is handed to the texture cache.
        gl.glGetIntegerv(GL.GL_MAX_TEXTURE_SIZE, param);
        textureCache.maxTextureSize = param[0];

        gl.glShadeModel(gl.GL_FLAT);
    }


    public void reshape(GLDrawable drawable, int width, int height, int d, int e) {}


    public final void gluPerspective(GL gl, double fovy, double aspect, double zNear, double zFar) {
        // fovy·π/360 is half the vertical angle in radians, so ymax is half the near-plane height:
        // 60° with zNear 0.1 gives 0.1 · tan 30° ≈ 0.058.
        double ymax = zNear * Math.tan(fovy * Math.PI / 360.0);

        double xmin = -ymax * aspect;
        double xmax = ymax * aspect;
        double ymin = -ymax;

        // restrict the frustum to the part of the viewport covered by this image
        if (viewport != null) {
            // With a viewport, the image is one tile of a larger view: l is its left edge, b its
            // bottom edge turned from top-down y to GL's bottom-up y, and the frustum is cut to
            // the matching part. A 500 × 400 image at (500, 0) in a 1000 × 800 viewport gives l =
            // 500 and b = 400, the right and upper halves.
            int l = viewport.x;
            int b = viewport.height - height - viewport.y;
            double xrange = xmax - xmin;
            double yrange = ymax - ymin;

            // xmin moves first, so xmax is measured from the new left edge; y works the same way.
            xmin = xmin + xrange * l / viewport.width;
            xmax = xmin + xrange * width / viewport.width;
            ymin = ymin + yrange * b / viewport.height;  // ymax > ymin
            ymax = ymin + yrange * height / viewport.height;
        }
        gl.glFrustum((float) xmin, (float) xmax, (float) ymin, (float) ymax, (float) zNear, (float) zFar);
    }

    public void display(GLDrawable drawable) {

        gl.glMatrixMode(gl.GL_PROJECTION);
        gl.glLoadIdentity();

        // The aspect ratio comes from the whole viewport when tiling, otherwise from the image;
        // the near and far planes are at 0.1 and 100.
        gluPerspective(gl, fieldOfView, viewport == null ? (1.0
                        * width / height)
                        : (1.0 * viewport.width / viewport.height),
                0.1, 100);

        gl.glMatrixMode(gl.GL_MODELVIEW);

        // load the model view matrix
        gl.glLoadMatrixf(modelViewMatrix);

        gl.glDisable(GL.GL_DEPTH_TEST);

        // enable polygon antialiasing
        gl.glEnable(GL.GL_POLYGON_SMOOTH);

        // saturating alpha blending for the antialiased polygons
        gl.glEnable(GL.GL_BLEND);
        gl.glBlendFunc(GL.GL_SRC_ALPHA_SATURATE, gl.GL_ONE);

        // set the background color
        gl.glClearColor(0, 0, 0, 0);

        // clean the color buffer and the depth buffer
        gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);

        gl.glEnable(GL.GL_TEXTURE_2D);

        // default polygon fill color
        gl.glColor3f(1, 1, 1);

        // One tessellator serves the scene nodes, the many-point polygons and the flat polygons;
        // its vertex data are double[5] arrays of x, y, z and texture s, t.
        GLUtesselator tobj = glu.gluNewTess();

        GLUtesselatorCallbackAdapter cb = new GLUtesselatorCallbackAdapter() {

            public final void begin(int type) {
                gl.glBegin(type);
            }

            public final void end() {
                gl.glEnd();
            }

            public final void vertex(Object vertexData) {
                double[] pointer = (double[]) vertexData;
                gl.glTexCoord2f((float) pointer[3], (float) pointer[4]);
                gl.glVertex3f((float) pointer[0], (float) pointer[1], (float) pointer[2]);
            }

            public final void error(int err) {
                String errtext;
                // Outside Linux the GLU error string is printed; on Linux only the number is.
                if (System.getProperty("os.name").toLowerCase().indexOf(
                        "linux") == -1) {
                    errtext = glu.gluErrorString(err);
                } else {
                    errtext = "error number " + err + " (not translated to a readable error "
                            + "text due to GLU linking problems)";
                }
                System.out.println("Tessellation Error: " + errtext);

            }
        };

        glu.gluTessCallback(tobj, GLU.GLU_TESS_VERTEX, cb);
        glu.gluTessCallback(tobj, GLU.GLU_TESS_BEGIN, cb);
        glu.gluTessCallback(tobj, GLU.GLU_TESS_END, cb);
        glu.gluTessCallback(tobj, GLU.GLU_TESS_ERROR, cb);

        // tesssllate 3D shape nodes
        if (nodes != null) {
            // Scene nodes are tessellated before the shapes; the odd winding rule is set only when
            // nodes exist, after their tessellation.
            for (int i = 0; i < nodes.length; i++) {
                nodes[i].tessellate(this, tobj);
            }
            glu.gluTessProperty(tobj, GLU.GLU_TESS_WINDING_RULE, GLU.GLU_TESS_WINDING_ODD);
        }

        int hashCode, index, num, n;
        float r, g, b;

        float[] coords;

        int remaining = 0;
        int split = 0;

        // keep count of the number of instances of each bound texture
        int[] nbindingOccurences;

        float[] colorBase = null;

        // count the polygons for the progress monitor
        if (progressMonitor != null) {
            for (int k = 0; k < shapes.length; k++) {
                if (shapes[k].points != null) {
                    remaining += shapes[k].points.length;
                }
            }
        }
        // Each progress step covers a thirtieth of all polygons, so a render advances the monitor
        // about 30 times; with fewer than 30 polygons split is 0, the countdown never hits 0 and
        // no step is taken.
        split = remaining = remaining / 30;

        // shapes is set only while renderShapes runs, so display must be triggered from there.
        for (int i = 0; i < shapes.length; i++) {

            // clear nbindingOccurences
            nbindingOccurences = shapes[i].textureNames == null ? null
                    : new int[shapes[i].textureNames.length];

            // hashCode holds the texture index last bound for this shape, so a texture is rebound
            // only when consecutive polygons differ; −1 forces the first bind.
            hashCode = -1;
            if (shapes[i].points != null) {
                numpoints_loop:
                {
                    for (int j = 0; j < shapes[i].points.length; j++) {

                        // update progress bar
                        if (progressMonitor != null) {
                            // Cancelling ends this shape's textured polygons, but its flat
                            // polygons still draw; each later shape stops at its first polygon.
                            if (progressMonitor.isCanceled()) {
                                break numpoints_loop;
                            } else if (--remaining == 0) {
                                progressMonitor.advance(1);
                                remaining = split;
                            }
                        }

                        if ((n = shapes[i].barTextureIndex[j]) != hashCode) {
                            bindTexture(gl, shapes[i].textureNames[n]);
                            hashCode = n;
                        }

                        // Counts the polygons drawn with each texture index; these counts weight
                        // the colour average below.
                        nbindingOccurences[n]++;

                        index = 0;
                        coords = shapes[i].points[j];
                        // Each vertex takes five floats, x, y, z, s, t: 20 floats make a quad, and
                        // other counts go to the tessellator.
                        num = coords.length / 5;

                        if (num == 4) {
                            gl.glBegin(GL.GL_QUADS);
                            for (int m = 0; m < num; m++) {
                                float x, z, y;

                                x = coords[index++];
                                y = coords[index++];
                                z = coords[index++];

                                float xz_tex = coords[index++];
                                float yz_tex = coords[index++];

                                gl.glTexCoord2f(xz_tex, yz_tex);
                                // The second and third coordinates are swapped on the way to GL,
                                // here and in the tessellated path.
                                gl.glVertex3f(x, z, y);
                            }
                            gl.glEnd();
                        } else {
                            // tessellate if more points
                            glu.gluTessBeginPolygon(tobj, null);
                            glu.gluTessBeginContour(tobj);
                            for (int m = 0; m < num; m++) {
                                float x, z, y;
                                // A new array per vertex is needed because the tessellator keeps
                                // the pointers until the polygon ends.
                                double[] point = new double[5];

                                x = coords[index++];
                                y = coords[index++];
                                z = coords[index++];

                                float xz_tex = coords[index++];
                                float yz_tex = coords[index++];

                                point[0] = x;
                                point[2] = y;
                                point[1] = z;
                                point[3] = xz_tex;
                                point[4] = yz_tex;

                                glu.gluTessVertex(tobj, point, point);
                            }

                            // end the current primitive
                            glu.gluTessEndContour(tobj);
                            glu.gluTessEndPolygon(tobj);
                        }
                    }
                }
            }

            // draw polygons
            if (shapes[i].values != null) {
                // draw color is the texture colors weighted by how often each texture was bound
                if (textureIds.size() > 0 && nbindingOccurences != null
                        && shapes[i].points != null) {

                    // Sums the packed colour of each texture that is used and bound (byte 0 red, 1
                    // green, 2 blue), weighted by its polygon count, then divides by 256 × count:
                    // red 200 on 3 polygons and red 100 on 1 give 700 / 1024 ≈ 0.68.
                    colorBase = null;
                    num = nbindingOccurences.length;
                    int count = 0;
                    for (n = 0; n < num; n++) {
                        if (nbindingOccurences[n] == 0) {
                            continue;
                        }

                        if ((index = getTextureHandle(shapes[i].textureNames[n])) == -1) {
                            continue;
                        }

                        if (colorBase == null) {
                            colorBase = new float[]{
                                    (float) nbindingOccurences[n]
                                            * ((index >> 0) & 0x000000FF),
                                    (float) nbindingOccurences[n]
                                            * ((index >> 8) & 0x000000FF),
                                    (float) nbindingOccurences[n]
                                            * ((index >> 16) & 0x000000FF)
                            };
                        } else {
                            colorBase[0] += (float) nbindingOccurences[n]
                                    * ((index >> 0) & 0x000000FF);
                            colorBase[1] += (float) nbindingOccurences[n]
                                    * ((index >> 8) & 0x000000FF);
                            colorBase[2] += (float) nbindingOccurences[n]
                                    * ((index >> 16) & 0x000000FF);
                        }

                        count += nbindingOccurences[n];
                    }
                    if (colorBase == null) {
                        // no texture color available
                        colorBase = new float[]{-1, 0, 0};
                    }
                    r = colorBase[0] / (256 * count);
                    g = colorBase[1] / (256 * count);
                    b = colorBase[2] / (256 * count);

                } else {
                    // if unspecified use yellow
                    r = g = 1;
                    b = 0;
                }

                // Flat polygons draw untextured, so texturing is turned back on and the colour
                // reset to white afterwards.
                drawPolygons(shapes[i], tobj, r, g, b);

                gl.glEnable(GL.GL_TEXTURE_2D);

                // revert color
                gl.glColor3f(1, 1, 1);
            }
        }
        // kill the tesseclator
        glu.gluDeleteTess(tobj);

        // block until all GL calls are finished
        gl.glFinish();

        // get back the shapes image
        if (drawable == offscreenDrawable) {
            // The parameter, not the field, is compared, so this runs when display is called by
            // the pbuffer; after glFinish its buffer is read as RGBA bytes into the image.
            gl.glReadBuffer(GL.GL_FRONT);  // the pbuffer is single buffered
            gl.glReadPixels(0, 0, width, height, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE,
                    imageBuffer.getData());
        }

        // Force the OpenGL to finish executing commands
        gl.glFlush();

        // remove all bound textures
        deleteTextures(gl);

    }


    /**
     * All contours of a shape go into one tessellated polygon, so under the odd winding rule an
     * inner contour cuts a hole; the points lie in the y = 0 plane with zero texture coordinates.
     */
    public void drawPolygons(TextureData shapes, GLUtesselator tobj, float r, float g, float b) {
        // start drawing polygons
        // change default polygon color
        gl.glColor3f(r, g, b);

        // polygons have no texture
        gl.glDisable(GL.GL_TEXTURE_2D);

        glu.gluTessBeginPolygon(tobj, null);

        double x, y;
        for (int i = 0; i < shapes.values.length; i++) {
            // begin a polygon contour
            glu.gluTessBeginContour(tobj);

            int length = shapes.values[i].length;
            // tesselate the polygon
            for (int j = 0; j < length; j++) {
                x = shapes.values[i][j][0];
                y = shapes.values[i][j][1];

                double[] point = new double[5];

                point[0] = x;
                point[1] = 0;
                point[2] = y;
                point[3] = 0;
                point[4] = 0;
                glu.gluTessVertex(tobj, point, point);
            }

            // end the current primitive
            glu.gluTessEndContour(tobj);
        }

        // end the current primitive
        glu.gluTessEndPolygon(tobj);
    }


    public void displayChanged(GLDrawable drawable,
                               boolean modeChanged,
                               boolean deviceChanged) {}


    /**
     * Reads the matrices and viewport GL holds at the time of the call; the point (x, 0, y) is
     * first rotated by modelView, and null comes back when gluProject fails.
     */
    public final Vector2d project(float x, float y, Matrix4 modelView) {
        double[] mview = new double[16];
        double[] proj = new double[16];
        int[] view = new int[4];

        double[] tmp = new double[3];

        gl.glGetDoublev(GL.GL_MODELVIEW_MATRIX, mview);
        gl.glGetDoublev(GL.GL_PROJECTION_MATRIX, proj);
        gl.glGetIntegerv(GL.GL_VIEWPORT, view);

        // Y is set to 0 because the tesselator is flat
        Vector3f2 point = new Vector3f2(x, 0, y);
        modelView.rotateInPlace(point);

        Vector2d ret = null;
        if (glu.gluProject(point.x, point.y, point.z,
                mview,
                proj,
                view,
                tmp)) {
            ret = new Vector2d((float) tmp[0], (float) tmp[1]);
        }
        return ret;
    }


    /**
     * @param x       mouse position X
     * @param y       mouse position Y
     * @param modelView 3D+rotation matrix representation
     * @return world position where the line through the mouse position meets the plane, or null
     */
    public final Vector3f2 unproject(int x, int y, Matrix4 modelView) {
        // Unprojecting the mouse at window depths 0 and 1 gives points on the near and far planes;
        // their difference is the ray's direction.
        double[] mview = new double[16];
        double[] proj = new double[16];
        int[] view = new int[4];

        double[] winx = new double[1], winy = new double[1], winz = new double[1];

        gl.glGetDoublev(GL.GL_MODELVIEW_MATRIX, mview);
        gl.glGetDoublev(GL.GL_PROJECTION_MATRIX, proj);
        gl.glGetIntegerv(GL.GL_VIEWPORT, view);

        glu.gluUnProject(x, y, 0,
                mview,
                proj,
                view,
                winx, winy, winz);

        Vector3f2 source = new Vector3f2((float) winx[0], (float) winy[0], (float) winz[0]);

        glu.gluUnProject(x, y, 1,
                mview,
                proj,
                view,
                winx, winy, winz);

        Vector3f2 target = new Vector3f2((float) winx[0], (float) winy[0], (float) winz[0]);
        Vector3f2 direction = target.subtract(source);

        Vector3f2 ret = new Vector3f2();
        if (!intersectPlane(modelView, source, direction, ret)) {
            // line is parallel to the plane or points away from it
            return null;
        }
        return ret;
    }


    /**
     * intersection of a line with the plane through the translation of m
     * whose normal is the Y axis of m
     *
     * @return false if line never meets plane
     */
    public static boolean intersectPlane(Matrix4 m, Vector3f2 source, Vector3f2 direction, Vector3f2 output) {
        // The normal comes from elements (0,1), (1,1) and (2,1) of m, and the plane passes through
        // its translation.
        Vector3f2 plane = new Vector3f2(m.getElement(0, 1), m.getElement(1, 1), m.getElement(2, 1));
        Vector3f2 position = m.getTranslation();

        // k = n·(p − s) / n·d is the ray parameter; a zero denominator means parallel and a
        // negative k a meeting point behind the source. Source (0, 5, 0), direction (0, −10, 0)
        // and normal (0, 1, 0) through the origin give k = 0.5 and the point (0, 0, 0).
        float k = direction.dotWith(plane);
        if (k == 0) {
            return false;
        }

        k = plane.dotWith(position.subtract(source)) / k;
        if (k < 0) {
            return false;
        }

        output.x = source.x + direction.x * k;
        output.y = source.y + direction.y * k;
        output.z = source.z + direction.z * k;
        return true;
    }
}

package esign;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

/**
 * Renders a scene with a {@link SceneRenderer} and composites rendered images
 * with a source image on the CPU.
 */
public class ImageCompositor {

    /**
     * Whether, for a source without alpha, pixels whose channels differ are
     * taken unchanged from the source.
     */
    public boolean checkColor = true;

    public boolean useLighting = true;

    public static final float[] background = new float[] { 0f, 0f, 0.3f };

    /**
     * Channel value that separates lightening from darkening when blending.
     */
    public int threshold = 128;

    public float gammaScale = 1;

    public float gamma = 1;

    public SceneRenderer renderer;

    public ProgressMonitor scene;

    public BufferedImage image;

    public final void setImage(BufferedImage image) {
        this.image = image;
        if (image != null) {
            resize(this.image.getWidth(), this.image.getHeight());
        }
    }

    /**
     * Resizes the renderer, creating a new one if needed. The width is rounded
     * down to a multiple of 8.
     * 
     * @see #setImage(BufferedImage)
     */
    public final void resize(int w, int h) {
        int width;
        if ((width = w / 8 * 8) != w) {
            w = width;
        }

        if (renderer != null) {
            if (renderer.useOSMesa) {
                renderer.resize(w, h);
                return;
            }

            if (renderer.getWidth() == w && renderer.getHeight() == h) {
                return;
            } else {
                renderer.dispose();
            }

        }

        renderer = createRenderer();
        renderer.resize(w, h);
        renderer.setAmbientColor(background[0], background[1], background[2]);
    }

    public SceneRenderer createRenderer() {
        return new SceneRenderer();
    }

    public final void render(Vector3f2 position, Vector4f rotation) {

        renderer.render(position, rotation);
    }

    /**
     * @return the floor point (x, z) seen at the point (x, y) of an image of the size by the camera
     *         (vertical field of view in degrees, position, orientation), null if none
     */
    public static double[] toFloor(int x, int y, int width, int height, double fieldOfView, Vector3f2 position,
            Vector4f orientation) {
        double t = Math.tan(Math.toRadians(fieldOfView) / 2);
        Vector3f2 d = new Vector3f2((float) ((2.0 * x / width - 1) * t * width / height),
                (float) ((1 - 2.0 * y / height) * t), -1);
        Matrix4.fromRotation(orientation).rotateInPlace(d);
        if (d.y >= 0) {
            return null;
        }
        double k = -position.y / d.y;
        return new double[] {position.x + k * d.x, position.z + k * d.z};
    }

    public final void setFieldOfView(double fov) {
        renderer.fieldOfView = fov;
    }

    public final void setClipBounds(Rectangle viewport) {
        renderer.viewport = viewport;
    }

    /**
     * Sets the blending parameters; <code>null</code> values select the
     * defaults.
     */
    public final void setParameters(Double th,
                                 Double gs,
                                 Double g) {
        if (th != null) {
            threshold = th.intValue();
        } else {
            threshold = 128;
        }
        if (gs != null) {
            gammaScale = gs.floatValue();
        } else {
            gammaScale = 1;
        }
        if (g != null) {
            gamma = g.floatValue();
        } else {
            gamma = 1;
        }
    }

    /**
     * Copies the first three channels of each pixel, optionally flipping the
     * image vertically.
     * 
     * @param src the source image
     * @param dest the destination image
     * @param flip whether to flip the rows
     */
    public static void flipCopy(BufferedImage src, BufferedImage dest,
                                boolean flip) {
        WritableRaster sr = src.getRaster();
        WritableRaster dr = dest.getRaster();
        int w = dest.getWidth();
        int h = dest.getHeight();
        byte[] args = new byte[sr.getNumDataElements()];
        byte[] out = new byte[dr.getNumDataElements()];
        int ty = 0;
        if (flip) {
            ty = h;
            for (int y = 0; y < h; y++) {
                ty--;
                for (int x = 0; x < w; x++) {
                    sr.getDataElements(x, ty, args);
                    out[0] = args[0];
                    out[1] = args[1];
                    out[2] = args[2];
                    dr.setDataElements(x, y, out);
                }
            }
        } else {
            for (int y = 0; y < h; y++, ty++) {
                for (int x = 0; x < w; x++) {
                    sr.getDataElements(x, ty, args);
                    out[0] = args[0];
                    out[1] = args[1];
                    out[2] = args[2];
                    dr.setDataElements(x, y, out);
                }
            }
        }
    }

    /**
     * Copies the source flipped vertically, blending it by its alpha over the
     * {@link #background background} color.
     * 
     * @param src the source image with alpha
     * @param dest the destination image
     */
    public static void blendOverWhite(BufferedImage src, BufferedImage dest) {
        WritableRaster sr = src.getRaster();
        WritableRaster dr = dest.getRaster();
        int w = dest.getWidth();
        int h = dest.getHeight();
        byte[] args = new byte[sr.getNumDataElements()];
        byte[] out = new byte[dr.getNumDataElements()];
        int ty = h;
        byte bgR = (byte) (background[0] * 255);
        byte bgG = (byte) (background[1] * 255);
        byte bgB = (byte) (background[2] * 255);

        for (int y = 0; y < h; y++) {
            ty--;
            for (int x = 0; x < w; x++) {
                sr.getDataElements(x, ty, args);
                int a;
                if ((a = args[3] & 0xFF) == 0) {
                    out[0] = bgR;
                    out[1] = bgG;
                    out[2] = bgB;
                } else if (a == 255) {
                    out[0] = args[0];
                    out[1] = args[1];
                    out[2] = args[2];
                } else {
                    out[0] = (byte) ((bgR * (255 - a) + (args[0] & 0xFF) * a) / 256);
                    out[1] = (byte) ((bgG * (255 - a) + (args[1] & 0xFF) * a) / 256);
                    out[2] = (byte) ((bgB * (255 - a) + (args[2] & 0xFF) * a) / 256);
                }
                dr.setDataElements(x, y, out);
            }
        }
    }

    /**
     * Composites the vertically flipped back image over the src into the dest.
     */
    public final void composite(BufferedImage src, BufferedImage back,
                             BufferedImage dest) {
        WritableRaster sr = src.getRaster();
        WritableRaster br = back.getRaster();
        WritableRaster dr = dest.getRaster();
        boolean us = src.getColorModel().hasAlpha();
        boolean ub = back.getColorModel().hasAlpha();
        int w = dest.getWidth();
        int h = dest.getHeight();
        byte[] args = new byte[sr.getNumDataElements()];
        byte[] back2 = new byte[br.getNumDataElements()];
        byte[] out = new byte[dr.getNumDataElements()];
        float bt = threshold / gamma - threshold;
        int ty = h;
        for (int y = 0; y < h; y++) {
            ty--;
            for (int x = 0; x < w; x++) {
                sr.getDataElements(x, y, args);
                br.getDataElements(x, ty, back2);

                int a, a2;
                boolean render2;
                if (render2 = (a = ub ? back2[3] & 0xFF : 255) > 0) {
                    a2 = 255;
                    boolean render;
                    if (us) {
                        render = (a2 = 255 - (args[3] & 0xFF)) == 0;
                    } else if (checkColor) {
                        render = args[0] != args[1] || args[0] != args[2];
                    } else {
                        render = false;
                    }
                    if (render || !render2) {
                        // keep the source color
                        out[0] = args[0];
                        out[1] = args[1];
                        out[2] = args[2];
                    } else {
                        if (useLighting) {
                            blendChannels(args, back2, out, bt);
                        } else {
                            out[0] = back2[0];
                            out[1] = back2[1];
                            out[2] = back2[2];
                        }
                        if (a != 255) {
                            out[0] = (byte) (((args[0] & 0xFF) * (255 - a) + (out[0] & 0xFF) * a) / 256);
                            out[1] = (byte) (((args[1] & 0xFF) * (255 - a) + (out[1] & 0xFF) * a) / 256);
                            out[2] = (byte) (((args[2] & 0xFF) * (255 - a) + (out[2] & 0xFF) * a) / 256);
                        }
                        if (a2 != 255) {
                            out[0] = (byte) (((args[0] & 0xFF) * (255 - a2) + (out[0] & 0xFF) * a2) / 256);
                            out[1] = (byte) (((args[1] & 0xFF) * (255 - a2) + (out[1] & 0xFF) * a2) / 256);
                            out[2] = (byte) (((args[2] & 0xFF) * (255 - a2) + (out[2] & 0xFF) * a2) / 256);
                        }
                    }
                } else {
                    // keep the source color
                    out[0] = args[0];
                    out[1] = args[1];
                    out[2] = args[2];
                }
                dr.setDataElements(x, y, out);
            }
        }
    }

    /**
     * Lightens the back channels where the source is above the threshold and
     * darkens them otherwise.
     */
    public final void blendChannels(byte[] args, byte[] back2, byte[] out, float bt) {
        int orig, m;
        for (int i = 0; i < 3; i++) {
            orig = args[i] & 0xFF;
            m = back2[i] & 0xFF;
            if (orig >= threshold) {
                m = (int) (gammaScale * (orig - threshold) * (255 - m)
                        / (255 - threshold)) + m;
            } else {
                m = (int) (gamma * m * (orig + bt) / threshold);
                m = m < 0 ? 0 : m;
            }
            out[i] = (byte) m;
        }
    }

    /**
     * Dispose the lingering resources.
     */
    public final void dispose() {
        if (renderer != null) {
            renderer.dispose();
            renderer = null;
        }
    }
}

/*
 * Renders a floor through ImageCompositor from a camera above it and checks that compositing
 * changes the photo only inside the floor shape, and that laid bars take their texture's colour
 * with transparency where there is no bar.
 */
package esign;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class PhotoCompositingTest {
    @Test
    void floorIsLaidOverThePhotoInsideTheFloorShapeOnly() {
        BufferedImage photo = new BufferedImage(64, 48, BufferedImage.TYPE_3BYTE_BGR);
        java.awt.Graphics g = photo.getGraphics();
        g.setColor(java.awt.Color.GRAY);
        g.fillRect(0, 0, 64, 48);
        g.dispose();

        ImageCompositor compositor = new ImageCompositor();
        compositor.setImage(photo);
        // camera 2 m above the floor, looking straight down
        compositor.render(new Vector3f2(0, 2, 0), new Vector4f(1, 0, 0, (float) -Math.PI / 2));
        // A 1 m square around the origin, given as one outline loop.
        double[][][] floor = {{{-0.5, -0.5}, {0.5, -0.5}, {0.5, 0.5}, {-0.5, 0.5}}};
        BufferedImage rendered = compositor.renderer.renderData(null, null, null, floor);

        BufferedImage result = new BufferedImage(64, 48, BufferedImage.TYPE_3BYTE_BGR);
        compositor.composite(photo, rendered, result);
        // The centre pixel falls inside the square, and the two corner pixels fall outside it.
        assertNotEquals(photo.getRGB(32, 24), result.getRGB(32, 24), "inside the floor shape");
        assertEquals(photo.getRGB(1, 1), result.getRGB(1, 1), "outside the floor shape");
        assertEquals(photo.getRGB(62, 46), result.getRGB(62, 46), "outside the floor shape");
    }

    @Test
    void laidBarsTakeTheColourOfTheirTexture(@org.junit.jupiter.api.io.TempDir java.io.File dir) throws Exception {
        java.io.File texture = new java.io.File(dir, "red.png");
        BufferedImage red = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = red.getGraphics();
        g.setColor(java.awt.Color.RED);
        g.fillRect(0, 0, 8, 8);
        javax.imageio.ImageIO.write(red, "png", texture);

        ImageCompositor compositor = new ImageCompositor();
        compositor.setImage(new BufferedImage(64, 48, BufferedImage.TYPE_3BYTE_BGR));
        compositor.render(new Vector3f2(0, 2, 0), new Vector4f(1, 0, 0, (float) -Math.PI / 2));
        // one bar: x, y, z (height), s, t per corner
        float[] bar = {-0.5f, -0.5f, 0, 0, 0, 0.5f, -0.5f, 0, 1, 0, 0.5f, 0.5f, 0, 1, 1, -0.5f, 0.5f, 0, 0, 1};
        // Index 0 picks the first path, the red texture, for the only bar.
        BufferedImage rendered = compositor.renderer.renderData(new float[][] {bar}, new String[] {texture.getPath()},
                new int[] {0}, null);
        int argb = rendered.getRGB(32, 24);
        assertEquals(0xffff0000, argb);
        // The top byte is alpha, and 0 means nothing was drawn there.
        assertEquals(0, rendered.getRGB(1, 1) >>> 24, "no bar: transparent");
    }
}

/*
 * Checks the full-screen slideshow: it paints a single image and then steps through a list of
 * image files, looping back to the start after the last one. Colour is sampled at the screen's
 * centre, and a black letterbox is checked at its left edge.
 */
package esign;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SlideshowViewerTest {
    /**
     * Each slide is a 40 × 30 block of one colour.
     */
    static BufferedImage filled(Color c) {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(c);
        g.fillRect(0, 0, 40, 30);
        return image;
    }

    /**
     * Paints into a 200 × 100 screen. A 4:3 slide on a 2:1 screen leaves bars at the sides, and x
     * = 2 is asserted to be black.
     */
    static int centre(SlideshowViewer viewer) {
        BufferedImage screen = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        viewer.paintSlide(screen.getGraphics(), 200, 100);
        assertEquals(Color.BLACK.getRGB(), screen.getRGB(2, 50), "letterbox");
        return screen.getRGB(100, 50);
    }

    @Test
    void fullScreenShowsTheImageAndTheSlideshowStepsThroughTheFiles(@TempDir File dir) throws Exception {
        SlideshowViewer viewer = new SlideshowViewer(null);
        viewer.setSingleImage(filled(Color.RED));
        assertEquals(Color.RED.getRGB(), centre(viewer));

        // Both files are written as PNG whatever their extension says.
        File red = new File(dir, "a.jpg"), blue = new File(dir, "b.png");
        ImageIO.write(filled(Color.RED), "png", red);
        ImageIO.write(filled(Color.BLUE), "png", blue);
        // A badge file that does not exist is reported as false.
        assertFalse(viewer.loadBadgeImage(new File(dir, "missing.png")));
        viewer.setSlides(Arrays.asList(new File[] {red, blue}));
        assertEquals(Color.RED.getRGB(), centre(viewer));
        viewer.next();
        assertEquals(Color.BLUE.getRGB(), centre(viewer));
        // Stepping past the last slide goes back to the first.
        viewer.next();
        assertEquals(Color.RED.getRGB(), centre(viewer));
    }
}

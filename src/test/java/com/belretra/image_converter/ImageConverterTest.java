/*
 * Checks the image conversion in two ways: a JPEG is turned into an indexed-colour PNG of a set
 * size, and an image's pixel size and resolution are read into an array. Each test writes its
 * files into a fresh temporary folder.
 */
package com.belretra.image_converter;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageConverterTest
{
    @TempDir
    Path dir;

    @Test
    void convertsToAPalettePngOfTheTargetSizeWithATransparentBorder() throws Exception
    {
        // A 400 by 100 picture in one orange colour. The test expects the 4:1 picture to fill 200
        // by 50 of the 200 by 100 target, which leaves rows such as row 2 in a transparent band
        // while row 50 shows the picture.
        BufferedImage source = new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = source.createGraphics();
        g.setColor(new Color(200, 120, 40));
        g.fillRect(0, 0, 400, 100);
        File src = dir.resolve("bar.jpg").toFile();
        ImageIO.write(source, "jpg", src);

        ImageConverter converter = new ImageConverter();
        converter.setTargetSize(200, 100);
        File png = converter.convertToPng(src, dir.toFile(), null);

        // The returned path is read relative to the output folder.
        BufferedImage result = ImageIO.read(new File(dir.toFile(), png.getPath()));
        assertEquals(200, result.getWidth());
        assertEquals(100, result.getHeight());
        assertTrue(result.getColorModel() instanceof IndexColorModel);
        // The top byte of getRGB is the alpha value, and zero means fully transparent.
        assertEquals(0, result.getRGB(100, 2) >>> 24, "padding is transparent");
        Color inside = new Color(result.getRGB(100, 50));
        // A tolerance of 40 per channel allows for JPEG loss and for the reduction to a palette.
        assertTrue(Math.abs(inside.getRed() - 200) < 40 && Math.abs(inside.getBlue() - 40) < 40, "" + inside);
    }

    @Test
    void readsSizeAndResolutionOfAnImage() throws Exception
    {
        File png = dir.resolve("a.png").toFile();
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        // Index 0 holds the width, 1 the height, 2 the resolution and 4 the width in millimetres;
        // the test expects 75 for a PNG written with no resolution set.
        double[] info = new double[6];
        assertTrue(ImageConverter.readImageInfo(2, null, png, info));
        assertEquals(30, info[0]);
        assertEquals(20, info[1]);
        assertEquals(75, info[2]);
        // 30 pixels at 75 per inch are 0.4 inch, which is 10.16 mm.
        assertEquals(30 / 75.0 * 25.4, info[4], 1e-9);
    }
}

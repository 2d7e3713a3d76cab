/*
 * Writes a small layered PSD from an embedded Base64 string to a temporary file and reads it with
 * PSDReader under a layer policy. It then checks the canvas size, the layer count, names, bounds
 * and pixel colours, and that a skipped layer has no image.
 */
package com.belretra.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PSDReaderTest {
    // 4x3 RGB file written by ImageMagick (RLE): layers "bg" (red), "boden" (2x2 at 1,1, blue, alpha 128), "other"
    private static final String PSD = "OEJQUwABAAAAAAAAAAMAAAADAAAABAAIAAMAAAAAAAAAHDhCSU0D7QAAAAAAEAAAAAEAAQABAAAAAQABAAEAAAFYAAABUAADAAAAAAAAAAAAAAADAAAABAADAAAAAAARAAEAAAARAAIAAAAROEJJTW1yb27/AAEAAAAADAAAAAAAAAAAAmJnAAAAAAEAAAABAAAAAwAAAAMABAAAAAAADgABAAAADgACAAAADv//AAAADjhCSU1tcm9u/wABAAAAABAAAAAAAAAAAAVib2RlbgAAAAAAAAAAAAAAAAABAAAAAQADAAAAAAAHAAEAAAAHAAIAAAAHOEJJTW1yb27/AAEAAAAAEAAAAAAAAAAABW90aGVyAAAAAQADAAMAA/3/gP3/gP3/gAABAAMAAwAD/QCA/QCA/QCAAAEAAwADAAP9AID9AID9AIAAAQAEAAQBAACAAQAAgAABAAQABAEAAIABAACAAAEABAAEAf//gAH//4AAAQAEAAQBgICAAYCAgAABAAMAAIAAAQADAP+AAAEAAwAAgAAAAAAAAQADAAMAAwADAAMAAwADAAMAA/3/gP3/gP3/gP0AgP0AgP0AgP0AgP0AgP0AgA==";

    @Test
    void readsLayersTheConverterAccepts(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("floor.psd");
        // The bytes go to a real file because read takes a path string.
        Files.write(file, Base64.getDecoder().decode(PSD));
        PSDReader reader = new PSDReader();
        // The policy decides for each layer whether its pixels are decoded: only index 0 and the
        // layer named boden, in any case, are read.
        reader.layerReadPolicy = (index, info) -> index == 0 || "boden".equalsIgnoreCase(info.name);
        reader.read(file.toString());

        assertEquals(new Dimension(4, 3), reader.getCanvasSize());
        assertEquals(3, reader.layerCount);
        // getRGB returns ARGB, so 0xffff0000 is opaque red at the bottom-right pixel (3, 2) of the
        // 4 x 3 canvas.
        assertEquals(0xffff0000, reader.getLayerImage(0).getRGB(3, 2));
        assertEquals("boden", reader.getLayerInfo(1).name);
        assertEquals(new Rectangle(1, 1, 2, 2), reader.getLayerInfo(1).getBounds());
        // Pixel (1, 1) is blue with top byte 0x80, the alpha 128 of this layer.
        assertEquals(0x800000ff, reader.getLayerImage(1).getRGB(1, 1));
        // The third layer still counts in layerCount, but the policy rejected it, so it has no
        // image.
        assertNull(reader.getLayerImage(2));
    }
}

/*
 * Writes an embedded layered image into a temporary folder, runs the converter's command-line
 * entry on it, and checks the image it leaves beside the input under the same base name with a
 * .png extension.
 */
package com.belretra.parkettstudio;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PSDConverterTest {
    // the 4x3 file of PSDReaderTest: layers "bg" (red), "boden" (2x2 at 1,1, blue, alpha 128), "other"
    private static final String PSD = "OEJQUwABAAAAAAAAAAMAAAADAAAABAAIAAMAAAAAAAAAHDhCSU0D7QAAAAAAEAAAAAEAAQABAAAAAQABAAEAAAFYAAABUAADAAAAAAAAAAAAAAADAAAABAADAAAAAAARAAEAAAARAAIAAAAROEJJTW1yb27/AAEAAAAADAAAAAAAAAAAAmJnAAAAAAEAAAABAAAAAwAAAAMABAAAAAAADgABAAAADgACAAAADv//AAAADjhCSU1tcm9u/wABAAAAABAAAAAAAAAAAAVib2RlbgAAAAAAAAAAAAAAAAABAAAAAQADAAAAAAAHAAEAAAAHAAIAAAAHOEJJTW1yb27/AAEAAAAAEAAAAAAAAAAABW90aGVyAAAAAQADAAMAA/3/gP3/gP3/gAABAAMAAwAD/QCA/QCA/QCAAAEAAwADAAP9AID9AID9AIAAAQAEAAQBAACAAQAAgAABAAQABAEAAIABAACAAAEABAAEAf//gAH//4AAAQAEAAQBgICAAYCAgAABAAMAAIAAAQADAP+AAAEAAwAAgAAAAAAAAQADAAMAAwADAAMAAwADAAMAA/3/gP3/gP3/gP0AgP0AgP0AgP0AgP0AgP0AgA==";

    @Test
    void roomPhotoGetsItsFloorLayerCutOutAsTransparency(@TempDir File dir) throws Exception {
        File psd = new File(dir, "room.psd");
        Files.write(psd.toPath(), Base64.getDecoder().decode(PSD));
        // The converter gets only the input path; the test then expects room.png in the same
        // folder.
        PSDConverter.main(new String[] {psd.getPath()});

        BufferedImage png = ImageIO.read(new File(dir, "room.png"));
        // 0xffff0000 is opaque red (alpha byte 0xff), so this pixel outside the floor layer keeps
        // full opacity.
        assertEquals(0xffff0000, png.getRGB(0, 0), "outside the floor: the photo, opaque");
        // The unsigned shift by 24 keeps only the alpha byte; the floor layer's alpha 128 must
        // come out as 255 - 128 = 127.
        assertEquals(0xff - 128, png.getRGB(1, 1) >>> 24, "floor: the inverted alpha of the floor layer");
    }
}

/*
 * Writes a one-polygon scene with one texture to a RenderMan RIB file and checks its text and the
 * copied texture. The writer needs its image size, file locations, materials and lights set before
 * write is called.
 */
package esign;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RendermanExportTest {
    @Test
    void ribFileHoldsTheSceneShapesAndTheirTextures(@TempDir File dir) throws Exception {
        // The texture sits in a folder "oak", and the expected texture name joins the folder and
        // file names as oak_plank.jpg.
        File texture = new File(new File(dir, "oak"), "plank.jpg");
        texture.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", texture);

        RendermanWriter writer = new RendermanWriter();
        writer.width = 320;
        writer.height = 240;
        writer.outputFile = new File(dir, "room.rib");
        writer.imageFile = new File("room.tiff");
        writer.textureDir = new File("textures");
        // These are relative to the working directory, so the test needs the renderman resources
        // next to where it runs.
        writer.loadMaterials(new File("renderman/material.csv"));
        writer.loadLights(new File("renderman/lights.xml"), "sample");
        float[] plank = {0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1, 0.2f, 0, 1, 1, 0, 0.2f, 0, 0, 1};
        writer.write(new TextureData[] {new TextureData(new float[][] {plank}, new String[] {texture.getPath()},
                new int[] {0}, new double[][][] {{{0, 0}, {1, 0}, {1, 0.2}, {0, 0.2}}})});

        String rib = new String(Files.readAllBytes(writer.outputFile.toPath()));
        assertTrue(rib.contains("Format 320 240 1"));
        assertTrue(rib.contains("Display \"room.tiff\" \"file\""));
        assertTrue(rib.contains("MakeTexture \"textures" + File.separator + "oak_plank.jpg\""));
        assertTrue(rib.contains("Polygon \"P\" ["));
        assertTrue(rib.contains("LightSource \"distantlight\" 2 \"intensity\" 0.8"));
        assertTrue(rib.contains("WorldEnd"));
        assertTrue(new File(dir, "textures/oak_plank.jpg").exists());
    }
}

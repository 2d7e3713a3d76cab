/*
 * Exercises a 3D browser end to end on one scene. After loading the start world it builds a red
 * square under a translated transform, renders it off screen and checks a centre and a corner
 * pixel, then picks the shape at the canvas centre. Finally it writes the scene to a file and
 * loads the nodes back to compare the translation, coordinates and colour. Every step after the
 * build relies on the shape added first.
 */
package com.belretra.x3d;

import static org.junit.jupiter.api.Assertions.*;

import com.belretra.x3d.java3d.Java3DBrowser;

import esign.BoundaryHolder;
import esign.ColoredUrlItem;
import esign.ColoredItem;
import esign.FaceSetAccessor;
import esign.FloatArrayHolder;
import esign.GroupNode2;
import esign.ShapeNode;
import esign.TransformNode2;
import esign.TypedNamed;
import esign.Vector3f2;
import esign.X3DWriter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Java 3D browser, run in the application's folder (app/) under a display. */
class Java3DBrowserTest
{
    /**
     * JUnit fills this field with a fresh temporary folder, which receives the written scene.
     */
    @TempDir
    Path dir;

    @Test
    void showsPicksAndWritesAShapeAddedToTheStartWorld() throws Exception
    {
        Java3DBrowser browser = new Java3DBrowser();
        Frame frame = new Frame();
        frame.add(browser.getPanel("x3d/Start.wrl"));
        frame.setSize(400, 300);
        frame.setVisible(true);
        try {
            browser.load();
            GroupNode2 root = (GroupNode2) browser.findNode("X3DRoot");
            assertNotNull(root);
            ((ColoredUrlItem) browser.findNode("X3DBackground")).setActive(true);

            // a red square in front of the start view
            ColoredItem material = browser.createMaterial();
            material.setFillColor(Color.RED);
            material.setLineColor(Color.RED);
            BoundaryHolder appearance = browser.createAppearance();
            appearance.setMaterial(material);
            FloatArrayHolder coord = browser.createCoordinate();
            // Corners (-1, 0), (1, 0), (1, 2) and (-1, 2) make a 2 x 2 square in the plane z = 0.
            coord.setValues(new float[] {-1, 0, 0, 1, 0, 0, 1, 2, 0, -1, 2, 0});
            FaceSetAccessor faces = browser.createIndexedFaceSet();
            faces.setCoord(coord);
            // The -1 ends the single four-corner face.
            faces.setCoordIndex(new int[] {0, 1, 2, 3, -1});
            ShapeNode shape = browser.createShape();
            shape.setAppearance(appearance);
            shape.setGeometry(faces);
            TransformNode2 transform = browser.createTransform();
            // Raised by 0.6 in y; the same value must survive the write and read below.
            transform.setTranslation(new Vector3f2(0, 0.6f, 0));
            transform.addChild(shape);
            root.addChild(transform);

            // createImage renders the scene at 200 x 150, so (100, 75) is the centre where the
            // square should be and (2, 2) a corner left to the background.
            BufferedImage image = (BufferedImage) browser.createImage(200, 150);
            Color center = new Color(image.getRGB(100, 75));
            Color corner = new Color(image.getRGB(2, 2));
            // Loose bounds allow for shading: red above 200, green and blue below 60.
            assertTrue(center.getRed() > 200 && center.getGreen() < 60 && center.getBlue() < 60, "centre " + center);
            // The corner test depends on the background node that was made active above.
            assertTrue(corner.getBlue() > 200 && corner.getRed() > 180, "background " + corner);

            Component canvas = browser.getComponent();
            // Waits up to 50 x 100 ms, five seconds, for the canvas to be shown with a width,
            // since the pick point is taken from its size.
            for (int i = 0; i < 50 && !(canvas.isShowing() && canvas.getWidth() > 0); i++)
                Thread.sleep(100);
            TypedNamed[] path = browser.createPicker().pick(canvas.getWidth() / 2, canvas.getHeight() / 2);
            assertNotNull(path);
            // The picked path ends with the shape and then its geometry, so only its last two
            // entries are checked.
            assertEquals("Shape", path[path.length - 2].getType());
            assertEquals("IndexedFaceSet", path[path.length - 1].getType());

            File file = dir.resolve("scene.wrl").toFile();
            // The scene is written as a .wrl file and read back through a file URI; loadNodes
            // returns the top-level nodes, whose count must match the browser's roots.
            X3DWriter.write(browser, file.getPath());
            TypedNamed[] read = browser.loadNodes(file.toURI().toString());
            assertEquals(browser.getRootNodes().length, read.length);
            GroupNode2 readRoot = null;
            // The read root is found by its name rather than by its position among the read nodes.
            for (int i = 0; i < read.length; i++)
                if ("X3DRoot".equals(read[i].getName()))
                    readRoot = (GroupNode2) read[i];
            // The test expects the added transform as the first child of the read root.
            TransformNode2 readTransform = (TransformNode2) readRoot.getChildren()[0];
            assertEquals(0.6f, readTransform.getTranslation().y, 1e-6);
            ShapeNode readShape = (ShapeNode) readTransform.getChildren()[0];
            FaceSetAccessor readFaces = (FaceSetAccessor) readShape.getGeometry();
            // The float coordinates and the red fill colour must come back unchanged.
            assertArrayEquals(coord.getValues(), readFaces.getCoord().getValues());
            assertEquals(Color.RED, readShape.getAppearance().getMaterial().getFillColor());
        } finally {
            frame.dispose();
        }
    }
}

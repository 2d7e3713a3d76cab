/*
 * Lights a square grid with a single point light and checks that the rendered lightmap is brighter
 * at its centre than at a corner.
 */
package esign;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import org.junit.jupiter.api.Test;

class LightmapTest {
    @Test
    void pointLightAboveTheFloorCentreLightsTheCentreMost() {
        // The light is a dynamic proxy that answers the listed PointLightNode methods by name;
        // every other method returns null.
        Object light = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {PointLightNode.class},
                (proxy, m, args) -> {
                    switch (m.getName()) {
                        case "getLocation": return new Vector3f2(0, 1, 0);
                        case "getAttenuation": return new Vector3f2(1, 0, 0);
                        case "getRadius": return 10f;
                        case "isOn": return true;
                        case "getMinIntensity": case "getMaxIntensity": return 1f;
                        default: return null;
                    }
                });
        ArrayList lights = new ArrayList();
        lights.add(light);

        Sketch sketch = new Sketch();
        sketch.setSize(16, 16);
        sketch.setOverlays(lights);
        // The first row holds the x and the second the y of the corners of a 4 by 4 square centred
        // on the origin.
        sketch.buildGrid(new double[][] {{-2, 2, 2, -2}, {-2, -2, 2, 2}}, 0, null);
        Image image = sketch.render();

        // Drawing into a known RGB buffer makes the pixels readable whatever Image type render
        // returns; & 0xff keeps the blue channel.
        BufferedImage b = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        b.getGraphics().drawImage(image, 0, 0, null);
        int centre = b.getRGB(7, 7) & 0xff, corner = b.getRGB(0, 0) & 0xff;
        assertTrue(centre > corner, centre + " > " + corner);
        assertTrue(centre > 0);
    }
}

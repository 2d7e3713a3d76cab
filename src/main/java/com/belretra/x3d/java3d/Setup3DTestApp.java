/*
 * Opens an undecorated AWT window holding a Java 3D canvas, shows a box that spins and carries a
 * generated color-gradient texture, and measures how fast it renders. The constructor gets the
 * scene from createScene, attaches it to a SimpleUniverse, then sizes and centers the window.
 * createScene puts a RotationInterpolator and a per-frame counting Behavior under one root with
 * shared scheduling bounds. Once more than four seconds have passed, the counter prints frames per
 * second and ends the JVM.
 */
package com.belretra.x3d.java3d;

import com.sun.j3d.utils.geometry.Box;
import com.sun.j3d.utils.geometry.Primitive;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.Enumeration;

import javax.media.j3d.Alpha;
import javax.media.j3d.Behavior;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.ImageComponent;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.RotationInterpolator;
import javax.media.j3d.Texture;
import javax.media.j3d.Texture2D;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.TextureUnitState;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.WakeupCriterion;
import javax.media.j3d.WakeupOnElapsedFrames;
import javax.vecmath.Point3d;

/**
 * Test window that renders a rotating textured box and prints the measured frame rate.
 * 
 */
public class Setup3DTestApp extends Window {
    
    // simple 3D scenegraph helpers:
    private SimpleUniverse universe = null;
    
    /**
     * Constructor
     */
    public Setup3DTestApp(Frame parentFrame) {
        super(parentFrame);
        
        setLayout(new BorderLayout());

        // Catching Throwable covers errors as well as exceptions; on any failure the message is
        // printed and the process exits with status -1 before the window is sized or shown.
        try {
           GraphicsConfiguration config = 
              SimpleUniverse.getPreferredConfiguration();
           Canvas3D c = new Canvas3D(config);
           add("Center", c);
           
           // Create a simple scene and attach it to the virtual universe
           BranchGroup scene = createScene();
           universe = new SimpleUniverse(c);
           // The nominal viewing transform pulls the view back along Z so a box with 0.4
           // half-extents at the origin fills a good part of the canvas.
           universe.getViewingPlatform().setNominalViewingTransform();
           universe.addBranchGraph(scene);
        } catch (Throwable ex) {
           System.err.println(ex.getMessage());
           System.exit(-1);
        }
        
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The 800x600 default is clamped to the screen: a 1024x768 screen keeps 800x600 and places
        // the window at (112, 84), while a 640x480 screen gets 640x480 at (0, 0).
        Dimension size = new Dimension(800, 600);
        if (screenSize.width < size.width) {
            size.width = screenSize.width;
        }
        if (screenSize.height < size.height) {
            size.height = screenSize.height;
        }
        this.setSize(size);
        
        // place dialog in the center of the screen:
        Point location = new Point();
        location.x = (screenSize.width / 2) - (size.width / 2);
        location.y = (screenSize.height / 2) - (size.height / 2);
        this.setLocation(location.x, location.y);

        this.setVisible(true);
    }
    
    /**
     * Helper to create the 3D-Scene
     */
    public final BranchGroup createScene() {
        // Create the root of the branch graph
        BranchGroup objRoot = new BranchGroup();

        TransformGroup objTrans = new TransformGroup();
        // The interpolator rewrites this transform on every frame while the scene is live, and
        // that write needs this capability.
        objTrans.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        objRoot.addChild(objTrans);
        
        // create texture and apply to shape:
        TextureAttributes texAttr = new TextureAttributes();
        // MODULATE multiplies the texture color with the shape's lit color rather than replacing
        // it.
        texAttr.setTextureMode(TextureAttributes.MODULATE);
        Texture tex = Setup3DTestApp.createColorTexture();
        TextureUnitState[] texState = new TextureUnitState[1];
        texState[0] = new TextureUnitState(tex, texAttr, null);
        texState[0].setCapability(1);
        javax.media.j3d.Appearance app = new javax.media.j3d.Appearance();
        app.setTextureUnitState(texState);

        // Create a simple shape leaf node, add it to the scene graph.
        objTrans.addChild(new Box(0.4f, 0.4f, 0.4f,
                                   Primitive.GENERATE_NORMALS +
                                   Primitive.GENERATE_TEXTURE_COORDS, app));
        // Create a new Transform3D to be used by the RotationInterpolator
        Transform3D yAxis = new Transform3D();
        // A loop count of -1 repeats forever, with one full turn every 3000 ms.
        Alpha rotor1Alpha = new Alpha(-1, 3000);
        // The identity transform leaves the rotation axis as the group's local Y axis, swept from
        // 0 to 2π.
        RotationInterpolator rotator = 
           new RotationInterpolator(rotor1Alpha, objTrans, yAxis,
                                     0.0f, (float) Math.PI*2.0f);

        // scheduling bounds for the behaviors
        BoundingSphere bounds =
           new BoundingSphere(new Point3d(0.0,0.0,0.0), 100.0);
        // Behaviors run only while their scheduling bounds meet the view's activation region; this
        // 100-unit sphere is shared with the frame counter.
        rotator.setSchedulingBounds(bounds);

        objRoot.addChild(rotator);
        
        // a behavior which counts frames per second:
        Behavior fpsCounter = 
           new Behavior() {
               public WakeupCriterion wakeupCriterion;
               public long startTime = 0L;
               public long lastFrameTime = 0L;
               public long elapsed = 0L;
               public long frameCount = 0L;

               {
                   Setup3DTestApp.this.setEnabled(true);
               }

               public final void initialize() {
                   // Zero elapsed frames means a wakeup on every frame; the criterion is kept so
                   // processStimulus can re-arm it.
                   wakeupCriterion = new WakeupOnElapsedFrames(0);
                   wakeupOn(wakeupCriterion);
               }

               public final void processStimulus(Enumeration criteria) {
                   while (criteria.hasMoreElements()) {
                       WakeupCriterion criterion = (WakeupCriterion) criteria.nextElement();
                       if (criterion instanceof WakeupOnElapsedFrames) {
                           long now = System.currentTimeMillis();
                           // A zero startTime marks the first wakeup.
                           if (startTime == 0L) {
                               startTime = now;
                           }
                           elapsed = now - startTime;
                           // after four seconds print the frame rate and quit:
                           if (elapsed > 4000L) {
                               int fps = 0;
                               if (frameCount > 0L) {
                                   // With 500 frames counted over 4010 ms this gives 500*1000/4010
                                   // = 124 after integer division; fps stays 0 when no frame was
                                   // counted.
                                   fps = (int) (frameCount * 1000L / elapsed);
                               }
                               System.out.println("fps=" + fps);
                               System.exit(0);
                           }
                           // The elapsed field is reused here for time since the previous wakeup,
                           // so two wakeups in the same millisecond count as one frame. On the
                           // first call lastFrameTime is 0, so the frame counts and startTime is
                           // reset.
                           elapsed = now - lastFrameTime;
                           if (elapsed > 0L) {
                               // measurement starts with the first counted frame
                               if (frameCount == 0L) {
                                   startTime = now;
                               }
                               frameCount += 1L;
                           }
                           lastFrameTime = now;
                       }
                   }
                   // Without re-arming, the behavior would never wake again after this call.
                   wakeupOn(wakeupCriterion);
               }
           };
        fpsCounter.setSchedulingBounds(bounds);
        objRoot.addChild(fpsCounter);
        
        return objRoot;
    }
    
    public static Texture createColorTexture() {
        // create pixel data:
        int data[] = new int[256 * 256];
        // The array is filled backward from its last index, one row per r from 255 down to 0, so r
        // ends up as both the blue value and the row index.
        int i = 255, j, r = 0;
        j = data.length - 1;
        
        for (r = i; r >= 0; r--) {
            // blue comes from the row, green starts at full intensity
            int rgb = r + (255 << 8);
            // Each row writes 256 pixels, red running 0 to 255 and green 255 to 0; written
            // backward, the leftmost pixel is fully red. For example, row 10, column 0 is
            // 0xFF000A.
            for (int bump = i; bump >= 0; bump--) {
                data[j--] = rgb;
                // one step more red and one step less green per pixel
                rgb += 1 << 16;
                rgb -= 1 << 8;
            }
        }
        BufferedImage buffer = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        // Scan size 256 with offset 0 reads the array row by row into the full image.
        buffer.setRGB(0, 0, 256, 256, data, 0, 256);
        
        ImageComponent2D imageComp = new ImageComponent2D(ImageComponent.FORMAT_RGB, buffer);
        // create texture:
        Texture2D texture = new Texture2D(Texture.BASE_LEVEL, Texture.RGB, 256, 256);
        texture.setImage(0, imageComp);
        
        return texture;
    }

    // SELF-TEST ------------------------------------------------------------------------------

    /**
     * Invoke as:
     *    java -Dj3d.rend=ogl Setup3DTestApp
     *        j3d.rend can be ogl or d3d
     */
    public static void main(String[] args) {
        // The Window needs an owner frame; this one is never shown.
        new Setup3DTestApp(new Frame());
    }
    
}

// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import javax.imageio.ImageIO;
import javax.media.j3d.Texture;

public class ImageTexture extends Node {
    /** anisotropic filter degree of new textures */
    public static float aa = 1;
    /** the Java 3D texture */
    public Texture a_4;
    /** transparency */
    public double aH;
    private Image image;

    public ImageTexture(Loader loader) {
        super(loader);
        f("url", new MFString());
        f("repeatS", new SFBool(true));
        f("repeatT", new SFBool(true));
    }

    /** Sets the image directly, in place of the url. */
    public void e(Image image) {
        this.image = image;
        ((MFString) b("url")).v = new String[0];
        a("url", 0);
    }

    void update() {
        MFString url = (MFString) b("url");
        Image img = image;
        if (url.getSize() > 0)
            img = read(url.l(0));
        a_4 = img == null ? null : texture(img);
    }

    /** @return the image at the name, relative to the file read last or to the working folder, or null */
    private Image read(String name) {
        try {
            return ImageIO.read(new URL(loader.base, name));
        } catch (Exception e) {
            try {
                return ImageIO.read(new File(name));
            } catch (Exception e2) {
                System.err.println("ImageTexture: can't read " + name + ": " + e2);
                return null;
            }
        }
    }

    private Texture texture(Image img) {
        img = new javax.swing.ImageIcon(img).getImage(); // waits until a toolkit image is loaded
        int w = img.getWidth(null), h = img.getHeight(null);
        Dimension max = TextureLoader.max;
        if (max != null && (w > max.width || h > max.height)) {
            w = Math.min(w, max.width);
            h = Math.min(h, max.height);
        }
        BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        b.createGraphics().drawImage(img, 0, 0, w, h, null);
        Texture t = new com.sun.j3d.utils.image.TextureLoader(b, com.sun.j3d.utils.image.TextureLoader.GENERATE_MIPMAP)
                .getTexture();
        t.setCapability(Texture.ALLOW_ENABLE_READ);
        t.setCapability(Texture.ALLOW_ENABLE_WRITE);
        t.setCapability(Texture.ALLOW_IMAGE_READ);
        t.setMinFilter(Texture.MULTI_LEVEL_LINEAR);
        t.setMagFilter(Texture.BASE_LEVEL_LINEAR);
        t.setBoundaryModeS(((SFBool) b("repeatS")).value ? Texture.WRAP : Texture.CLAMP_TO_EDGE);
        t.setBoundaryModeT(((SFBool) b("repeatT")).value ? Texture.WRAP : Texture.CLAMP_TO_EDGE);
        if (aa > 1) {
            t.setAnisotropicFilterMode(Texture.ANISOTROPIC_SINGLE_VALUE);
            t.setAnisotropicFilterDegree(aa);
        }
        return t;
    }
}

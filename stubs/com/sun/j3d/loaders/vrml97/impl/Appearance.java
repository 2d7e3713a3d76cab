// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.TransparencyAttributes;

public class Appearance extends Node {
    javax.media.j3d.Appearance impl;
    private TransparencyAttributes transparency;
    private TextureAttributes textureAttributes;

    public Appearance(Loader loader) {
        super(loader);
        f("material", new SFNode());
        f("texture", new SFNode());
        // The textureTransform field is parsed and stored, but update never reads it, so texture
        // coordinates are never transformed here, whereas VRML97 applies a TextureTransform node
        // to them.
        f("textureTransform", new SFNode());
    }

    /** Sets the texture. */
    public void a(ImageTexture texture) {
        ((SFNode) b("texture")).c(texture);
    }

    public void a_7() {
        impl = new javax.media.j3d.Appearance();
        impl.setCapability(javax.media.j3d.Appearance.ALLOW_MATERIAL_WRITE);
        impl.setCapability(javax.media.j3d.Appearance.ALLOW_TEXTURE_WRITE);
        impl.setPolygonAttributes(new PolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_NONE, 0, true));
        transparency = new TransparencyAttributes(TransparencyAttributes.NONE, 0);
        transparency.setCapability(TransparencyAttributes.ALLOW_MODE_WRITE);
        transparency.setCapability(TransparencyAttributes.ALLOW_VALUE_WRITE);
        impl.setTransparencyAttributes(transparency);
        textureAttributes = new TextureAttributes();
        textureAttributes.setCapability(TextureAttributes.ALLOW_MODE_WRITE);
        impl.setTextureAttributes(textureAttributes);
        update();
    }

    void update() {
        BaseNode m = ((SFNode) b("material")).e, t = ((SFNode) b("texture")).e;
        impl.setMaterial(m instanceof Material ? ((Material) m).impl : null);
        impl.setTexture(t instanceof ImageTexture ? ((ImageTexture) t).a_4 : null);
        textureAttributes.setTextureMode(m != null ? TextureAttributes.MODULATE : TextureAttributes.REPLACE);
        float a = m instanceof Material ? ((SFFloat) m.b("transparency")).value : 0;
        if (t instanceof ImageTexture && ((ImageTexture) t).aH > 0)
            a = (float) ((ImageTexture) t).aH;
        transparency.setTransparencyMode(a > 0 ? TransparencyAttributes.BLENDED : TransparencyAttributes.NONE);
        transparency.setTransparency(a);
    }

    void childChanged() {
        update();
    }
}

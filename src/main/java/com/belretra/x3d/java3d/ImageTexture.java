/*
 * Wraps a loader ImageTexture node for ImageLink: the URL is kept in the "url" MFString, while the
 * image, transparency and Texture are reached by casting the node to the loader's ImageTexture
 * class. getUrl uses only the first URL and reports null when the Texture that getTexture also
 * returns exists but is disabled.
 */
package com.belretra.x3d.java3d;

import com.sun.j3d.loaders.vrml97.impl.BaseNode;
import com.sun.j3d.loaders.vrml97.impl.MFString;

import esign.ImageLink;

import java.awt.Image;

import javax.media.j3d.Texture;

/**
 * Wraps a Java3D loader ImageTexture node.
 */
public class ImageTexture extends X3DNode implements esign.ImageLink {

    public ImageTexture(BaseNode ref, Java3DBrowser browser) {
        super(ref, browser);
    }

    @Override
    public final String getUrl() {
        checkInitialized();
        MFString coolLinks =
                (MFString) node.b("url");
        String result = null;

        if (coolLinks.getSize() > 0) {
            result = coolLinks.l(0);
        }
        // a disabled texture reports no URL
        if (result != null) {
            Texture urged = ((com.sun.j3d.loaders.vrml97.impl.ImageTexture) node).a_4;
            if (urged != null && !urged.getEnable()) {
                result = null;
            }
        }
        return result;
    }

    @Override
    public final void setUrl(String url) {
        checkInitialized();
        MFString urls = (MFString) node.b("url");
        // A null url stores a null array instead of a one-element array.
        if (url != null) {
            String[] theURL = {url};
            urls.setValue(theURL);
        } else {
            urls.setValue((String[]) null);
        }
        // Passes "url" and 0.0 to node.a once the new value is stored.
        node.a("url", 0.0);
    }

    @Override
    public final void setImage(java.awt.Image image) {
        // The cast throws ClassCastException unless the node is the loader's ImageTexture; the
        // same holds for getTexture and setTransparency.
        com.sun.j3d.loaders.vrml97.impl.ImageTexture n = (com.sun.j3d.loaders.vrml97.impl.ImageTexture) node;
        n.e(image);
    }

    public final javax.media.j3d.Texture getTexture() {
        com.sun.j3d.loaders.vrml97.impl.ImageTexture n = (com.sun.j3d.loaders.vrml97.impl.ImageTexture) node;
        return n.a_4;
    }

    public final void setTransparency(double value) {
        com.sun.j3d.loaders.vrml97.impl.ImageTexture n = (com.sun.j3d.loaders.vrml97.impl.ImageTexture) node;
        n.aH = value;
    }

}

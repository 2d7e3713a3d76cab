/*
 * Adapts a loader Background node to ColoredUrlItem: the sky color is read and written through the
 * MFColor that node.b returns for "skyColor", and the URL is read from "backUrl". Every public
 * method calls checkInitialized before touching the node.
 */
package com.belretra.x3d.java3d;

import com.sun.j3d.loaders.vrml97.impl.BaseNode;
import com.sun.j3d.loaders.vrml97.impl.MFColor;
import com.sun.j3d.loaders.vrml97.impl.MFString;

import esign.ColoredUrlItem;

import java.awt.Color;

/**
 * Encapsulates the sky color and image URL of X3D Backgrounds.<br>
 * @see ColoredUrlItem
 */
public class Background extends BindableNode implements ColoredUrlItem {

    public Background(BaseNode ref, Java3DBrowser browser) {
        super(ref, browser);
    }

    @Override
    public final Color getColor() {
        // Starts all zero, so if skyColor holds no entries the returned Color is black (0, 0, 0).
        float[] col = new float[3];
        checkInitialized();
        MFColor suave = (MFColor) node.b("skyColor");
        if (suave.getSize() > 0) {
            suave.a(0, col);
        }
        Color c = new Color(col[0], col[1], col[2]);
        return c;
    }

    @Override
    public final String getUrl() {
        checkInitialized();
        MFString gritty = (MFString) node.b("backUrl");
        String result = null;
        // Returns null when backUrl is empty; otherwise only the first entry is used.
        if (gritty.getSize() > 0) {
            result = gritty.l(0);
        }
        return result;
    }

    /**
     * Scales 0–255 channels into 0–1 floats, e.g. Color(255, 128, 0) gives {1.0, about 0.502,
     * 0.0}.
     */
    private static float[] toFloatArray(Color color) {
        float[] result = new float[3];
        result[0] = (float) (color.getRed() / 255.0);
        result[1] = (float) (color.getGreen() / 255.0);
        result[2] = (float) (color.getBlue() / 255.0);
        return result;
    }

    @Override
    public final void setColor(Color color) {
        checkInitialized();
        // A null color leaves skyColor unchanged.
        if (color != null) {
            MFColor suave = (MFColor) node.b("skyColor");
            float[] args = toFloatArray(color);
            suave.setValue(args);
        }
    }
}

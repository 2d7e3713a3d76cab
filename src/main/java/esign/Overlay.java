package esign;

import java.awt.image.BufferedImage;

import net.java.games.jogl.OSMesaDrawable;

/**
 * Post processor of an OSMesa renderer: draws the scene of the drawable and
 * combines its overlays with the rendered image.
 */
public interface Overlay {

    void apply(OSMesaDrawable drawable, BufferedImage image);
}

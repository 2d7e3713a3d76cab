package esign;

import java.awt.image.RGBImageFilter;

/**
 * Base of the color filters: the color to apply, how to apply it and a color
 * that is left as it is.
 */
public abstract class ColorFilter extends RGBImageFilter {

    /** the color to apply */
    public int red, green, blue;

    /** 0: add a percentage, 1: replace, 2: shift, 3: grey */
    public int mode;

    /** rgb value that is not filtered, -1 for none */
    public int ignoredColor = -1;
}

/*
 * Replaces each pixel whose channels all fall inside a tolerance window around an original color.
 * The constructor stores the original color here and the replacement in the inherited red, green
 * and blue fields, with zero tolerance (exact match) and mode 1 (plain replacement). filterRGB
 * returns non-matching pixels and pixels equal to ignoredColor unchanged, and keeps alpha in every
 * case.
 */
package esign;

import java.awt.Color;

public final class ColorReplaceFilter extends ColorFilter {

  /**
   * Channels of the color to match, each from 0 to 255.
   */
  public int originalRed;
  public int originalGreen;
  public int originalBlue;

  /**
   * Half-width of each channel's match window; for example, originalRed 100 with toleranceRed 10
   * matches red values from 90 through 110 inclusive.
   */
  public int toleranceRed;
  public int toleranceGreen;
  public int toleranceBlue;

  public ColorReplaceFilter(Color original, Color replacement) {
    originalRed = original.getRed();
    originalGreen = original.getGreen();
    originalBlue = original.getBlue();
    red = replacement.getRed();
    green = replacement.getGreen();
    blue = replacement.getBlue();
    toleranceRed = 0;
    toleranceGreen = 0;
    toleranceBlue = 0;
    mode = 1;
    canFilterIndexColorModel = false;
  }

  @Override
  public final int filterRGB(int x, int y, int rgb) {
    // The comparison strips alpha, so ignoredColor must be given as 0xRRGGBB.
    int j = rgb & 0xffffff;
    if (j == ignoredColor) {
      return rgb;
    }
    int a = (rgb >> 24) & 0xff;
    int r = (rgb >> 16) & 0xff;
    int g = (rgb >> 8) & 0xff;
    int b = (rgb >> 0) & 0xff;
    int h = 0;
    int s = 0;
    int v = 0;

    if (r >= originalRed - toleranceRed && r <= originalRed + toleranceRed) {
      if (g >= originalGreen - toleranceGreen && g <= originalGreen + toleranceGreen) {
        if (b >= originalBlue - toleranceBlue && b <= originalBlue + toleranceBlue) {
          if (mode == 1) {
            r = red;
            g = green;
            b = blue;
          } else if (mode == 0) {
            // Mode 0 adds a percentage of the pixel to the replacement: with red 50 and r 200, br
            // is 100 and r becomes 150.
            int br = (int) (r * (red / 100.0));
            int bg = (int) (g * (green / 100.0));
            int bb = (int) (b * (blue / 100.0));

            r = red + br;
            g = green + bg;
            b = blue + bb;
          } else if (mode == 2) {
            // Mode 2 shifts the replacement by the pixel's offset from the original: r 105 against
            // originalRed 100 with red 40 gives 45.
            int rDelta = r - originalRed;
            int gDelta = g - originalGreen;
            int bDelta = b - originalBlue;

            r = red + rDelta;
            g = green + gDelta;
            b = blue + bDelta;
          } else if (mode == 3) {
            // Mode 3 ignores the replacement and writes the integer mean as gray: 10, 20 and 31
            // give 20.
            int brightness = (r + g + b) / 3;
            r = brightness;
            g = brightness;
            b = brightness;
          }

          // Modes 0 and 2 can leave the 0 to 255 range; for example, mode 0 with red 200 and r 255
          // gives 710, which is clamped to 255.
          if (r < 0) {
            r = 0;
          }

          if (r > 255) {
            r = 255;
          }

          if (g < 0) {
            g = 0;
          }

          if (g > 255) {
            g = 255;
          }

          if (b < 0) {
            b = 0;
          }

          if (b > 255) {
            b = 255;
          }

          return a << 24 | r << 16 | g << 8 | b << 0;
        }
      }
    }
    return rgb;
  }

}

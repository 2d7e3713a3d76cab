package esign;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

/**
 * Image helpers of the tool bars.
 */
public final class ImageTools {

	/** Returns the image with its colors moved half way towards white. */
	public static Image fade(Image image) {
		return Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(image.getSource(), new RGBImageFilter() {
			{
				canFilterIndexColorModel = true;
			}

			@Override
			public int filterRGB(int x, int y, int rgb) {
				return (rgb & 0xFF000000) | ((rgb >> 1) & 0x7F7F7F) + 0x808080;
			}
		}));
	}
}

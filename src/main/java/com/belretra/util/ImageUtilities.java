package com.belretra.util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.MemoryImageSource;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOException;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.NodeList;

/**
 * Static helpers for rotating, building, reading and writing images; the private constructor keeps
 * the class from being instantiated.
 */
public class ImageUtilities {

	/**
	 * Contructor is private, because class is only used for static methods.
	 */
	private ImageUtilities() {
		// Do nothing
	}

	/**
	 * Rotates an image by {@code angleDegrees} counterclockwise
	 *
	 * @param image
	 *            the image to be rotated
	 * @param angleDegrees
	 *            the angle by counterclockwise
	 * @return a new image that is a rotated version of {@code image} (with
	 *         possibly different size)
	 */
	public static BufferedImage rotate(Image image, double angleDegrees) {
		BufferedImage bufferedImage = null;
		// Only a BufferedImage reports its transparency, so any other Image is drawn into an ARGB
		// target. Corners the rotated image does not cover keep the zero fill: transparent in
		// ARGB, black in RGB.
		if (image instanceof BufferedImage) {
			bufferedImage = (BufferedImage) image;
		}
		int imageType = BufferedImage.TYPE_INT_ARGB;
		if (bufferedImage != null && bufferedImage.getTransparency() == Transparency.OPAQUE) {
			imageType = BufferedImage.TYPE_INT_RGB;
		}

		// No observer is passed, so the image must already be loaded; an image still loading
		// reports -1 here.
		int imageWidth = image.getWidth(null);
		int imageHeight = image.getHeight(null);

		double radians = Math.toRadians(-angleDegrees);

		// RotateInstance will rotate clockwise, but we need counterclockwise,
		// and therefore we explicitly supply a negative angle.
		AffineTransform transform = AffineTransform.getRotateInstance(radians);

		// finding the bounds of the rotated image
		Rectangle boundingBox = transform.createTransformedShape(new Rectangle(0, 0, imageWidth, imageHeight)).getBounds();

		// compensate for shift
		AffineTransform translate = AffineTransform.getTranslateInstance(-boundingBox.x, -boundingBox.y);
		// preConcatenate applies the shift after the rotation, moving the rotated box's top-left
		// to (0,0). A 100x50 image turned 90 degrees has bounds near x=0, y=-100, 50x100, so it is
		// moved down by about 100.
		transform.preConcatenate(translate);

		// The target is sized to the rotated bounds, so angles other than multiples of 90 enlarge
		// it: 100x100 at 45 degrees gives about 142x142.
		bufferedImage = new BufferedImage(boundingBox.width, boundingBox.height, imageType);

		// draw the rotated image
		Graphics2D g2d = bufferedImage.createGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2d.drawImage(image, transform, null);
		g2d.dispose();

		return bufferedImage;
	}

	/**
	 * Creates an image from a pixel array.
	 */
	public static Image createImageFromPixels(int[] pixels, int width, int height) {
		Label l = new Label();
		// The Label only supplies a Component to call createImage on, so this needs a non-headless
		// AWT. Pixels are default ARGB ints, row-major with scan width, and at least width*height
		// of them.
		Image image = l.createImage(new MemoryImageSource(width, height, pixels, 0, width));
		return image;
	}

	/**
	 * read provides reading of a CMYK/YCCK JPEG image carrying an Adobe APP14 marker and converts it to RGB. <br>
	 * Any other input throws a RuntimeException.
	 * 
	 * @param inputImageFile the image file to read
	 * @return the image converted to RGB
	 * @throws java.io.IOException
	 */
	public static BufferedImage read(File inputImageFile) throws IOException {
		ImageInputStream iis;

		iis = ImageIO.createImageInputStream(inputImageFile);

		try {
			// Only the first reader found is tried.
			Iterator<ImageReader> iter = ImageIO.getImageReaders(iis);
			if (iter != null && iter.hasNext()) {
				// we just read the first one
				ImageReader imageReader = iter.next();
				try {
					imageReader.setInput(iis);
					String formatName = imageReader.getFormatName();

					// Every path except an APP14-marked JPEG ends in the RuntimeException below,
					// ordinary RGB JPEGs included.
					if ("JPEG".equalsIgnoreCase(formatName) || "JPG".equalsIgnoreCase(formatName)) {
						// checking on Adobe tag on jpeg
						IIOMetadata imageMetadata = imageReader.getImageMetadata(0);
						String nativeMetadataFormatName = imageMetadata.getNativeMetadataFormatName();
						IIOMetadataNode imageMetadataAsTree = (IIOMetadataNode) imageMetadata.getAsTree(nativeMetadataFormatName);
						NodeList elementsByTagName = imageMetadataAsTree.getElementsByTagName("app14Adobe");
						if (elementsByTagName.getLength() > 0) {
							IIOMetadataNode node = (IIOMetadataNode) elementsByTagName.item(0);
							int transform = Integer.parseInt(node.getAttribute("transform"));

							// readRaster skips the reader's colour conversion and returns the four
							// stored bands, which decodeRaster converts by hand.
							Raster ras = imageReader.readRaster(0, imageReader.getDefaultReadParam());

							// Both finally blocks still run: the reader is disposed, then the
							// stream closed.
							return decodeRaster(ras, transform);
						}
					}
				} finally {
					imageReader.dispose();
				}
			}
		} finally {
			// Close stream
			if (iis != null) {
				iis.close();
			}
		}
		throw new RuntimeException("No ImageReaders found");
	}

	/**
	 * decodeRaster provide to convert CMYK raster to RGB bufferedImage.
	 * 
	 * @param ras the raster with four bands
	 * @param transform the Adobe transform flag (2 = YCCK)
	 * @return the RGB image
	 */
	private static BufferedImage decodeRaster(Raster ras, int transform) {
		int w, h;
		byte[] rgb;
		w = ras.getWidth();
		h = ras.getHeight();
		rgb = new byte[w * h * 3];
		// Transform 2 takes the YCCK branch; every other value, 0 and 1 included, is handled as
		// CMYK.
		if (transform == 2) {
			/**
			 * This appears to be a YCCK file.
			 **/
			float[] Y_arr = ras.getSamples(0, 0, w, h, 0, (float[]) null);
			float[] Cb_arr = ras.getSamples(0, 0, w, h, 1, (float[]) null);
			float[] Cr_arr = ras.getSamples(0, 0, w, h, 2, (float[]) null);
			float[] K_arr = ras.getSamples(0, 0, w, h, 3, (float[]) null);
			int rgb_offset = 0;
			for (int i = 0, wXh = Y_arr.length; i < wXh; i++) {
				float K = 220f - K_arr[i];
				// The names do not match the bands: C holds the inverted Y sample, M the inverted
				// Cb and Y the inverted Cr. They feed the JFIF YCbCr-to-RGB coefficients, with K
				// subtracted from each channel.
				float C = 255f - Y_arr[i];
				float M = 255f - Cb_arr[i];
				float Y = 255f - Cr_arr[i];
				double val = C + 1.402D * (Y - 128f) - K;
				// Pulls each value toward 128 by 0.65: 228 becomes 193, -50 becomes about 12.
				val = (val - 128) * .65f + 128f;
				// Clamps to 0..255 and rounds half up; bytes above 127 turn negative in Java but
				// read back as 128..255 from the unsigned byte raster.
				rgb[rgb_offset++] = val < 0.0D ? (byte) 0 : (val > 255.0D ? (byte) 0xff : (byte) (val + 0.5D));

				val = C - 0.34414D * (M - 128f) - 0.71414D * (Y - 128f) - K;
				val = (val - 128) * .65f + 128f;
				rgb[rgb_offset++] = val < 0.0D ? (byte) 0 : (val > 255.0D ? (byte) 0xff : (byte) (val + 0.5D));

				val = C + 1.772D * (M - 128f) - K;
				val = (val - 128) * .65f + 128f;
				rgb[rgb_offset++] = val < 0.0D ? (byte) 0 : (val > 255.0D ? (byte) 0xff : (byte) (val + 0.5D));
			}
		} else {
			// assuming the JPEG is normal CMYK
			int[] C_arr = ras.getSamples(0, 0, w, h, 0, (int[]) null);
			int[] M_arr = ras.getSamples(0, 0, w, h, 1, (int[]) null);
			int[] Y_arr = ras.getSamples(0, 0, w, h, 2, (int[]) null);
			int[] K_arr = ras.getSamples(0, 0, w, h, 3, (int[]) null);
			int rgb_offset = 0;
			for (int i = 0, wXh = C_arr.length; i < wXh; i++) {
				// Each band is inverted first. For C=100, K=200: c=155, k=55, 155*55/255+55 is
				// about 88.4, and 255-88.4 truncates to 166.
				int c = 255 - C_arr[i];
				int m = 255 - M_arr[i];
				int y = 255 - Y_arr[i];
				int k = 255 - K_arr[i];

				float kf = (float) k / 255.0f;
				// The min cap keeps the result from going below 0; the cast truncates rather than
				// rounds.
				rgb[rgb_offset++] = (byte) (255.0f - Math.min(255.0f, (float) c * kf + (float) k));
				rgb[rgb_offset++] = (byte) (255.0f - Math.min(255.0f, (float) m * kf + (float) k));
				rgb[rgb_offset++] = (byte) (255.0f - Math.min(255.0f, (float) y * kf + (float) k));
			}

		}
		// Three interleaved bytes per pixel, stride w*3, band offsets R=0, G=1, B=2, matching the
		// sRGB model below.
		WritableRaster raster = Raster.createInterleavedRaster(new DataBufferByte(rgb, rgb.length), w, h, w * 3, 3, new int[] {
				0, 1, 2 }, null);
		ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
		// Opaque sRGB with no alpha band.
		ColorModel cm = new ComponentColorModel(cs, false, true, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);

		java.awt.image.BufferedImage img;
		img = new java.awt.image.BufferedImage(cm, (WritableRaster) raster, true, null);
		return img;
	}

	/**
	 * writeTo allows to save image to output stream
	 * 
	 * @param image the image to write
	 * @param formatName the image format
	 * @param os the target stream
	 * @param quality the compression quality
	 * @return false if no writer was found for the format
	 * @throws java.io.IOException
	 */
	public static boolean writeTo(RenderedImage image, String formatName, OutputStream os, float quality) throws IOException {
		ImageOutputStream stream = null;
		try {
			stream = ImageIO.createImageOutputStream(os);
		} catch (IOException e) {
			throw new IIOException("Can't create output stream!", e);
		}

		boolean result = write(image, formatName, stream, quality);
		// The caller still owns os.
		stream.close();
		return result;
	}

	/**
	 * write will write the image to an ImageOutputStream.
	 * 
	 * @param im the image to write
	 * @param formatName the image format
	 * @param os the target stream
	 * @param quality the compression quality
	 * @return false if no writer was found for the format
	 * @throws java.io.IOException
	 */
	public static boolean write(RenderedImage im, String formatName, ImageOutputStream os, float quality) throws IOException {
		// The writer must accept this image's layout; if no writer for the format does, false is
		// returned.
		ImageTypeSpecifier type = ImageTypeSpecifier.createFromRenderedImage(im);
		ImageWriter w = null;
		Iterator i = ImageIO.getImageWriters(type, formatName);
		if (i.hasNext()) {
			w = (ImageWriter) i.next();
		}

		if (w == null) {
			return false;
		}

		w.setOutput(os);
		ImageWriteParam param = w.getDefaultWriteParam();
		// Explicit mode is required before a quality can be set; a writer that cannot compress
		// throws UnsupportedOperationException here. Quality must lie in 0..1.
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(quality);

		// Written with no thumbnails and no metadata, so the writer's defaults apply.
		IIOImage ii = new IIOImage(im, null, null);
		w.write(null, ii, param);
		// Flushing pushes buffered bytes toward the target before returning.
		os.flush();
		w.dispose();
		return true;
	}
}

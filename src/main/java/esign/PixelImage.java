/*
 * Builds BufferedImages backed by a plain byte array of interleaved 8-bit samples, either three
 * bands (opaque RGB) or four (translucent, with alpha), and keeps that array in data so pixels can
 * be read or written directly. Every public factory routes to create, passing mode 0 for RGB or 1
 * for ARGB together with optional band offsets.
 */
package esign;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public final class PixelImage extends BufferedImage
{
	public byte[] data;
	public int channelMode;

	private PixelImage(int channelMode, byte[] data, ColorModel colorModel, WritableRaster raster, boolean isAlphaPremultiplied)
	{
		super(colorModel, raster, isAlphaPremultiplied, null);
		this.data = data;
		this.channelMode = channelMode;
	}
	
	/**
	* @param natureOfData 		0:rgb   1:argb
	*
	*/
	private static PixelImage create(int natureOfData, int width, int height, int[] bandOffsets)
	{
		int numberOfBands = natureOfData == 0 ? 3 : 4;
		// Without offsets the bands are stored in order, so sample k of a pixel sits at byte k
		// within that pixel.
		if(bandOffsets == null)
			bandOffsets = natureOfData == 0 ? new int[]{0,1,2} : new int[]{0,1,2,3};

		byte[] data;
		DataBufferByte dataBuffer;
		// Each pixel takes numberOfBands bytes and each row width times that; a 10x2 ARGB image
		// gets an 80-byte array with a row stride of 40.
		WritableRaster raster = Raster.createInterleavedRaster(dataBuffer = new DataBufferByte(data = new byte[width * height * numberOfBands], width * height * numberOfBands), width, height, width * numberOfBands, numberOfBands, bandOffsets, null);
		ColorSpace colorSpace = ColorSpace.getInstance(ColorSpace.CS_sRGB);
		int[] bits = natureOfData == 0 ? new int[] {8, 8, 8} : new int[] {8, 8, 8,8};
		// Alpha is present only in mode 1 and is never premultiplied, matching the false passed to
		// the constructor.
		ColorModel colorModel = new ComponentColorModel(colorSpace, bits, natureOfData == 1, false, natureOfData == 0 ? ColorModel.OPAQUE : ColorModel.TRANSLUCENT, DataBuffer.TYPE_BYTE);

		return new PixelImage(natureOfData, data, colorModel, raster, false);
	}
	
	public static PixelImage createRgb(int width, int height, int[] bandOffsets)
	{
		return PixelImage.create(0, width, height, bandOffsets);
	}
	public static PixelImage createRgbDefault(int width, int height)
	{
		return createRgb(width, height, null);
	}
	public static PixelImage createArgb(int width, int height, int[] bandOffsets)
	{
		return PixelImage.create(1, width, height, bandOffsets);
	}
	public static PixelImage createArgbDefault(int width, int height)
	{
		return createArgb(width, height, null);
	}
}

/*
 * read walks the file in stored order: header, two skipped length-prefixed blocks, all layer
 * records, then all channel data, so every record is read before any pixels. readLayerImage builds
 * each image from its channels through readPlane. Errors are logged, not thrown.
 */
package com.belretra.util;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
* Reads the canvas size and the layers (name, bounds, ARGB pixels) of an
* 8 bit RGB Photoshop (.psd) file. Only the layers accepted by the
* layerReadPolicy get their pixels decoded. The layer masks and the
* thumbnail are skipped (readMask, readThumbnail: nothing reads them yet).
*/

public class PSDReader {
	public boolean readLayers = true;
	public boolean readMask = false;
	public boolean readThumbnail = false;
	public LayerReadPolicy layerReadPolicy;
	public int layerCount;

	private Dimension canvasSize;
	private LayerInfo[] layers;
	private BufferedImage[] images;

	/**
	 * Decides which layers get their pixels read.
	 */
	public interface LayerReadPolicy {
		boolean accept(int layerIndex, LayerInfo layerInfo);
	}

	public static class LayerInfo {
		public String name;
		public int top, left, bottom, right;
		public int opacity;
		public int[] channelIds;
		public long[] channelLengths;

		public Rectangle getBounds() {
			return new Rectangle(left, top, right - left, bottom - top);
		}
	}

	public void read(String path) {
		// It is set again only after every layer is read, so any failure leaves 0; index the
		// arrays below layerCount.
		layerCount = 0;
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
			if (in.readInt() != 0x38425053 || in.readShort() != 1)
				throw new IOException(path + " is not a Photoshop file");
			in.skipNBytes(8); // reserved, channel count
			int height = in.readInt();
			canvasSize = new Dimension(in.readInt(), height);
			if (in.readShort() != 8 || in.readShort() != 3)
				throw new IOException(path + ": only 8 bit RGB files are read");
			in.skipNBytes(in.readInt()); // color mode data
			in.skipNBytes(in.readInt()); // image resources
			// The first int is the length of the layer and mask section, the second that of the
			// layer info; zero in either means no layers. With readLayers false, only the canvas
			// size is read.
			if (!readLayers || in.readInt() == 0 || in.readInt() == 0)
				return;
			int count = Math.abs(in.readShort());
			layers = new LayerInfo[count];
			images = new BufferedImage[count];
			for (int i = 0; i < count; i++)
				layers[i] = readLayerRecord(in);
			for (int i = 0; i < count; i++)
				images[i] = readLayerImage(in, i);
			layerCount = count;
		}
		catch (IOException e) {
			Log.d(e);
		}
	}

	private static LayerInfo readLayerRecord(DataInputStream in) throws IOException {
		LayerInfo info = new LayerInfo();
		info.top = in.readInt();
		info.left = in.readInt();
		info.bottom = in.readInt();
		info.right = in.readInt();
		int channels = in.readShort();
		info.channelIds = new int[channels];
		info.channelLengths = new long[channels];
		for (int c = 0; c < channels; c++) {
			info.channelIds[c] = in.readShort();
			// Masked so the 32-bit length is read as unsigned.
			info.channelLengths[c] = in.readInt() & 0xffffffffL;
		}
		in.skipNBytes(8); // blend mode signature and key
		info.opacity = in.readUnsignedByte();
		in.skipNBytes(3); // clipping, flags, filler
		int extra = in.readInt();
		int maskLength = in.readInt();
		in.skipNBytes(maskLength);
		int rangesLength = in.readInt();
		in.skipNBytes(rangesLength);
		byte[] name = new byte[in.readUnsignedByte()];
		in.readFully(name);
		info.name = new String(name, StandardCharsets.ISO_8859_1);
		// A 2-byte name plus its length byte takes 3 bytes and pads to (2 + 4) & ~3 = 4, so 1 byte
		// is skipped.
		int namePadded = (name.length + 4) & ~3; // pascal string padded to 4 bytes
		in.skipNBytes(namePadded - 1 - name.length);
		// extra covers the two 4-byte length fields (hence 8), the mask and range blocks and the
		// padded name; the rest is skipped.
		in.skipNBytes(extra - 8 - maskLength - rangesLength - namePadded); // additional layer information
		return info;
	}

	private BufferedImage readLayerImage(DataInputStream in, int index) throws IOException {
		LayerInfo info = layers[index];
		int w = info.right - info.left;
		int h = info.bottom - info.top;
		boolean accepted = w > 0 && h > 0 && (layerReadPolicy == null || layerReadPolicy.accept(index, info));
		int[] pixels = new int[accepted ? w * h : 0];
		// Starts opaque black, so a layer without an alpha channel stays fully opaque.
		Arrays.fill(pixels, 0xff000000);
		for (int c = 0; c < info.channelIds.length; c++) {
			int id = info.channelIds[c];
			// Channels of rejected layers and ids outside -1..2 are skipped by length, which keeps
			// the stream aligned for the next layer.
			if (!accepted || id < -1 || id > 2) {
				in.skipNBytes(info.channelLengths[c]);
				continue;
			}
			// Alpha (-1) goes to bits 24-31, ids 0, 1 and 2 to shifts 16, 8 and 0; for id 1, a
			// byte 0x7f sets bits 8-15 to 0x7f00.
			int shift = id == -1 ? 24 : 16 - 8 * id;
			byte[] plane = readPlane(in, w, h, info.channelLengths[c]);
			for (int k = 0; k < pixels.length; k++)
				pixels[k] = (pixels[k] & ~(0xff << shift)) | ((plane[k] & 0xff) << shift);
		}
		if (!accepted)
			return null;
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, w, h, pixels, 0, w);
		return image;
	}

	private static byte[] readPlane(DataInputStream in, int w, int h, long length) throws IOException {
		int compression = in.readShort();
		// The two compression bytes already read count toward the channel length.
		byte[] data = new byte[(int) length - 2];
		in.readFully(data);
		if (compression == 0)
			return data;
		if (compression != 1)
			throw new IOException("unsupported layer compression " + compression);
		// PackBits, after the byte counts of the rows
		byte[] plane = new byte[w * h];
		// Each row count takes two bytes, so runs start at 2 * h. n >= 0 copies n + 1 literal
		// bytes, -127..-1 repeats the next byte 1 - n times (-3 gives 4), and -128 is skipped.
		for (int p = 2 * h, o = 0; o < plane.length;) {
			int n = data[p++];
			if (n >= 0) {
				System.arraycopy(data, p, plane, o, n + 1);
				p += n + 1;
				o += n + 1;
			}
			else if (n != -128) {
				Arrays.fill(plane, o, o + 1 - n, data[p++]);
				o += 1 - n;
			}
		}
		return plane;
	}

	public Dimension getCanvasSize() {
		return canvasSize;
	}

	public LayerInfo getLayerInfo(int index) {
		return layers[index];
	}

	public BufferedImage getLayerImage(int index) {
		return images[index];
	}
}

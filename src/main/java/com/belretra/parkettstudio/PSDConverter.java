/*
 * Turns a layered PSD file into a single PNG. convert sets PSDReader to read layers only, through
 * a policy that accepts layer 0 and layers named "boden" in any letter case. The first non-null
 * layer image becomes the background, padded to the canvas size if it is smaller. Each later
 * "boden" layer is drawn onto it, and blendLayer then rewrites the alpha of the pixels it covers.
 * The result is written through JAI's "filestore" operation, and main supplies the paths from the
 * command line.
 */
package com.belretra.parkettstudio;

import com.belretra.util.PSDReader;
import com.belretra.util.PSDReader.LayerInfo;
import com.belretra.util.PSDReader.LayerReadPolicy;
import com.belretra.util.Utilities;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

public class PSDConverter
{
	public PSDConverter()
	{
	}

	public final void convert(String src, String dest)
	{
		PSDReader psdReader = new PSDReader();

		psdReader.readLayers = true;
		psdReader.readMask = false;
		psdReader.readThumbnail = false;

		psdReader.layerReadPolicy = new LayerReadPolicy()
		{
			// Returns true only for index 0 or a layer named "boden", compared ignoring case.
			public boolean accept(int layerIndex, LayerInfo layerInfo)
			{
				if (layerIndex == 0 || "boden".equalsIgnoreCase(layerInfo.name))
				{
					return true;
				}
				return false;
			}
		};

		psdReader.read(src);

		BufferedImage background = null;

		for (int i = 0; i < psdReader.layerCount; i++)
		{
			LayerInfo info = psdReader.getLayerInfo(i);

			// getLayerImage can return null, and such layers are skipped entirely.
			BufferedImage layerImage = psdReader.getLayerImage(i);
			
			if (layerImage != null)
			{
				// The first usable image becomes the background even if it is not layer 0, for
				// example when layer 0 has no image.
				if (background == null)
				{
					Dimension size = psdReader.getCanvasSize();
					
					//a layer smaller than the canvas is drawn onto a full-size ARGB image
					if (layerImage.getWidth() >= size.width && layerImage.getHeight() >= size.height)
					{
						background = layerImage;
					}
					else
					{
						background = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
						Graphics2D g2d = background.createGraphics();

						// Fills the whole canvas in the graphics context's current colour before
						// the layer is drawn at its bounds offset, so pixels outside the layer are
						// not left as the zeroed initial ARGB values.
						g2d.fillRect(0, 0, size.width, size.height);

						g2d.drawImage(layerImage, info.getBounds().x, info.getBounds().y, null);
					}
				}
				else
				{
					// After the background is set, only layers named "boden" are used; any other
					// accepted layer with an image is ignored.
					if ("boden".equalsIgnoreCase(info.name))
					{
						Graphics2D g2d = background.createGraphics();
						g2d.drawImage(layerImage, info.getBounds().x, info.getBounds().y, null);

						// Runs after drawImage, so for every non-transparent layer pixel the
						// colour just drawn is replaced by the background colour read back here.
						blendLayer(background, layerImage, info.getBounds());
					}
				}
			}
		}

		try
		{
			// When no layer produced an image, nothing is written and no error is reported.
			if (background != null)
			{
				RenderedOp op = JAI.create("filestore", background, dest, "png");
				
				op.dispose();
			}
		}
		catch (Exception e)
		{
			// Write failures are only printed; convert returns normally either way.
			e.printStackTrace();
		}
	}

	/**
	 * Where the layer is not fully transparent, the background pixel keeps its color
	 * and gets the inverted alpha of the layer pixel.
	 */
	private static void blendLayer(BufferedImage background, BufferedImage layerImage, Rectangle bounds)
	{
		WritableRaster backgroundRaster = background.getRaster();
		WritableRaster layerRaster = layerImage.getRaster();

		// Walks the full layer size, offset by bounds; the rectangle must lie inside the
		// background raster, or getDataElements throws ArrayIndexOutOfBoundsException.
		int w = layerImage.getWidth();
		int h = layerImage.getHeight();
		
		int bgElems[] = new int[backgroundRaster.getNumDataElements()];
		int layElems[] = new int[layerRaster.getNumDataElements()];

		int alpha, pixel;

		for (int y = 0, yb = bounds.y; y < h; y++, yb++)
		{
			for (int x = 0, xb = bounds.x; x < w; x++, xb++)
			{
				layerRaster.getDataElements(x, y, layElems);

				// Reads the top byte as alpha, which assumes one packed int ARGB element per pixel
				// in both rasters.
				alpha = (layElems[0] >> 24) & 0xff;

				if (alpha > 0)
				{
					backgroundRaster.getDataElements(xb, yb, bgElems);

					// Example: a layer alpha of 0x40 (64) gives a background alpha of 0xff - 0x40
					// = 0xbf (191), while the background's low 24 RGB bits are kept.
					pixel = ((0xff - alpha) << 24) | (bgElems[0] & 0xffffff);

					// layElems is reused as the write buffer, so the background raster must use
					// the same packed int element layout.
					layElems[0] = pixel;
					backgroundRaster.setDataElements(xb, yb, layElems);
				}
			}
		}
	}

    public static void main(String[] args)
    {
		String src, dest;

        src = args[0];
		// The destination name is derived from the source path by Utilities.getBaseName with the
		// ".png" suffix; args[0] must be present, or the array access throws.
		dest = Utilities.getBaseName(src, ".png", false);
        
		PSDConverter converter = new PSDConverter();
		converter.convert(src, dest);
    }
}

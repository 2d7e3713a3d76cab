/*
 * Builds a BufferedImage whose pixels live in a direct ByteBuffer. The buffer is wrapped as a
 * DataBuffer, so the same native memory backs the raster. The public factory passes null colors,
 * which selects band offsets 0 to 3, then builds a byte-interleaved raster and a non-premultiplied
 * sRGB color model with alpha.
 */
package esign;

import java.awt.Point;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.WritableRaster;
import java.nio.ByteBuffer;

import net.java.games.jogl.ByteBufferDataBuffer;

public final class DirectImage extends BufferedImage {

    private DirectImage( int unused, ByteBuffer jogl, ColorModel model, WritableRaster raster, boolean isrpre ) {
        super( model, raster, isrpre, null );
    }

    private static DirectImage create( int w, int h, int[] colors ) {
        // With no offsets given, bands 0 to 3 map to bytes 0 to 3 of each pixel, matching the four
        // 8-bit components of the color model below.
        if ( colors == null ) {
            colors = new int[] { 0, 1, 2, 3 };
        }

        // Uses four bytes per pixel, so w=2 and h=3 gives 24 bytes, and the data buffer is given
        // the same size.
        ByteBuffer jogl = ByteBuffer.allocateDirect( w * h * 4 );
        ByteBufferDataBuffer jogdb = new ByteBufferDataBuffer( jogl, w * h * 4 );

        // Scanline stride w*4 and pixel stride 4 pack rows with no padding, so pixel (x, y) starts
        // at byte y*w*4 + x*4.
        WritableRaster r = createInterleavedRaster( jogdb, w, h, w * 4, 4, colors, null );

        ColorSpace cs = ColorSpace.getInstance( ColorSpace.CS_sRGB );
        // Alpha is present and not premultiplied, which agrees with the false passed to the
        // constructor.
        ColorModel cm = new ComponentColorModel( cs, new int[] { 8, 8, 8, 8 }, true, false, Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE );

        return new DirectImage( 1, jogl, cm, r, false );
    }

    public static DirectImage create( int w, int h ) {
        return create( w, h, null );
    }

    private static WritableRaster createInterleavedRaster( DataBuffer dataBuffer, int w, int h, int scanlineStride, int pixelStride, int[] bandOffsets, Point location ) {
        if ( dataBuffer == null ) {
            throw new NullPointerException( "DataBuffer cannot be null" );
        }

        if ( location == null ) {
            location = new Point( 0, 0 );
        }

        // Only byte-typed buffers reach a raster; any other data type throws below.
        final int dacode = dataBuffer.getDataType();

        PixelInterleavedSampleModel csm = new PixelInterleavedSampleModel( dacode, w, h, pixelStride, scanlineStride, bandOffsets );
        switch ( dacode ) {
            case DataBuffer.TYPE_BYTE:
                // The empty anonymous subclass reaches WritableRaster's protected constructor, so
                // the raster reads and writes the given buffer.
                return new WritableRaster( csm, dataBuffer, location ) {};
            default:
                throw new IllegalArgumentException( "Unsupported data type " + dacode );
        }
    }

}

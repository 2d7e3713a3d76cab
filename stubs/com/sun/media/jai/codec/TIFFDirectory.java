// Stands in for JAI codec's com.sun.media.jai.codec.TIFFDirectory (not served by any registry here):
// hands on to the JDK's TIFF reader and javax.imageio.plugins.tiff.TIFFDirectory.
package com.sun.media.jai.codec;

import java.io.IOException;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class TIFFDirectory {
    private final javax.imageio.plugins.tiff.TIFFDirectory dir;

    public TIFFDirectory(SeekableStream stream, int index) throws IOException {
        ImageInputStream in = ImageIO.createImageInputStream(stream.file);
        try {
            ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
            reader.setInput(in);
            dir = javax.imageio.plugins.tiff.TIFFDirectory.createFromMetadata(reader.getImageMetadata(index));
            reader.dispose();
        } finally {
            in.close();
        }
    }

    public TIFFField getField(int tag) {
        javax.imageio.plugins.tiff.TIFFField f = dir.getTIFFField(tag);
        return f == null ? null : new TIFFField(f);
    }
}

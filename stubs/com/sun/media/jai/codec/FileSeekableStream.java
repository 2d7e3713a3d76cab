// Stands in for JAI codec's com.sun.media.jai.codec.FileSeekableStream (not served by any registry here).
package com.sun.media.jai.codec;

import java.io.File;

public class FileSeekableStream extends SeekableStream {
    public FileSeekableStream(File file) {
        super(file);
    }
}

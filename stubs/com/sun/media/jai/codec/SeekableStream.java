// Stands in for JAI codec's com.sun.media.jai.codec.SeekableStream (not served by any registry here).
package com.sun.media.jai.codec;

import java.io.File;

public class SeekableStream {
    final File file;

    SeekableStream(File file) {
        this.file = file;
    }

    public void close() {
    }
}

// Plain stand-in for old JOGL 1.1 (net.java.games.jogl, not served by any registry; JOGL 2 has another API): it calls
// its listeners, keeps the matrices and viewport and fills polygons flat into the image of an OSMesaDrawable.
package net.java.games.jogl;

import java.awt.image.DataBuffer;
import java.nio.ByteBuffer;

/** A byte data buffer over a (direct) ByteBuffer. */
public class ByteBufferDataBuffer extends DataBuffer {
    private final ByteBuffer buffer;

    public ByteBufferDataBuffer(ByteBuffer buffer, int size) {
        super(TYPE_BYTE, size);
        this.buffer = buffer;
    }

    public int getElem(int bank, int i) {
        return buffer.get(i) & 0xff;
    }

    public void setElem(int bank, int i, int value) {
        buffer.put(i, (byte) value);
    }
}

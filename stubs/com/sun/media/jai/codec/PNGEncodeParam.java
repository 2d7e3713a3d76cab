// Stands in for JAI codec's com.sun.media.jai.codec.PNGEncodeParam (not served by any registry here).
package com.sun.media.jai.codec;

public class PNGEncodeParam {
    public static class Palette extends PNGEncodeParam {
        public byte[] alpha;

        public void setPaletteTransparency(byte[] alpha) {
            this.alpha = alpha;
        }
    }
}

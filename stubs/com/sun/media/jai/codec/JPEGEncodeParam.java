// Stands in for JAI codec's com.sun.media.jai.codec.JPEGEncodeParam (not served by any registry here).
package com.sun.media.jai.codec;

public class JPEGEncodeParam {
    public float quality = 0.75f;

    public void setQuality(float quality) {
        this.quality = quality;
    }
}

// Stands in for Jimi's com.sun.jimi.core.JimiReader (Jimi is not served by any registry here).
package com.sun.jimi.core;

import com.sun.jimi.core.raster.JimiRasterImage;

public class JimiReader {
    private final String path;

    JimiReader(String path) {
        this.path = path;
    }

    public JimiRasterImage getRasterImage() throws JimiException {
        return new JimiRasterImage(path);
    }
}

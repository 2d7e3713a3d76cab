// Stands in for Jimi's com.sun.jimi.core.Jimi (Jimi is not served by any registry here): hands on to ImageIO.
package com.sun.jimi.core;

public class Jimi {
    public static JimiReader createJimiReader(String path) throws JimiException {
        return new JimiReader(path);
    }
}

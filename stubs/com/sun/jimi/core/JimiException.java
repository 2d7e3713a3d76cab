// Stands in for Jimi's com.sun.jimi.core.JimiException (Jimi is not served by any registry here).
package com.sun.jimi.core;

public class JimiException extends Exception {
    public JimiException(String message) {
        super(message);
    }
}

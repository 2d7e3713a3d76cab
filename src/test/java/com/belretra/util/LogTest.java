/*
 * Checks how Log.setLevelName turns a case-insensitive level name or a decimal number into enabled
 * bit masks, then sets a level again at the end.
 */
package com.belretra.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LogTest {
    @Test
    void levelNamesEnableTheirMaskAndTheOnesBelow() {
        Log.setLevelName("warn");
        assertTrue(Log.isEnabled(1L) && Log.isEnabled(2L));
        assertFalse(Log.isEnabled(4L) || Log.isEnabled(8L));
        Log.setLevelName("DEBUG");
        assertTrue(Log.isEnabled(8L));
        assertFalse(Log.isEnabled(2048L));
        Log.setLevelName("2048");
        // A numeric name enables just that mask: 2048 is on but 1 is off.
        assertTrue(Log.isEnabled(2048L) && !Log.isEnabled(1L));
        Log.setLevel(7L);
    }
}

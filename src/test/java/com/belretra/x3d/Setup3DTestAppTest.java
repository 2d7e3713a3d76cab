/*
 * Runs the frame-rate program in a separate JVM, started with this JVM's java binary, library path
 * and class path, and checks that it exits with 0 and prints an fps= count.
 */
package com.belretra.x3d;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The frame-rate test program that Setup3D runs (needs a display). */
class Setup3DTestAppTest
{
    @Test
    void turnsItsBoxAndPrintsTheFrameRate() throws Exception
    {
        // --add-exports opens java.desktop's sun.awt package to class-path code in the child.
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "--add-exports", "java.desktop/sun.awt=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path"), "com.belretra.x3d.java3d.Setup3DTestApp")
            .redirectErrorStream(true).start();
        // Error output is merged into standard output and read to the end before waitFor, and the
        // text then serves as the failure message.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor(), out);
        // The (?s) flag lets .* cross newlines, so fps= with digits may appear on any line.
        assertTrue(out.matches("(?s).*fps=\\d+.*"), out);
    }
}

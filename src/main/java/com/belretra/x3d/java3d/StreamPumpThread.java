package com.belretra.x3d.java3d;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Special thread that pumps the output of a started process to console.
 * It can be used to see the communication of the child process.
 * Lines with the fps prefix store their value into the given result array.
 *
 **/
public final class StreamPumpThread extends Thread {

    // FIELDS ------------------------------------------------------------------------------------
    
    // input-stream for pumping to console:
    public InputStream stream;
    /**
     * Prefixes every echoed line, to tell stderr from stdout.
     */
    public String type;
    /**
     * The array is shared with the caller, and only index 1 is written.
     */
    public int[] fpsValues = null;
    public String fpsPrefix = "fps=";

    // CONSTRUCTION ------------------------------------------------------------------------------
    
    /**
     * Constructor.
     */
    public StreamPumpThread(Setup3D owner, InputStream is, String type, int[] fpsValues) {
        super();
        this.stream = is;
        this.type = type;
        this.fpsValues = fpsValues;
    }

    // run-method:
    public final void run() {
        try {
            // Decodes with the platform default charset.
            InputStreamReader isr = new InputStreamReader(stream);
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            while ((line = br.readLine()) != null) {
                // The prefix may appear anywhere in a line, and the rest of the line must be just
                // the number. "frame fps=42" stores 42, and the last matching line wins.
                int index = line.indexOf(this.fpsPrefix);
                if (index != -1) {
                    // A non-integer value throws NumberFormatException, which is not caught here
                    // and ends this pump.
                    this.fpsValues[1] = Integer.parseInt(line.substring(index + this.fpsPrefix.length()));
                }
                System.out.println(this.type + ">" + line);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
}

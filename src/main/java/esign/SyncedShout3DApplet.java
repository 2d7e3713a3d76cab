/*
 * Couples an applet to its SceneHolder panel so the applet's size queries and start-up can wait on
 * other threads. initShout3DPanel must run first, because size uses renderer as its lock and its
 * state holder. setInitialized and waitForInitialized form a handshake on the applet's own
 * monitor: waiters block until the flag is set to true.
 */
package esign;

import java.awt.Dimension;

import shout3d.Shout3DApplet;
import shout3d.Shout3DPanel;

/**
 * SyncedShout3DApplet.
 * Helper class for managing threading/synchronization.
 * Workaround de-synchronization of AWT and Applet-Thread on 3D-Thread.
 */
public final class SyncedShout3DApplet extends Shout3DApplet {
    public boolean initialized = false;
    public SceneHolder renderer;

    public final void initShout3DPanel() {
        renderer = new SceneHolder(this);
        // panel is the inherited field, so getPanel returns this SceneHolder once it is set.
        panel = renderer;
    }


    public final Shout3DPanel getPanel() {
        return panel;
    }


    /** Overwritten to prevent Applet-Thread & AWT-Thread de-synchronization. */
    @Override
    public final Dimension size() {
        if(renderer != null) {
            // Holding the renderer's monitor is required to call wait on it, and it keeps the flag
            // update and cache read consistent.
            synchronized(renderer) {
                if(renderer.cachedSize != null)
                    renderer.sizeRequested = true;
                // Because the try encloses the loop, an interrupt ends the waiting and execution
                // falls through to the cached-size check.
                try {
                    while(renderer.pending)
                        renderer.wait();
                } catch(InterruptedException ie) { }
                if (renderer.cachedSize != null) {
                    return renderer.cachedSize;
                }
            }
        }
        // Reached when no renderer exists yet or it holds no cached size.
        return super.size();
    }


    public final synchronized void setInitialized(boolean init) {
        initialized = init;
        // notify wakes only one thread that is waiting on this applet.
        notify();
    }


    public final synchronized void waitForInitialized() {
        // The try sits inside the loop, so an interrupt is ignored and the thread waits again
        // until the flag is true.
        while(!initialized) {
            try{
                System.out.println("waiting for INITIALIZED ...");
                wait();
            }
            catch(InterruptedException e) { }
        }
    }
}

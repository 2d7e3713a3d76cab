// Plain stand-in for the Shout3D 2.x engine (proprietary, not served by any registry): it keeps the scene
// objects and calls the observers, so that the project's Shout3D backend compiles and runs; it draws nothing.
package shout3d.core;

import java.util.Vector;

public class ResourceListener {
    final Vector observers = new Vector();
    /** a load that ended before anyone observed (the start world, loaded while the browser starts) */
    private String doneUrl;
    private boolean doneGood;

    public synchronized void addResourceObserver(ResourceObserver observer, Object data) {
        observers.add(observer);
        if (doneUrl != null) {
            observer.onLoadDone(doneUrl, doneGood, null);
            doneUrl = null;
        }
    }

    /** Tells the observers that a load ended. */
    public synchronized void loadDone(String url, boolean goodLoad) {
        if (observers.isEmpty()) {
            doneUrl = url;
            doneGood = goodLoad;
        }
        Object[] o = observers.toArray();
        for (int i = 0; i < o.length; i++)
            ((ResourceObserver) o[i]).onLoadDone(url, goodLoad, null);
    }
}

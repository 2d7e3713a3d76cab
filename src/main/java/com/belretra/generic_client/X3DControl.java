/*
 * Connects to an X3D browser, loads its scene and blocks the constructing thread until readiness
 * is signalled, then looks up the root, background and view nodes by name. The initialized flag is
 * guarded by this object's monitor: waitForInitialization waits on it, and markInitialized sets it
 * and notifies.
 */
package com.belretra.generic_client;

import com.belretra.x3d.X3DBrowser;

import esign.ColoredUrlItem;
import esign.GroupNode2;
import esign.ViewNode;

import java.awt.Color;
import java.util.logging.Logger;

public class X3DControl {

  private static Logger log = Logger.getLogger("com.belretra.generic_client.X3DControl");

  public X3DBrowser browser;
  public ColoredUrlItem background;
  public GroupNode2 rootNode;
  public ViewNode viewNode;
  private boolean initialized;

  public X3DControl(X3DBrowser browser, AbstractB3DClient client) {

    if (client == null)
      throw new IllegalArgumentException("AbstractB3DClient must be specified!");

    this.browser = browser;
    // Registered before load so the instance is already known to the browser when loading starts.
    this.browser.addListener(this);
    this.browser.load();
    // blocks until the browser reports its initialization via markInitialized()
    waitForInitialization();

    rootNode = (GroupNode2)(this.browser.findNode("X3DRoot"));
    background = (ColoredUrlItem)(this.browser.findNode("X3DBackground"));
    viewNode = (ViewNode)(this.browser.findNode("X3DView"));

    // The background is activated only when all three nodes were found; otherwise any node that
    // was not found leaves its field null.
    if (rootNode != null && background != null && viewNode != null) background.setActive(true);
    else log.severe("X3DControl: at least one of the nodes 'X3DRoot', 'X3DBackground' or 'X3DView' was not found in startfile! 3D View is not initialized.");

  }

  public final void setBackgroundColor(Color col) {
    // A null colour is ignored.
    if (col != null) {
      background.setColor(col);
      background.setActive(true);
    }
  }

  public final synchronized void waitForInitialization() {
    // Looping rechecks the flag after every wakeup, and an interrupt is swallowed so waiting
    // continues; if markInitialized already ran, this returns at once.
    while (!initialized) {
      try {
        log.info("[" + Thread.currentThread().getName() + "] X3DControl: waiting for browser initialization...");
        wait();
      }
      catch (InterruptedException e) {
      }
    }
  }

  public final void markInitialized() {
    synchronized (this) {
      initialized = true;
      // notify wakes only one waiting thread.
      notify();
    }
  }

}

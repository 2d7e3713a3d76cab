/*
 * Callback receiver for show requests, exit notices and area data, each returning a boolean.
 */
package com.belretra.arcon;

public interface ArconObserver {
  boolean showApplication(boolean show);
  boolean processArConExit();
  boolean processArConArea(ArconData data, boolean export);
}

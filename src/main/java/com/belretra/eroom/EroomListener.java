package com.belretra.eroom;

import esign.ProgressMonitor;

/** When an EroomViewer creates or removes representations, it informs all registered listeners.
  */
public interface EroomListener {
    /** Create a new ProgressMonitor suitable for the current platform and viewer.
      * @param show should the progress be shown.
      */
    ProgressMonitor createProgressBarMonitor(boolean show);
    void cleared();
}

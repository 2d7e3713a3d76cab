package com.belretra.eroom;

/** When an EroomViewer changes its selection,
  * it informs all registered selection listeners.
  */
public interface EroomSelectionListener {
    void selectionChanged();
}

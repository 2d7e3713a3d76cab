/*
 * Keeps a progress dialog, an assortment source and message resources together for one owner
 * window. Each is held in a public field and is also returned by a final getter. Only the progress
 * dialog depends on the owner window.
 */
package com.belretra.assortment.dialog;

import com.belretra.util.ApplicationConfig;
import com.belretra.util.DefaultMessageResources;
import com.belretra.util.MessageResources;

import esign.AssortmentSource;
import esign.MessageLog;
import esign.ProgressDialog;
import esign.ProgressMonitor;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

public class InteractiveWebDAVHandler {
  public InteractiveWebDAVHandler(Window owner) {
    // The owner must be a Frame or a Dialog. Any other Window fails the cast with
    // ClassCastException. A null owner goes down the Dialog branch and is passed through as null.
    dialogWrapper = owner instanceof Frame ? new ProgressDialog((Frame)owner) : new ProgressDialog((Dialog)owner);
    messageResources = new DefaultMessageResources(ApplicationConfig.instance);
  }

  public final ProgressMonitor getDialogWrapper() {
    return dialogWrapper;
  }

  public final AssortmentSource getDavClient() {
    return davClient;
  }

  public final MessageResources getMessageResources() {
    return messageResources;
  }

  public ProgressMonitor dialogWrapper;
  /**
   * This is a fresh MessageLog for every handler, independent of the owner. The field is public,
   * so a caller can replace it, and getDavClient then returns the replacement.
   */
  public AssortmentSource davClient = new MessageLog();
  public MessageResources messageResources;
}

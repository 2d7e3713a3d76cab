/*
 * An action listener that refreshes the contentPanel of the dialog passed at construction each
 * time it fires.
 */
package com.belretra.assortment.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class EditInteriorItemDialogClosure implements ActionListener {
  public final EditInteriorItemDialog dialog;

  public EditInteriorItemDialogClosure(EditInteriorItemDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void actionPerformed(ActionEvent actionEvent) {
    dialog.contentPanel.refresh();
  }
}

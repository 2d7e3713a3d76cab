/*
 * Selects all text in a text field when it gains focus, deferred with invokeLater so it runs after
 * the focus event's own handling; fields with zero width or height are ignored.
 */
package com.belretra.parkettstudio.ui;

import java.awt.EventQueue;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

public final class SelectAllFocusListener
  extends FocusAdapter
{
  public SelectAllFocusListener(Gallery gallery) {}
  
  @Override
  public final void focusGained(FocusEvent e)
  {
    final JTextField field;
    // The event's component must be a JTextField, or the cast throws.
    if (((field = (JTextField)e.getComponent()).getWidth() > 0) && (field.getHeight() > 0)) {
      EventQueue.invokeLater(new Runnable()
      {
        public final JTextField textField = field;
        
        @Override
        public final void run()
        {
          this.textField.selectAll();
        }
      });
    }
  }
}

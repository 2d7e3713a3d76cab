package com.belretra.parkettstudio.ui;

import java.awt.EventQueue;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

public final class GalleryClosure10
  extends FocusAdapter
{
  public GalleryClosure10(Gallery paramGallery) {}
  
  @Override
  public final void focusGained(FocusEvent paramFocusEvent)
  {
    final JTextField localJTextField;
    if (((localJTextField = (JTextField)paramFocusEvent.getComponent()).getWidth() > 0) && (localJTextField.getHeight() > 0)) {
      EventQueue.invokeLater(new Runnable()
      {
        public final JTextField textField = localJTextField;
        
        @Override
        public final void run()
        {
          this.textField.selectAll();
        }
      });
    }
  }
}

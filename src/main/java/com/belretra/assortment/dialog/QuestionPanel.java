/*
 * Modal yes/no question dialog with a Details button that opens an ErrorPanel over the supplied
 * error list. The constructor builds, packs, centres and shows the dialog, and it does not return
 * until the dialog is hidden or disposed. The caller then reads answeredYes. If error details are
 * open when Yes or No is pressed, they are rebuilt after the question closes so they stay visible.
 */
package com.belretra.assortment.dialog;

import com.belretra.assortment.Utilities;
import com.belretra.util.Log;

import esign.AwtUtilities;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class QuestionPanel extends JDialog implements ActionListener {

  /**
   * This stays false unless Yes is pressed, so closing the window any other way reads as No.
   */
  public boolean answeredYes = false;

  public QuestionPanel(Frame parent, Vector errorVector, String questionDialogTitle, String question, String errorDialogTitle) {
    super(parent, questionDialogTitle, true);
    message = question;
    errorTitle = errorDialogTitle;
    errors = errorVector;
    
    buildButtons();
    
    pack();
    AwtUtilities.centerWindow(this, parent);
    // The dialog is modal, so this call blocks until the dialog is hidden or disposed.
    setVisible(true);
  }
  
  private void buildButtons() {
    JPanel fPanel = new JPanel();
    fPanel.setBorder(new EmptyBorder(15, 15, 15, 15));
    fPanel.setLayout(new BorderLayout());
    JLabel messageLabel = new JLabel(message);
    messageLabel.setBorder(new EmptyBorder(0, 0, 15, 0));
    fPanel.add(messageLabel, BorderLayout.NORTH);
    JPanel buttons = new JPanel();
    fPanel.add(buttons, BorderLayout.CENTER);
    
    JButton yesButton = new JButton(Utilities.getString("YES"));
    yesButton.addActionListener(this);
    buttons.add(yesButton);
    JButton noButton = new JButton(Utilities.getString("NO"));
    noButton.addActionListener(this);
    buttons.add(noButton);
    JButton detailButton = new JButton(Utilities.getString("DETAILS"));
    detailButton.addActionListener(this);
    buttons.add(detailButton);
    
    getContentPane().add(fPanel);
  }
  
  public void actionPerformed(ActionEvent evt) {
    // Buttons are told apart by their label text, which is their default action command. These
    // keys must therefore match the ones used in buildButtons.
    if (evt.getActionCommand().equals(Utilities.getString("YES"))) {
      answeredYes = true;
      if (isErrorPanelShowing()) {
        dispose();
        // A new error panel is built after this dialog is disposed, so the details view survives
        // the answer.
        showErrors(errorTitle, true);
      } else {
        dispose();
      }
    } else if (evt.getActionCommand().equals(Utilities.getString("NO"))) { 
      answeredYes = false;
      if (isErrorPanelShowing()) {
        dispose();
        showErrors(errorTitle, true);
      } else {
        dispose();
      }
    } else if (evt.getActionCommand().equals(Utilities.getString("DETAILS"))) {
      showErrorsIn(errorTitle, this);
    }
  }
  
  /**
   * When dispose is true, any existing panel is closed and a new one is opened on this dialog.
   * When it is false, nothing is shown: a blank entry, the title and each error's toString are
   * written to the error log instead.
   */
  public final void showErrors(String title, boolean dispose) {
    if (dispose) {
      if (errorPanel != null) {
        errorPanel.dispose();
      }
      errorPanel = new ErrorPanel(this, errors, title);
    } else {
      Log.error("");
      Log.error(title);
      for (int i=0; i<errors.size(); i++) {
        // A null element makes toString throw NullPointerException.
        Log.error(((Object)errors.elementAt(i)).toString());
      }
    }
  }
  
  public final void showErrorsIn(String title, JDialog parent) {
    // Only one panel is tracked, so the earlier one is disposed before its reference is replaced.
    if (errorPanel != null) {
      errorPanel.dispose();
    }
    errorPanel = new ErrorPanel(parent, errors, title);
  }
  
  public final boolean isErrorPanelShowing() {
    boolean isShowing = false;
    
    // A panel that was created but later hidden or disposed does not count as showing.
    if ((errorPanel != null) && (errorPanel.isVisible())) {
      isShowing = true;
    }
    
    return isShowing;
  }
  
  private String message;
  private String errorTitle;
  private ErrorPanel errorPanel = null;
  private Vector errors = null;
}

/*
 * Asks the user for a name in a modal AWT dialog and keeps it in m_name. The constructor builds
 * and wires the widgets, then shows the dialog, which blocks until OK or Cancel disposes it.
 * Callers then read the result through getName, which gives null after Cancel. OK stays disabled
 * until a key release leaves the field non-empty.
 */
package esign;

import com.belretra.util.ApplicationConfig;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public final class NameDialog extends Dialog implements ActionListener, KeyListener {
	public String m_name = null;
	
	
	private TextField nameField;
	private Button okButton;
	private Button cancelButton;
	
	
	public NameDialog(Frame parent) {
		super(parent, ApplicationConfig.getLocalizedString("ViewDialog.title"), true);
		buildLayout();
		addListeners();
		pack();
		AwtUtilities.centerOnParent(this);
		fillNameField();
		// The dialog is modal, so this call returns only after dispose, and m_name is settled once
		// the constructor finishes.
		show();
	}
	
	private static String getString(String key) {
		return ApplicationConfig.getLocalizedString(key);
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// Enter in the name field also arrives here with the field as source, matching neither
		// branch, so nothing happens.
		if (source == cancelButton) {
			dispose();
		} else if (source == okButton) {
			readName();
			dispose();
		}
	}
	
	private void readName() {
		m_name = nameField.getText();
	}
	
	@Override
	public final void keyPressed(KeyEvent evt) {
	}
	
	@Override
	public final void keyReleased(KeyEvent evt) {
		String temp = "";
		temp = nameField.getText();
		// A field holding only spaces counts as non-empty and enables OK.
		if (temp.equals("")) {
			okButton.setEnabled(false);
		} else {
			okButton.setEnabled(true);
		}
	}
	
	@Override
	public final void keyTyped(KeyEvent evt) {
	}
	
	private void fillNameField() {
		nameField.setText(m_name);
	}
	
	private void addListeners() {
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		nameField.addActionListener(this);
		nameField.addKeyListener(this);
	}
	
	private void buildLayout() {
		Panel contentPanel = new Panel();
		contentPanel.setLayout(new BorderLayout());
		add(contentPanel);
		Label label = new Label(ApplicationConfig.getLocalizedString("ViewDialog.text"));
		// The space-filled text sets the field's column count from its length.
		nameField = new TextField("                      ");
		okButton = new Button(getString("OK"));
		cancelButton = new Button(getString("CANCEL"));
		Panel center = new Panel();
		Panel south = new Panel();
		contentPanel.add(center, "North");
		contentPanel.add(south, "South");
		center.add(label);
		center.add(nameField);
		south.add(okButton);
		south.add(cancelButton);
		okButton.setEnabled(false);
	}
	
	@Override
	public final String getName() {
		return m_name;
	}
}

/*
 * Text field that caps its length at an optional maximum. keyPressed and keyTyped consume keys
 * that would push the text past the cap, and setText truncates longer strings. The field keeps its
 * own listener list, and every key release fires an action event to those listeners.
 */
package esign;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JTextField;

public final class LimitedTextField extends JTextField implements KeyListener {
	/**
	 * A value of -1 means no limit; setMaxLength turns any size of 0 or less into -1.
	 */
	private int maxLength = -1;
	@SuppressWarnings("rawtypes")
	private Vector actionListeners;

	public LimitedTextField(int size) {
		super(size);
		addKeyListener(this);
	}

	@SuppressWarnings("unchecked")
	public final void addActionListener(ActionListener listener) {
		// The list is created on the first add, so firing and removing must handle a null list.
		if (actionListeners == null)
			actionListeners = new Vector();
		actionListeners.addElement(listener);
	}

	public final void removeActionListener(ActionListener listener) {
		if (actionListeners == null)
			return;
		else
			actionListeners.remove(listener);
	}

	private void fireActionEvent(ActionEvent actionevent) {
		if (actionListeners != null)
			for (int i = 0; i < actionListeners.size(); i++) {
				ActionListener actionlistener = (ActionListener) actionListeners
						.elementAt(i);
				actionlistener.actionPerformed(actionevent);
			}

	}

	public final void setText(String t) {
		String text;
		// t must not be null, since truncate reads its length; super.setText runs only when the
		// truncated text differs from the current text.
		if (!(text = truncate(t)).equals(getText()))
			super.setText(text);
	}

	public final void setMaxLength(int size) {
		if (size > 0)
			maxLength = size;
		else
			maxLength = -1;
	}

	public final void keyPressed(KeyEvent keyevent) {
		keyevent.getKeyChar();
		int code = keyevent.getKeyCode();
		String text = getText();
		// These are the AWT key codes for Delete, Backspace, Tab, Left and Right, which never
		// lengthen the text and so are not checked.
		if (code == 127 || code == 8 || code == 9 || code == 37
				|| code == 39)
			return;
		// Tests the length after one more character: with a cap of 5 and 5 characters, 6 exceeds
		// the cap and the key is consumed.
		int length = text.length() + 1;
		if (!withinMaxLength(length))
			keyevent.consume();
	}

	private String truncate(String text) {
		if (!withinMaxLength(text.length()))
			return text.substring(0, maxLength);
		else
			return text;
	}

	private boolean withinMaxLength(int i) {
		if (maxLength < 0)
			return true;
		return maxLength >= i ? true : false;
	}

	public final void keyReleased(KeyEvent keyevent) {
		// 1001 is ActionEvent.ACTION_PERFORMED; the event fires after every key release, whether
		// or not the text changed.
		fireActionEvent(new ActionEvent(this, 1001, "New Value"));
	}

	public final void keyTyped(KeyEvent keyevent) {
		int i = getText().length() + 1;
		if (!withinMaxLength(i))
			keyevent.consume();
	}
}

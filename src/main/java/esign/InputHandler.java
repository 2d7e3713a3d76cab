package esign;

import java.awt.Component;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;

/**
 * Receives the AWT mouse, key and focus events of a canvas and hands them to the figures
 * under its root figure.
 */
public abstract class InputHandler extends MouseAdapter implements KeyListener, FocusListener {

	/** Forgets a figure that left the figure tree. */
	public abstract void detach(Figure detached);

	public abstract void setComponent(Component control);

	public abstract void setRoot(Figure value);

	public abstract void updateCursor();

	public void keyTyped(KeyEvent ke) {
	}
}

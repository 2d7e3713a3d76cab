/*
 * Bridges AWT 1.1 mouse listener callbacks to the legacy AWT 1.0 handleEvent path. The constructor
 * registers one instance as both mouse and motion listener on a component. Each callback builds a
 * java.awt.Event carrying the original timestamp, coordinates and a matching MOUSE_* id, with zero
 * key and modifiers, and passes it to the source component. When forwardToParent is set, the same
 * event also goes to that component's parent.
 */
package esign;

import com.belretra.util.Log;

import java.awt.Component;
import java.awt.Event;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/**
 * Converts the AWT 1.1 mouse events of a component into AWT 1.0 events and
 * hands them to the component's handleEvent method.
 */
public final class AwtEventForwarder extends MouseAdapter implements MouseMotionListener
{
	/**
	 * When true, every converted event is also sent to the source's parent, which must then be
	 * non-null.
	 */
	private boolean forwardToParent = false;

	public AwtEventForwarder(Component c) {
		c.addMouseListener(this);
		c.addMouseMotionListener(this);
	}

	@Override
	public final void mousePressed(MouseEvent evt) {
		// The cast holds because the constructor registers this listener on a Component, making it
		// the event source.
		Component c = (Component) evt.getSource();

		Log.log(8L, "Received AWT 1.1 Event! Converting and resending as 1.0 Event");

		Event legacyEvent =
				new Event(c,
						evt.getWhen(),
						Event.MOUSE_DOWN,
						evt.getX(),
						evt.getY(),
						0,
						0,
						null);

		// Press, enter and exit set clickCount to 1; release, move and drag keep the field's
		// default of 0.
		legacyEvent.clickCount = 1;
		c.handleEvent(legacyEvent);
		if (forwardToParent) {
			// The parent receives the same Event object, so any field the component's handleEvent
			// changed is visible here.
			c.getParent().handleEvent(legacyEvent);
		}
	}

	@Override
	public final void mouseEntered(MouseEvent evt) {
		Component c = (Component) evt.getSource();

		Event legacyEvent =
				new Event(c,
						evt.getWhen(),
						Event.MOUSE_ENTER,
						evt.getX(),
						evt.getY(),
						0,
						0,
						null);

		legacyEvent.clickCount = 1;
		c.handleEvent(legacyEvent);
		if (forwardToParent) {
			c.getParent().handleEvent(legacyEvent);
		}
	}

	@Override
	public final void mouseExited(MouseEvent evt) {
		Component c = (Component) evt.getSource();

		Event legacyEvent =
				new Event(c,
						evt.getWhen(),
						Event.MOUSE_EXIT,
						evt.getX(),
						evt.getY(),
						0,
						0,
						null);

		legacyEvent.clickCount = 1;
		c.handleEvent(legacyEvent);
		if (forwardToParent) {
			c.getParent().handleEvent(legacyEvent);
		}
	}

	@Override
	public final void mouseReleased(MouseEvent evt) {
		Component c = (Component) evt.getSource();

		Event legacyEvent =
				new Event(c,
						evt.getWhen(),
						Event.MOUSE_UP,
						evt.getX(),
						evt.getY(),
						0,
						0,
						null);

		// No clickCount is set, so release events report 0 clicks.
		c.handleEvent(legacyEvent);
		if (forwardToParent) {
			c.getParent().handleEvent(legacyEvent);
		}
	}

	@Override
	public final void mouseMoved(MouseEvent evt) {
		Component c = (Component) evt.getSource();
		Event legacyEvent =
				new Event(c,
						evt.getWhen(),
						Event.MOUSE_MOVE,
						evt.getX(),
						evt.getY(),
						0,
						0,
						null);

		c.handleEvent(legacyEvent);
		if (forwardToParent) {
			c.getParent().handleEvent(legacyEvent);
		}
	}

	@Override
	public final void mouseDragged(MouseEvent evt) {
		Component c = (Component) evt.getSource();
		Event legacyEvent =
				new Event(c,
						evt.getWhen(),
						Event.MOUSE_DRAG,
						evt.getX(),
						evt.getY(),
						0,
						0,
						null);

		// Each drag step arrives as a separate MOUSE_DRAG event with the current pointer position.
		c.handleEvent(legacyEvent);
		if (forwardToParent) {
			c.getParent().handleEvent(legacyEvent);
		}
	}
}

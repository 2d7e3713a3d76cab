/*
 * Turns a key event into a consumable event for a figure, keeping only its extended modifiers.
 */
package esign;

import java.awt.event.KeyEvent;

public final class KeyRequest extends ConsumableEvent {
  public KeyRequest(MouseTool tool, Figure owner, KeyEvent e) {
  	super(owner, e.getModifiersEx());
  	
    char keyChar = e.getKeyChar();
    int keyCode = e.getKeyCode();
  }
}

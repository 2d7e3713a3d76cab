/*
 * Routes AWT focus, key and mouse events to figures in a tree rooted at root. Each mouse handler
 * first runs updateTarget, which hit-tests root unless capturing, sends mouseExited and hoverEnter
 * when the figure under the pointer changes, and rebuilds lastEvent for activeTarget; the handler
 * then forwards lastEvent. A consumed drag captures its figure until release or click. Key events
 * go to focusTarget, whose last non-null value is kept in a FocusState. setRoot must run before
 * any mouse event, since root is dereferenced unchecked.
 */
package esign;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class MouseTool extends InputHandler {
  public boolean capturing;
  private Figure root;
  public Figure activeTarget;
  private Figure hoverTarget;
  public Figure focusTarget;
  public Figure lastHit;
  public MouseInput lastEvent;
  private Cursor cursor;
  public Component component;
  private FocusState selection;

  public MouseTool() {
    selection = new FocusState();
  }

  @Override
  public void focusGained(FocusEvent fe) {
    // Prefer the focus remembered in the selection; only when none is stored does FocusState
    // choose a default from root and the current focusTarget.
    Figure newTarget = this.getSelection().focus;
    if (newTarget == null) newTarget = this.getSelection().defaultFocus(this.root, this.focusTarget);
    this.setFocusTarget(newTarget);
  }
  @Override
  public void focusLost(FocusEvent fe) {
    // The selection keeps its last focus because setFocusTarget only stores non-null figures, so a
    // later focusGained can restore it.
    this.setFocusTarget(null);
  }
  @Override
  public void keyPressed(KeyEvent ke) {
    if (this.focusTarget != null) {
      KeyRequest k = new KeyRequest(this, this.focusTarget, ke);
      this.focusTarget.keyPressed(k);
    }
  }
  @Override
  public void keyReleased(KeyEvent ke) {
    if (this.focusTarget != null) {
      KeyRequest k = new KeyRequest(this, this.focusTarget, ke);
      this.focusTarget.keyReleased(k);
    }
  }
  @Override
  public void mousePressed(MouseEvent me) {
    // updateTarget runs first so the press reaches the figure under the pointer, or the captured
    // one, with fresh coordinates.
    this.updateTarget(me);
    if (this.activeTarget != null) {
      this.activeTarget.mousePressed(this.lastEvent);
    }
  }
  @Override
  public void mouseMoved(MouseEvent me) {
    this.updateTarget(me);
  }
  @Override
  public void mouseReleased(MouseEvent me) {
    // Clearing lastHit makes the next updateHover rerun findHitTarget.
    this.lastHit = null;
    if (this.activeTarget != null) {
      // Built directly instead of through updateTarget so the release reaches the pressed or
      // captured figure even if the pointer is now over another one, without exit or enter calls.
      this.lastEvent = new MouseInput(me.getX(), me.getY(), this, this.activeTarget, me.getButton(), me.getModifiersEx());
      this.activeTarget.mouseReleased(this.lastEvent);
      this.releaseCapture();
      // With activeTarget null, the next hit-test sees any figure as new and sends it hoverEnter.
      this.activeTarget = null;
    }
  }
  @Override
  public void mouseDragged(MouseEvent me) {
    this.updateTarget(me);
    if (this.activeTarget != null) {
      this.activeTarget.mouseDragged(this.lastEvent);
      // Capture only when the figure consumed the drag; later events then skip hit-testing and
      // stay with this figure.
      if (this.lastEvent.consumed) this.capture(this.activeTarget);
    }
  }
  @Override
  public void mouseEntered(MouseEvent me) {
    this.updateTarget(me);
    if (this.activeTarget != null) {
      this.activeTarget.mouseEntered(this.lastEvent);
    }
  }
  @Override
  public void mouseExited(MouseEvent me) {
    this.updateTarget(me);
    if (this.activeTarget != null)
      this.activeTarget.mouseExited(this.lastEvent);
  }
  @Override
  public void mouseClicked(MouseEvent me) {
    this.updateTarget(me);
    if (this.activeTarget != null)
      this.activeTarget.mouseClicked(this.lastEvent);
    this.releaseCapture();
    // A second update after releasing capture re-targets the figure now under the pointer.
    this.updateTarget(me);
  }

  public final FocusState getSelection() {
    if (this.selection == null) this.selection = new FocusState();
    return this.selection;
  }

  private void updateTarget(MouseEvent me) {
    this.updateHover(me);
    int modifiers = me.getModifiersEx();
    // While capturing, no hit-test runs and lastEvent is readdressed to the captured figure; with
    // no activeTarget, lastEvent stays as it was.
    if (this.capturing) {
      if (this.activeTarget != null) {
        this.lastEvent = new MouseInput(me.getX(), me.getY(), this, this.activeTarget, me.getButton(), modifiers);
      }
    }
    else {
      Figure hit = this.root.findTarget(me.getX(), me.getY());
      // Moving from figure A to B sends A mouseExited with an event addressed to A, then B
      // hoverEnter; moving onto empty space only sends A mouseExited.
      if (hit != this.activeTarget) {
        if (this.activeTarget != null) {
          this.lastEvent = new MouseInput(me.getX(), me.getY(), this, this.activeTarget, me.getButton(), modifiers);
          this.activeTarget.mouseExited(this.lastEvent);
        }
        this.activeTarget = hit;
        if (this.activeTarget != null) {
          this.lastEvent = new MouseInput(me.getX(), me.getY(), this, this.activeTarget, me.getButton(), modifiers);
          this.activeTarget.hoverEnter(this.lastEvent);
        }
      }
      else if (this.activeTarget != null) {
        this.lastEvent = new MouseInput(me.getX(), me.getY(), this, this.activeTarget, me.getButton(), modifiers);
      }
    }
  }

  public final void releaseCapture() {
    this.capturing = false;
  }

  @Override
  public final void detach(Figure detached) {
    if (this.focusTarget == detached) this.setFocusTarget(null);
    if (this.activeTarget == detached) this.activeTarget = null;
    if (this.hoverTarget == detached) this.hoverTarget = null;
    if (this.lastHit == detached) this.lastHit = null;
    // The remembered focus is dropped on every detach, even when another figure was detached.
    this.getSelection().focus = null;
  }

  public void capture(Figure target) {
    this.capturing = true;
    this.activeTarget = target;
  }

  @Override
  public final void setComponent(Component control) {
    if (control == this.component) return;
    // Set-once rule: repeating the same component is a no-op, a different one throws.
    if (this.component != null) throw new RuntimeException("Can not set control again once it has been set");
    this.component = control;
  }

  public void setCursor(Cursor newCursor) {
    if (newCursor == null && this.cursor == null) return;
    // When newCursor is null but cursor is not, the identity test fails first, so equals is never
    // called on null.
    if (newCursor == this.cursor && newCursor.equals(this.cursor)) return;
    this.cursor = newCursor;
    if (this.component != null) {
      this.component.setCursor(newCursor);
    }
  }
  public final void setHoverTarget(Figure fig) {
    if (this.hoverTarget == fig) return;
    this.hoverTarget = fig;
    this.updateCursor();
  }
  public final void setFocusTarget(Figure figure) {
    if (figure == this.focusTarget) return;
    // Built before focusTarget changes so both figures receive the same old and new pair.
    LinePair p = new LinePair(this.focusTarget, figure);
    Figure oldTarget = this.focusTarget;
    this.focusTarget = figure;
    // The old figure is told after focusTarget already points to the new one.
    if (oldTarget != null) {
      oldTarget.focusLost(p);
    }
    if (figure != null) this.getSelection().focus = figure;
    if (this.focusTarget != null) {
      this.focusTarget.focusGained(p);
    }
  }

  @Override
  public final void setRoot(Figure value) {
    this.root = value;
  }
  @Override
  public final void updateCursor() {
    Cursor appCursor = null;
    if (this.hoverTarget != null) {
      appCursor = this.hoverTarget.getCursor();
    }
    this.setCursor(appCursor);
  }

  public final void updateHover(MouseEvent me) {
    // Hover is frozen while a figure holds capture.
    if (this.capturing) return;
    Figure newHit = this.root.findTarget(me.getX(), me.getY());
    this.setHoverTarget(newHit);
    // Hover figures are cast to NestedFigure; findHitTarget reruns only when hover moved away from
    // the last hit figure.
    if ((NestedFigure)this.hoverTarget != this.lastHit) this.findHitTarget(me);
  }

  public final void findHitTarget(MouseEvent me) {
    if (this.hoverTarget != null) {
      boolean ok = false;
      NestedFigure root = (NestedFigure)this.hoverTarget;
      // walk up to the first ancestor that reacts to input
      while (!ok && root.parent != null) {
        if (root.interactive != null) ok = true;
        else root = (NestedFigure)root.parent;
      }
      this.lastHit = root;
    }
    else this.lastHit = null;
  }
}

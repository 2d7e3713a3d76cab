/*
 * A pointer tool that steps through numeric states through transitionState on press, drag start
 * and release, and keeps a lazily created CommandEvent. At drag end in commit state it sets the
 * command type, unlinks the event from each cached layer, sets flag 16 and installs the default
 * command. Cancel, qualifying release, deactivate and refresh add the event back as a child of
 * each layer, but only while flag 16 is set. Arrow keys move the pointer by stepCount.
 */
package esign;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.util.List;

public abstract class MoveTool extends AbstractTool implements Refreshable2 {

  /**
   * Created on the first getState call and dropped by deactivate, so the next use builds a new
   * one.
   */
  private CommandEvent state;

  public final CommandEvent getState() {
    if (this.state == null) {
      this.state = createState();
    }
    return this.state;
  }

  /**
   * Set by attachToTargets and cleared by detachFromTargets, where it keeps repeated calls from
   * adding the event again.
   */
  public final boolean isLocked() {
    return this.hasFlag(16);
  }

  public CommandEvent createState() {
    return new CommandEvent();
  }

  public void setCommandType() {
    this.getState().type = this.getCommandName();
  }

  @Override
  public final Cursor getCurrentCursor() {
    if (this.hasState(19)) {
      return this.getDefaultCursor();
    }
    else {
      return super.getCurrentCursor();
    }
  }

  @Override
  public final boolean onAction(int button) {
    // Any button other than 1 sets state 8, re-adds the event to the layers and installs
    // NoOpCommand.
    if (button != 1) {
      this.setState(8);
      this.onCancelled();
    }
    else {
      this.transitionState(1, 2);
    }
    return true;
  }

  @Override
  public boolean onActionRelease(int button) {
    // Only a release while the state is 4, which onDragStart reaches from 2, re-adds the event and
    // runs the current command.
    if (this.transitionState(4, 1073741824)) {
      this.detachFromTargets();
      this.clearSelectionState();
    }
    return true;
  }

  @Override
  public boolean onDragEnd() {
    if (this.isCommitState()) {
      this.setCommandType();
      this.attachToTargets();
      this.setCommand(this.getDefaultCommand());
    }
    return true;
  }

  @Override
  public final boolean onDragStart() {
    return this.transitionState(2, 4);
  }

  @Override
  public final boolean onCancelled() {
    this.detachFromTargets();
    this.setCommand(NoOpCommand.INSTANCE);
    return true;
  }

  @Override
  public final boolean handleKeyPress(KeyEvent keyEvent) {
    if (this.isArrowKey(keyEvent)) {
      this.updateHoldTime();
      // On the first arrow press from state 1, the pointer position is saved before it moves.
      if (this.transitionState(1, 32)) {
        this.setLastPosition(this.getPointerPosition());
      }
      switch (keyEvent.getKeyCode()) {
        case KeyEvent.VK_UP: {
          // UP subtracts stepCount from y, and DOWN adds it.
          this.moveMouseTo(this.getPointerPosition().offset(0, - this.stepCount));
          break;
        }
        case KeyEvent.VK_DOWN: {
          this.moveMouseTo(this.getPointerPosition().offset(0, this.stepCount));
          break;
        }
        case KeyEvent.VK_LEFT: {
          int deltaX = - this.stepCount;
          // Right-to-left flips horizontal moves, so with stepCount 5 LEFT moves by +5.
          if (this.isRightToLeft()) {
            deltaX = -deltaX;
          }
          this.moveMouseTo(this.getPointerPosition().offset(deltaX, 0));
          break;
        }
        case KeyEvent.VK_RIGHT: {
          int deltaX = this.stepCount;
          if (this.isRightToLeft()) {
            deltaX = -deltaX;
          }
          this.moveMouseTo(this.getPointerPosition().offset(deltaX, 0));
          break;
        }
      }
      return true;
    } else {
      return false;
    }
  }

  @Override
  public final boolean handleKeyRelease(KeyEvent keyEvent) {
    if (this.isArrowKey(keyEvent)) {
      this.resetHoldTime();
      return true;
    } else {
      return false;
    }

  }

  @Override
  public void deactivate() {
    // Detaching before the field is cleared makes the layers receive the existing event; after
    // clearing, getState would build a new one.
    this.detachFromTargets();
    this.state = null;
    super.deactivate();
  }

  @Override
  public void refresh() {
    this.detachFromTargets();
    this.clearSelectionState();
    this.setState(1073741824);
  }

  public final void detachFromTargets() {
    if (!isLocked()) {
      return;
    }
    setFlag(16, false);
    // Every element of the cached layer list must be an EditPart.
    List targetList = this.getCachedLayers();

    for (int i = 0; i < targetList.size(); i++) {
      EditPart target = (EditPart) targetList.get(i);
      target.addChild(getState());
    }
  }

  public final void clearSelectionState() {
    this.executeCurrentCommand();
  }

  public final void attachToTargets() {
    List targetList = getCachedLayers();
    for (int i = 0; i < targetList.size(); i++) {
      EditPart target = (EditPart) targetList.get(i);
      target.unlinkChild(getState());
    }
    setFlag(16, true);
  }
}

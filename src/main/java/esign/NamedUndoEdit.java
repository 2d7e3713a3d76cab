/*
 * Undo edit whose presentation name, used for the undo and redo labels, is the string given to the
 * constructor.
 */
package esign;

import javax.swing.undo.AbstractUndoableEdit;

public class NamedUndoEdit extends AbstractUndoableEdit {
  public String presentationName;

  public NamedUndoEdit(String name) {
    this.presentationName = name;
  }
  @Override
  public String getPresentationName() {
    return this.presentationName;
  }
}

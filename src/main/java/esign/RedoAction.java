/*
 * Redo action bound to the command stack obtained from the base class. Its text and tooltip name
 * the command that would be redone next, and its enablement follows whether the stack can redo.
 */
package esign;

import java.text.MessageFormat;

/**
 * Action to perform a redo on the active viewer's command-stack.
 */
public final class RedoAction extends Command2Base
{

 public RedoAction( ViewBase model )
 {
  super( model );
 }

 @Override
 public final void init()
 {
  super.init();
  // The templates are filled with an empty label and trimmed, giving a generic caption until
  // refresh supplies the next command's label.
  setToolTipText( MessageFormat.format( ComponentRegistry.REDO_TOOLTIP, "" ).trim() );
  setText( MessageFormat.format( ComponentRegistry.REDO_TEXT, "" ).trim() );
  id = EditCommandType.REDO.id;
 }

 @Override
 public final void run()
 {
  getCommandStack().redo();
 }

 @Override
 public final void refresh()
 {
  Command2 command = getCommandStack().peekRedo();
  setToolTipText( MessageFormat.format( ComponentRegistry.REDO_TOOLTIP, getLabel( command ) ).trim() );
  setText( MessageFormat.format( ComponentRegistry.REDO_TEXT, getLabel( command ) ).trim() );
  super.refresh();
 }

 @Override
 public final boolean canRedo2()
 {
  return getCommandStack().canRedo();
 }

}

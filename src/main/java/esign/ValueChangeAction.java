package esign;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that sets the texture name of a pattern region and notifies the editor on a change.
 */
public final class ValueChangeAction extends AbstractAction
{

 /**
  * The <tt>ParameterEditor</tt> that is the parent of this action
  */
 public final ParameterEditor owner;

 public PatternRegion item;

 public String name;

 public ValueChangeAction( final ParameterEditor owner, final PatternRegion area, final String name )
 {
  super( name );

  this.owner = owner;
  this.item = area;
  this.name = name;
 }

 @Override
 public final void actionPerformed( final ActionEvent e )
 {
  if( !item.textureName.equals( name ) )
  {
   item.textureName = name;
   owner.notifyChanged();
  }
 }

}

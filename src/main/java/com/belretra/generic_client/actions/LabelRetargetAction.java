/*
 * A retarget action that mirrors its current target's name, tooltip and small icon, and falls back
 * to its own values when there is no target. The fallback values are captured at construction,
 * after the superclass has set them. `setTarget` copies the target's current values, and
 * `onPropertyChange` keeps them in step with later changes on the target. A null or empty target
 * name falls back to the default name.
 */
package com.belretra.generic_client.actions;

import java.beans.PropertyChangeEvent;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * A specialized retarget action, which adjusts the action's visual appearance (such as label and icon)
 * with the ones of the target.
 */
public class LabelRetargetAction extends RetargetAction 
{
    private String defaultName;
    private String defaultDescription;
    private Icon defaultIcon;
    

    public LabelRetargetAction( final String key ) 
    {
        this( key, null );
    }
    
    public LabelRetargetAction( final String key, final String defaultName ) 
    {
        super( key, defaultName );
        this.defaultName = getName();
        // The default tooltip is taken from the name, not from any SHORT_DESCRIPTION value set
        // earlier.
        this.defaultDescription = getName();
        this.defaultIcon = (Icon)getValue( SMALL_ICON );
    }
    /**
     * Callback for bound property changes originated at the target.
     */
    @Override
    public final void onPropertyChange( final PropertyChangeEvent evt ) 
    {
      super.onPropertyChange( evt );
      final String pName = evt.getPropertyName();
      // A name change is copied as given, even when empty; only `setTarget` applies the
      // default-name fallback.
      if( pName.equals( NAME ) ) 
      {
          putValue( NAME, (String)evt.getNewValue() );
          return;
      }
      if( pName.equals( SHORT_DESCRIPTION ) ) 
      {
          putValue( SHORT_DESCRIPTION, (String)evt.getNewValue() );
          return;
      }
      if( pName.equals( SMALL_ICON ) ) 
      {
          updateIcon( target );
      }
    }
    

    @Override
    public final void setTarget( final Action tt ) 
    {
        super.setTarget( tt );
        if ( tt == null ) 
        {
            putValue( NAME, defaultName );
            putValue( SHORT_DESCRIPTION, defaultDescription );
        }
        else 
        {
            String name = (String)tt.getValue( NAME );
            if ( name == null || name.length() == 0 ) 
            {
                name = defaultName;
            }
            putValue( NAME, name );
            // The target's tooltip is copied as is, so a target without one clears the tooltip.
            putValue( SHORT_DESCRIPTION, tt.getValue( SHORT_DESCRIPTION ) );
        }
        updateIcon( tt );
    }
  
    private void updateIcon( final Action tt ) 
    {
        // falls back to the default icon if the target has none
        if ( tt == null )
        {
            putValue( Action.SMALL_ICON, defaultIcon );
        }
        else 
        {
            final Icon i = (Icon)tt.getValue( Action.SMALL_ICON );
            if ( i == null ) 
            {
                putValue( Action.SMALL_ICON, defaultIcon );
            }
            else 
            {
                putValue( Action.SMALL_ICON, i );
            }
        }
    }
  
}

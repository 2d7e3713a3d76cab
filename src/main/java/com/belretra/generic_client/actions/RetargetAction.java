package com.belretra.generic_client.actions;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

/**
 * A base action used to replace a target action. Retarget Actions allow a clean
 * decoupling of action triggers from the target(s). For instance, a menu button
 * which does <it>cut</it> could actually redirect to some external cut target
 * which will change depending on the current focus. Replace targets always need
 * to be set from outside. We distinguish between the passing of the action and
 * the handling of the 'enabled' state from an external action by forwarding the
 * state change, plus some additional property changes depending on the
 * application needs.
 * 
 */
public class RetargetAction extends BaseAction
{
    public Action target;
    
    public RetargetAction( final String key ) 
    {
        this( key, null );
    }
    
    public RetargetAction( final String key, final String defaultName )
    {
        super( key );
        if( defaultName != null ) 
        {
            putValue( Action.NAME, defaultName );
        }
        setEnabled( false );    
    }

    /**
     * Callback for bound property changes originated at the target. Subclasses
     * might extend this to handle other properties.
     */
    public void onPropertyChange( final PropertyChangeEvent evt ) 
    {
        String pName = evt.getPropertyName();
        if( pName.equals( "enabled" ) ) 
        {
            Boolean val = (Boolean)evt.getNewValue();
            setEnabled( val.booleanValue() );
            return;
        }
    }

    @Override
    public void execute()
    {
        if ( target != null ) {
            target.actionPerformed( null );
        }
    }

    @Override
    public void actionPerformed( ActionEvent ae )
    {
        if ( target != null ) {
            target.actionPerformed( ae );
        }
    }

    public void setTarget( final Action tt ) 
    {
        if( tt == target ) 
        {
            return;
        }
        // first, do a clean-up
        if( target != null ) 
        {
            target.removePropertyChangeListener( propertyChangeListener );
            target = null;
        }
        // now bind the new target.
        target = tt;
        if( target == null ) 
        {
            // disable here because none of the target props is available
            setEnabled( false );
            return;
        }
        // now set the status depending on the new target
        setEnabled( target.isEnabled() );
        // and bind the change listener to the new target.
        target.addPropertyChangeListener( propertyChangeListener );
    }
    
    public final void bindTarget( final Action tt ) 
    {
        setTarget( tt );
    }

    private PropertyChangeListener propertyChangeListener =
        new PropertyChangeListener() 
        {

            @Override
            public final void propertyChange( final PropertyChangeEvent evt ) 
            {
                onPropertyChange( evt );
            }
        };
}

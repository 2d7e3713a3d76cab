package com.belretra.generic_client.actions;

import javax.swing.Action;

/**
 * A base Action class with support for executing some delegate action instead of the standard
 * behavior if a delegate is set via {@link #setDelegate(Action)}.
 */
public abstract class DelegatableBaseAction extends BaseAction 
{
    /**
     * The potential delegate.
     */
    public Action delegate;
    
    /**
     * If set, the action shows the delegate's name while a delegate is set.
     */
    public boolean keepLabel;

    /**
     * The own name, saved while the delegate's name is shown.
     */
    public String savedName;
    
    public DelegatableBaseAction() 
    {
    }

    public DelegatableBaseAction( final String actionKey )
    {
        super( actionKey );
    }
    
    /**
     * Sets the specified delegate. If no delegate should be used, 
     * pass 'null'. The delegate will be used as long as it
     * is set.
     * @param delegate the delegate to set.
     */
    public final void setDelegate( final Action delegate ) 
    {
        // Reassigning the same delegate, including null over null, returns early so savedName is
        // not overwritten.
        if( this.delegate == delegate ) 
        {
            return;
        }
        final Action previous = this.delegate;
        this.delegate = delegate;
        if( keepLabel ) 
        {
            if( delegate == null ) 
            {
                putValue( Action.NAME, savedName );
            }
            else 
            {
                // Saves the own name only when moving from no delegate; on a delegate-to-delegate
                // switch the shown name already belongs to the old delegate.
                if( previous == null ) 
                {
                    savedName = (String)getValue( Action.NAME );
                }
                putValue( Action.NAME, delegate.getValue( Action.NAME ) );
            }
        }
    }

    /**
     * Runs the current delegate action if any.
     * @return true, if a delegate was set AND was executed. 
     */
    public final boolean runDelegate() 
    {
        // Reads the field once so a setDelegate call between the check and the call cannot produce
        // a null dereference.
        final Action theDelegate = delegate;
        if( theDelegate != null ) 
        {
            // The delegate receives a null event and must tolerate it.
            theDelegate.actionPerformed( null );
            return true;
        }
        return false;
    }
}

/*
 * Toggle action whose state lives in Swing's SELECTED_KEY and starts as selected. It is shown as a
 * check box menu item, which flips SELECTED_KEY itself when clicked, so `actionPerformed` has
 * nothing to do. Subclasses that react to toggling must override it.
 */
package com.belretra.generic_client.actions;

import com.belretra.generic_client.B3DClient;

import esign.SingletonAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

/**
 * A base Action class.
 */
public class BaseBooleanStateAction extends SingletonAction 
{
  public static String ACTION_KEY = "actionKey";

  public BaseBooleanStateAction( final String actionKey ) 
  {
    putValue( ACTION_KEY, actionKey );
    putValue( Action.NAME, B3DClient.getString( actionKey + ".text" ) );
    B3DClient.configureActionValues( this, actionKey );
    putValue( Action.SELECTED_KEY, Boolean.TRUE );
  }

  public final JMenuItem createMenuItem()
  {
    return new JCheckBoxMenuItem( this );
  }

  public final boolean isSelected()
  {
    // A missing or non-Boolean value counts as unselected.
    return Boolean.TRUE.equals( getValue( Action.SELECTED_KEY ) );
  }

  public final void setSelected( final boolean value )
  {
    putValue( Action.SELECTED_KEY, value ? Boolean.TRUE : Boolean.FALSE );
  }

  @Override
  public void actionPerformed( final ActionEvent e )
  {
  }
}

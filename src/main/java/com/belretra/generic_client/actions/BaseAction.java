/*
 * Base class for the client's menu actions, built on singleton actions. The key constructor stores
 * the action key, takes the display name from "<key>.text" and lets the client set the remaining
 * values. `actionPerformed` runs `execute` only while the action is enabled and beeps otherwise.
 * The presentable flag decides whether `createMenuItem` returns an item at all.
 */
package com.belretra.generic_client.actions;

import com.belretra.generic_client.B3DClient;

import esign.SingletonAction;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JMenuItem;

public abstract class BaseAction extends SingletonAction
{
    /**
     * Property name under which the resource key is stored in the action's values.
     */
    public static String ACTION_KEY = "actionKey";

    public static String PRESENTABLE_KEY = "presentable";

    public BaseAction()
    {
    }

    public BaseAction(String actionKey)
    {
        putValue(ACTION_KEY, actionKey);
        // For key "OpenAction" the name is read from the resource "OpenAction.text".
        putValue(Action.NAME, B3DClient.getString(actionKey + ".text"));
        B3DClient.configureActionValues(this, actionKey);
    }

    /**
     * Returns the one instance of an action class.
     */
    public static Action create(Class actionClass)
    {
        return getInstance(actionClass);
    }

    public final String getKey()
    {
        return (String)getValue(ACTION_KEY);
    }

    public final void setKey(String actionKey)
    {
        putValue(ACTION_KEY, actionKey);
    }

    /**
     * Accessor for the "Name" attribute
     */
    public final String getName()
    {
        return (String)getValue(Action.NAME);
    }

    public final JMenuItem createMenuItem()
    {
        if (!isPresentable())
        {
            // Callers must handle null, which means the action is hidden from menus.
            return null;
        }
        return new JMenuItem(this);
    }

    public final boolean isPresentable()
    {
        // Only an explicit FALSE hides the action; an unset value counts as presentable.
        Boolean presentable = (Boolean)getValue(PRESENTABLE_KEY);
        if (presentable != null)
        {
            if (!presentable.booleanValue())
            {
                return false;
            }
        }
        return true;
    }

    public final void setPresentable(boolean value)
    {
        putValue(PRESENTABLE_KEY, value ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * This is the method that needs to be overriden by extending classes.
     * Entrypoint.
     */
    public abstract void execute();

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (isEnabled())
        {
            execute();
        }
        else
        {
            // A disabled action that is still triggered, for example by a key binding, gives
            // audible feedback instead of running.
            Toolkit.getDefaultToolkit().beep();
        }
    }
}

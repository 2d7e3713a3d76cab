package esign;

import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;

/**
 * Basisklasse für Aktionen, die je Klasse nur einmal instanziiert werden.
 */
public abstract class SingletonAction extends AbstractAction
{
    /**
     * Hält die Instanzen je Aktionsklasse.
     */
    private static final Map values = new WeakHashMap(4);

    public static SingletonAction getInstance(Class singleton)
    {
        return getInstance(singleton, true);
    }
    
    /**
     * Liefert die Instanz einer Aktionsklasse.
     * @param singleton Aktionsklasse
     * @param allowNull true, um eine fehlende Instanz zu erzeugen (Standard)
     * @return Referenz auf die Instanz oder null.
     */
    public static SingletonAction getInstance(Class singleton, boolean allowNull)
    {
        synchronized(singleton.getName().intern()){
        SingletonAction action = (SingletonAction) values.get(singleton);
        if (action == null && allowNull)
        {
            try
            {
                action = (SingletonAction) singleton.newInstance();
                values.put(singleton, action);
            }
            catch (Exception e)
            {

                IllegalArgumentException iae = new IllegalArgumentException(e.toString());
                iae.initCause(e);
                throw iae;
            }
        }
        if (action == null  && allowNull)
        {
            throw new IllegalStateException("Inconsistent state: " + singleton);
        }
        return action;
        }
    }
}

package esign;

import java.util.EventObject;

/**
 * Basisklasse für alle konsumierbaren Ereignisse.
 */
public abstract class ConsumableEvent extends EventObject
{
    /** Gibt an, ob das Ereignis konsumiert wurde. */
    public boolean consumed = false;

    /**
     * Konstruktor.
     * @param noun Das Objekt, das das Ereignis generiert hat
     * @param verb wird nicht ausgewertet
     */
    public ConsumableEvent(Figure noun, int verb)
    {
	super(noun);
    }
}

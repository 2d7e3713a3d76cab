package esign;

import com.belretra.parquet.pattern.InstallableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Verwaltet die Liste der Elementkonfigurationen.
 */
public final class ElementRegistry
{
    public static ElementRegistry instance;

    public static ElementRegistry getInstance()
    {
        return instance;
    }

    public static void setInstance(ElementRegistry parquetRegistry)
    {
        instance = parquetRegistry;
    }

    /** Die Liste der Elemente. */
    public List entries = new ArrayList();

    /**
     * Standardkonstruktor.
     */
    public ElementRegistry()
    {
    }
    
    /**
     * Sucht die erste nutzbare Elementkonfiguration.
     * @param g wird nicht ausgewertet.
     * @return
     */
    private Checkable findReadyEntry(InstallableItem g)
    {
        Checkable entry;
        for (int i = 0; i < entries.size(); i++)
        {
            if ((entry = (Checkable) entries.get(i)).isEnabled())
            {
                return entry;
            }
        }

        return null;
    }

    /**
     * Sucht die erste nutzbare Elementkonfiguration für das erste Element von m.
     * @param m Position
     * @return
     */
    private Checkable findReadyEntryAt(Appearance2 m)
    {
        return findReadyEntry(m.getItem(0));
    }

        /**
     * Liefert true, falls es eine nutzbare Elementkonfiguration gibt, sonst false.
     * @param g Gruppe der Elemente.
     * @param PARQUET_MODEL 
     * @return
     */
    public final boolean hasReadyEntry(ItemGroup g, ParquetModel PARQUET_MODEL)
    {
        Checkable entry;
        if ((entry = findReadyEntry(g.getPrimaryItem(0).primary.getItem(0))) != null)
        {
            return true;
        }
        return false;
    }
}

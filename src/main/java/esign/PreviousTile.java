package esign;

import com.belretra.util.Log;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Sortierte Listen von Resten je Beschnittzone.
 */
public final class PreviousTile
{
    /**
     * Listen für Beschnitt, eine je Beschnittzone.
     */
    private Vector[] reminderLists = new Vector[4];
    public double[] blendTotals;


    /**
     * Konstruktor.
     *
     * @param blends Die Übergabe-/Rückgabeliste
     */
    public PreviousTile(double[] blends)
    {
        blendTotals = blends;
        for (int i = 0; i < reminderLists.length; i++)
        {
            reminderLists[i] = new Vector();
        }
    }

    /**
     * Fügt einen Reminder zur Liste hinzu. Die Liste bleibt sortiert.
     * @param reminder
     */
    public final void addReminder(BarRemainder reminder)
    {
        String s2 = (reminder.usableForBorder == 2) ? " (f\u00fcr linken Rand)" : " (f\u00fcr rechten Rand)";
        if (Log.isEnabled(8L))
        {
            Log.debug("    Addiere " + (float) reminder.usableRemainder + s2 + " zu Liste " + reminder.kindOfBar);
        }
        int count = 0;
        for (Enumeration e = reminderLists[reminder.kindOfBar].elements(); e.hasMoreElements();)
        {
            Object obj = e.nextElement();
            if (reminder.usableRemainder < ((BarRemainder) obj).usableRemainder)
            {
                reminderLists[reminder.kindOfBar].insertElementAt(reminder, count);
                return;
            }
            count++;
        }

        reminderLists[reminder.kindOfBar].addElement(reminder);
    }

    /**
     * Holt ein Reminder aus der Liste kindOfBarList heraus, das diese und die angegebenen Bedingungen erfüllt.
     * @param kindOfBarList Nummer der Beschnittzone
     * @param minW Breite
     * @param maxW Breite
     * @param remove Entfernungsflag
     * @param borderSide Seite
     * @return
     */
    public final BarRemainder takeReminder(int kindOfBarList, double minW, double maxW, boolean remove, int borderSide)
    {
        int i = 0;
        for (Enumeration enumeration = reminderLists[kindOfBarList].elements(); enumeration.hasMoreElements();)
        {
            BarRemainder PlacementResult2 = (BarRemainder) enumeration.nextElement();
            if ((minW == -1D || (PlacementResult2.usableRemainder >= minW)) && (maxW == -1D || (PlacementResult2.usableRemainder <= maxW)) && (borderSide == PlacementResult2.usableForBorder || borderSide == 0))
            {
                String s;
                if (remove)
                {
                    s = "";
                    reminderLists[kindOfBarList].removeElementAt(i);
                }
                else
                {
                    s = " (wird NICHT entfernt)";
                }
                if (Log.isEnabled(8L))
                {
                    Log.debug("    Hole " + (float) PlacementResult2.usableRemainder + " aus Liste " + PlacementResult2.kindOfBar + s);
                }
                return PlacementResult2;
            }
            i++;
        }

        return null;
    }

    /**
     * Aktualisiert die Summe der Beschnittflächen.
     */
    public final void accumulateBlends()
    {
        for (int j = 0; j < 4; j++)
        {
            Enumeration e = reminderLists[j].elements();
            while (e.hasMoreElements())
            {
                BarRemainder r = (BarRemainder) e.nextElement();
                blendTotals[j] += r.area;
                if (Log.isEnabled(8L))
                {
                    Log.debug("adding blend:" + r.area + "reminderList Nr: " + j);
                }
            }
        }
    }

}

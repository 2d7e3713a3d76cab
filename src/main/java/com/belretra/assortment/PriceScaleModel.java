package com.belretra.assortment;

import esign.PriceScale;

import java.awt.EventQueue;

import javax.swing.DefaultComboBoxModel;

/**
 * A special combo box list model which ensures that additions
 * to the list are executed on the AWT event queue while someone
 * is listening to the list.
 */
public class PriceScaleModel
    {
    ////////////////////////////////////////////////////////////////////////
    // Inner Classes
    ////////////////////////////////////////////////////////////////////////

    private static class ExDefaultComboBoxModel extends DefaultComboBoxModel
        {
        /**
         * Gets the number of listeners currently listening to
         * model changes. Can be used to detect out-of-Swing usage.
         * @return the number of registered listeners
         */
        public final int getListenerCount()
            {
            return listenerList.getListenerCount();
            }
        }

    ////////////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////////////

    /**
     * If this flag is set, all calls which may modify the list
     * are executed on the AWT event queue. This flag should only be
     * set to false if all access to the model is guaranteed to be
     * done exclusively on the AWT event thread.
     */
    public boolean swingSafe;

    /**
     * The list of items in this model.
     */
    public ExDefaultComboBoxModel items;

    ////////////////////////////////////////////////////////////////////////
    // Construction
    ////////////////////////////////////////////////////////////////////////

    public PriceScaleModel(boolean swingSafe)
        {
        super();
        this.swingSafe = swingSafe;
        this.items = new ExDefaultComboBoxModel();
        }

    ////////////////////////////////////////////////////////////////////////
    // Methods
    ////////////////////////////////////////////////////////////////////////

    /**
     * Adds a new PriceScale to the list.
     * If this use is from outside the Swing event thread, execution is
     * postponed until previously scheduled Swing events are processed.
     * @param ps the price scale to be added
     */
    public final void addItem(final PriceScale ps)
        {
        // The add runs directly when thread handling is off, when already on the event thread, or
        // when no listener would be notified. Otherwise it is handed to the event thread.
        if(!swingSafe || EventQueue.isDispatchThread()
            || items.getListenerCount() <= 0) // shortcut only if nobody is listening
            {
            items.addElement(ps);
            }
        else
            {
            try
                {
                // The re-entrant call runs on the event thread, takes the direct branch, and so
                // never calls invokeAndWait from the event thread. If the wait is interrupted or
                // fails, the trace is printed and the item may not have been added.
                EventQueue.invokeAndWait(new Runnable() { public void run() { addItem(ps); } });
                } catch(Exception ex) { ex.printStackTrace(); }
            }
        }

    /**
     * Checks whether this item is already present in the list.
     * PriceScale objects are compared using their equals method,
     * and an additional check using their keys is made.
     * @return <tt>true</tt> if this item is found,
     * <tt>false</tt> otherwise.
     */
    public final boolean contains(PriceScale ps)
        {
        // Matches by equals or by key, as in indexOf.
        if(indexOf(ps) >= 0) return true; else return false;
        }

    /**
     * Finds a PriceScale within the list. PriceScale objects are compared
     * using their equals method, and an additional check using their keys
     * is made if the items aren't equal.
     * @param ps the PriceScale to be searched for
     * @return the index in the list, or -1 if not found
     */
    public final int indexOf(PriceScale ps)
        {
        int size = items.getSize();
        if(ps == null)
            {
            for(int i = 0; i < size; ++i)
                if(items.getElementAt(i) == null) return i;
            }
        else
            {
            // check equality, then the keys
            for(int i = 0; i < size; ++i)
                {
                PriceScale IPS = (PriceScale) items.getElementAt(i);
                // Equality is tried first. A key match then returns a different object with the
                // same key, and two null keys also match.
                if(ps.equals(IPS)) return i;
                if(IPS == null) continue;
                if(ps.key == IPS.key
                    || (ps.key != null && ps.key.equals(IPS.key)))
                    return i;
                }
            }
        return -1;
        }

    /**
     * Copies this list into another model.
     * Unless makeClones is set, PriceScale objects are not copied,
     * only their references are inserted.
     * @param psm The model this list is to be copied into.
     */
    public final void copyInto(PriceScaleModel psm, boolean makeClones)
        {
        // The target is emptied before copying, so psm must not be this model.
        psm.items.removeAllElements();
        for(int i = 0; i < items.getSize(); ++i)
            {
            PriceScale ps = (PriceScale) items.getElementAt(i);
            if(makeClones)
                {
                PriceScale ps2 = new PriceScale();
                ps.copyTo(ps2);
                // Goes through the target's addItem, so the target's own swingSafe setting decides
                // the thread.
                psm.addItem(ps2);
                }
            else
                psm.addItem(ps);
            }
        }

    /**
     * Finds out whether this list contains the same items
     * as another list. This is different from comparing objects
     * and lists, because the contents may be considered the same
     * even if the lists are different objects.
     * <p> The comparison of this element is done strictly, i.e. all
     * items have to be equal.
     */
    public final boolean sameItems(PriceScaleModel psm)
        {
        if(   psm == this
           || items == psm.items)
            return true;

        if(   items == null
           || psm.items == null)
            return false;

        int c1, c2;
        c1 = items.getSize();
        c2 = psm.items.getSize();

        if(c1 != c2) return false;

        for(int i = 0; i < c1; ++i)
            {
            PriceScale ps1 = (PriceScale) items.getElementAt(i);
            PriceScale ps2 = (PriceScale) psm.items.getElementAt(i);
            // Compares position by position, so the same items in a different order are not the
            // same. Null entries match only null entries.
            if(ps1 == null ? ps2 != null : !ps1.sameAs(ps2))
                return false;
            }

        return true;
        }

    /**
     * Finds a PriceScale by its key.
     * @param key The key to search.
     * @return the found price scale, or null if not found.
     */
    public final PriceScale findByKey(String key)
        {
        int size = items.getSize();
        PriceScale ps;
        // A null key finds the first non-null entry whose key is null. Null entries are always
        // skipped.
        if(key == null)
            {
            for(int i = 0; i < size; ++i)
                if((ps = (PriceScale) items.getElementAt(i))
                    != null && ps.key == null)
                    return ps;
            }
        else
            {
            for(int i = 0; i < size; ++i)
                if((ps = (PriceScale) items.getElementAt(i))
                    != null && key.equals(ps.key))
                    return ps;
            }
        return null;
        }

    /**
     * Finds a PriceScale by its name.
     * @param name The name to search.
     * @return the found price scale, or null if not found.
     */
    public final PriceScale findByName(String name)
        {
        int size = items.getSize();
        PriceScale ps;
        // A null name finds the first non-null entry whose name is null.
        if(name == null)
            {
            for(int i = 0; i < size; ++i)
                if((ps = (PriceScale) items.getElementAt(i))
                    != null && ps.name == null)
                    return ps;
            }
        else
            {
            for(int i = 0; i < size; ++i)
                if((ps = (PriceScale) items.getElementAt(i))
                    != null && name.equals(ps.name))
                    return ps;
            }
        return null;
        }

    }

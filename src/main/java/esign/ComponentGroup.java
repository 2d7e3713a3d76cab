package esign;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JToolBar;
import javax.swing.MenuElement;

/*
 *    ComponentGroup
 *      - a list of child items, each with an associated component
 *      - corresponds to a menu or toolbar
 *->
 */
public final class ComponentGroup extends ActionMenuItem
{
    // Construction

    public ComponentGroup()
    {
        this(null, null);
    }

    public ComponentGroup(Container container)
    {
        this(container, null);
    }

    public ComponentGroup(Container container, String id)
    {
        super(container, id);

        children = new ArrayList();

        isDirty = true;
        dynamicCount = 0;
    }

    // Child management

    public final void addChild(ActionMenuItem child)
    {
        child.parent = this;
        children.add(child);

        noteAdded(child);
    }

    public final ActionMenuItem findById(String id)
    {
        ActionMenuItem elt;

        for (Iterator it = children.iterator(); it.hasNext();)
        {
            if ((((elt = (ActionMenuItem)it.next()).id) != null) &&
                 elt.id.equalsIgnoreCase(id))
            {
                return elt;
            }
        }

        return null;
    }

    public final void insertAfter(String id, ActionMenuItem insertFollowing)
    {
        ActionMenuItem  childAfter;
        int             index;

        if ((childAfter = findById(id)) == null)
          throw new IllegalArgumentException("can't find ID");

        if ((index = children.indexOf(childAfter)) < 0)
          return;

        insertFollowing.parent = this;
        children.add(index + 1, insertFollowing);
        noteAdded(insertFollowing);
    }

    private ActionMenuItem[] childArray()
    {
        ActionMenuItem[] array;

        array = new ActionMenuItem[children.size()];
        children.toArray(array);

        return array;
    }

    public final boolean isDirty()
    {
        ActionMenuItem elt;

        if (isDirty)
          return true;

        if (hasDynamic())
        {
            for (Iterator it = children.iterator(); it.hasNext();)
            {
                if ((elt = (ActionMenuItem)it.next()).isDirty())
                  return true;
            }
        }

        return false;
    }

    private boolean hasDynamic()
    {
        return (dynamicCount > 0) ? true : false;
    }

    private void markDirty()
    {
        isDirty = true;
    }

    private void noteAdded(ActionMenuItem child)
    {
        markDirty();

        if (child.isDynamic())
        {
            dynamicCount++;
        }
    }

    public final ActionMenuItem removeById(String id)
    {
        ActionMenuItem  childAfter;

        if ((childAfter = findById(id)) == null)
          throw new IllegalArgumentException("can't find ID");

        return removeChild(childAfter);
    }

    private ActionMenuItem removeChild(ActionMenuItem target)
    {
        if (children.remove(target))
        {
            noteRemoved(target);
            return target;
        }
        else
          return null;
    }

    private void noteRemoved(ActionMenuItem child)
    {
        markDirty();

        if (child.isDynamic())
        {
            --dynamicCount;
        }
    }

    private ActionMenuItem findByComponent(Component toMatch)
    {
        ActionMenuItem child;

        for (int i=0; i < children.size(); i++)
        {
            child = (ActionMenuItem)children.get(i);

            if (child.component == toMatch)
              return child;
        }

        return null;
    }

    // Refresh

    public final void refresh(boolean force)
    {
        rebuild(force, false);
    }

    public final void refreshRecursive(boolean force)
    {
        rebuild(force, true);
    }

    private void rebuild(boolean force, boolean recursive)
    {
        if (!isDirty() && !force)
        {
            if (recursive)
            {
                ActionMenuItem  child;
                ActionMenuItem[] array;

                // descend into non-dirty subtree
                array = childArray();

                for (int i=0; i<array.length; i++)
                {
                    child = array[i];

                    if ((child instanceof ComponentGroup) &&
                       ((ComponentGroup)child).isVisible())
                    {
                        ((ComponentGroup)child).refreshRecursive(force);
                    }
                }
            }

            return;
        }

        // Gather current children, omit consecutive separators,
        // and handle stuck-on separators

        ActionMenuItem[]        array;
        ActionMenuItem          child, stuckOnSeparator;
        List                    currentChildren;

        array = childArray();
        currentChildren = new ArrayList(array.length);
        stuckOnSeparator = null;

        for (int i=0; i<array.length; i++)
        {
            child = array[i];

            if (!child.isVisible())
                continue;

            if (child.isSeparator())
            {
                stuckOnSeparator = child;
                continue;
            }

            // A separator has been stuck on: add it if some other child will
            // follow it.  However, refuse to automatically stick on
            // separators at the start of the list.

            if (stuckOnSeparator != null)
            {
                if (currentChildren.size() > 0)
                  currentChildren.add(stuckOnSeparator);

                stuckOnSeparator = null;
            }

            currentChildren.add(child);
        }

        Container   owner = (Container)this.component;
        Container   container = owner;
        Component[] currentComponents;

        // For JMenu components the children live in the menu's JPopupMenu,
        // so they are read from there; changes still go through the JMenu.

        if (this.component instanceof JMenu)
        {
            container = ((JMenu)this.component).getPopupMenu();
        }

        // Remove children who are no longer needed. Go backwards so the
        // remaining indices stay valid.

        currentComponents = container.getComponents();

        for (int i=currentComponents.length-1; i>=0; --i)
        {
            if ((child = findByComponent(currentComponents[i])) == null ||
                !currentChildren.contains(child) ||
                (child.isDynamic() && child.isDirty()))
            {
                owner.remove(i);
            }
        }

        // Now compare condensed current list with children, in order.

        int                 j, currentIndex, listIndex;
        ActionMenuItem      newNext;

        currentComponents = container.getComponents();
        currentIndex = 0;
        listIndex = 0;

        for (Iterator it = currentChildren.iterator(); it.hasNext();)
        {
            child = (ActionMenuItem)it.next();

            // the item owning the component at the current position, if any

            newNext = (currentIndex < currentComponents.length) ?
                findByComponent(currentComponents[currentIndex]) : null;

            // They also might both be stuck-on separators (useless at the
            // end of a menu to a user, but functionally correct).

            if ((newNext != null) && (child.equals(newNext)))
            {
                currentIndex++;
                listIndex++;
            }
            else if ((newNext != null) && newNext.isSeparator() && child.isSeparator())
            {
                currentIndex++;
                listIndex++;
            }
            else
            {
                // Remember the component count to learn how many items
                // the child inserts

                j = container.getComponentCount();

                if (owner instanceof MenuElement)
                  child.addToMenu((MenuElement)owner, listIndex);
                else if (owner instanceof JToolBar)
                  child.addToToolBar((JToolBar)owner, listIndex);

                j = container.getComponentCount() - j;

                // Increasing listIndex by the amount of items that were added
                // in the child refresh.
                // This is vital to the insertion index for nested MenuElements.

                listIndex += j;
            }

            if (recursive)
            {
                // Descend
                if (child instanceof ComponentGroup)
                {
                    // Refresh and allow JMenu items to be filled
                    ((ComponentGroup)child).refreshRecursive(force);
                }
            }
        }

        // Remove any leftover components after the last matched one

        for (; currentIndex < currentComponents.length; currentIndex++)
        {
            owner.remove(currentComponents[currentIndex]);
        }

        isDirty = false;
    }

    // Instance data

    public List                         children;

    public boolean                      isDirty;
    public int                          dynamicCount;
}

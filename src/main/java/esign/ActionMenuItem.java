package esign;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JToolBar;
import javax.swing.MenuElement;

/*
 *    ActionMenuItem
 *      - one entry of a menu or tool bar, with its component
 *      - kept by a ComponentGroup, which adds the component when it refreshes
 */
public class ActionMenuItem
{
    // Construction

    public ActionMenuItem()
    {
        this((Component)null, null);
    }

    public ActionMenuItem(String id)
    {
        this(null, id);
    }

    public ActionMenuItem(Component component)
    {
        this(component, null);
    }

    public ActionMenuItem(Component component, String id)
    {
        this.component = component;
        this.id = id;
        visible = true;
    }

    // State

    public boolean isDynamic()
    {
        return false;
    }

    public boolean isDirty()
    {
        return false;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public boolean isSeparator()
    {
        return false;
    }

    // Filling

    public void addToMenu(MenuElement menu, int index)
    {
        if (component != null)
          ((Container)menu).add(component, index);
    }

    public void addToToolBar(JToolBar toolBar, int index)
    {
        if (component != null)
          toolBar.add(component, index);
    }

    // Instance data

    public Component        component;
    public String           id;
    public ComponentGroup   parent;
    public boolean          visible;
}

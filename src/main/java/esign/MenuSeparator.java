package esign;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.MenuElement;

/*
 *    MenuSeparator
 *      - a separator line; ComponentGroup drops it at the start, at the
 *        end and where two of them meet
 */
public final class MenuSeparator extends ActionMenuItem
{
    public boolean isSeparator()
    {
        return true;
    }

    public void addToMenu(MenuElement menu, int index)
    {
        component = new JPopupMenu.Separator();
        super.addToMenu(menu, index);
    }

    public void addToToolBar(JToolBar toolBar, int index)
    {
        component = new JToolBar.Separator();
        super.addToToolBar(toolBar, index);
    }
}

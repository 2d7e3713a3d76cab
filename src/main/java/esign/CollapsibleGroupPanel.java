/*
 * A panel with a titled border whose title works as a toggle. setExpanded puts - or + before the
 * title, shows or hides every child and lays the panel out again. addImpl makes children added
 * later follow the current state.
 */
package esign;

import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * A panel with a titled border; a click on the title hides or shows its children.
 */
public class CollapsibleGroupPanel extends JPanel
{
    public CollapsibleGroupPanel(LayoutManager layout, String title)
    {
        super(layout);
        this.title = title;
        border = BorderFactory.createTitledBorder(title);
        setBorder(border);
        // The border must already exist here, because setExpanded writes the title into it.
        setExpanded(true);

        addMouseListener(new MouseAdapter()
          {
              public final void mouseClicked(MouseEvent e)
              {
                  // Only clicks inside the top inset, where the titled border is drawn, toggle the
                  // panel; clicks on the content do not.
                  if (e.getY() < getInsets().top)
                    setExpanded(!expanded);
              }
          });
    }

    public void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
        border.setTitle((expanded ? "- " : "+ ") + title);

        for (int i = 0; i < getComponentCount(); i++)
          getComponent(i).setVisible(expanded);

        // revalidate lets the layout take back the space of hidden children.
        revalidate();
        repaint();
    }

    protected void addImpl(Component comp, Object constraints, int index)
    {
        comp.setVisible(expanded);
        super.addImpl(comp, constraints, index);
    }

    public boolean expanded;

    private final String title;
    private final TitledBorder border;
}

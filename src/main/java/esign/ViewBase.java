/*
 * A view that, in attachTo, builds a new ToolRegistry into a fresh panel, adds the panel to the
 * parent and passes the registry to the host as its tool set. Each setRoot also gives the host new
 * tool options from the subclass's createContent.
 */
package esign;

import java.awt.Container;

import javax.swing.JPanel;

public abstract class ViewBase extends AbstractView
{
  public ToolRegistry    contentHolder;

  public final void attachTo (Container parent)
  {
    contentHolder = new ToolRegistry ();
    JPanel panel = new JPanel ();
    contentHolder.buildComponent (panel);
    parent.add (panel);
    registerView ();
  }

  public abstract PaletteRoot createContent ();

  public final void registerView ()
  {
    super.host.setToolSet (contentHolder);
  }

  @Override
  public final void setRoot (ObjectNode root)
  {
    super.setRoot (root);
    super.host.setToolOptions (createContent ());
  }
}

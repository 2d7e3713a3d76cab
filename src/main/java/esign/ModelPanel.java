/*
 * Base wizard panel with empty activate and deactivate hooks; getName returns the model's next
 * panel name, so setModel must be called before getName.
 */
package esign;

import javax.swing.JPanel;

public abstract class ModelPanel extends JPanel
{
    public WizardDialog model;

    public final void setModel(WizardDialog model)
    {
        this.model = model;
    }

    public void activate()
    {
    }

    public void deactivate()
    {
    }

    public String getName()
    {
        return this.model.nextPanelName();
    }
}

package esign;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

/**
 * Panel that displays a label with an icon image.
 *
 * The label is always left justified.
 */

public final class IconLabelPanel extends ModelPanel
{
    public String text;
    public Image icon;

    /**
     * Creates a new <code>IconLabelPanel</code> instance.
     */
    public IconLabelPanel(String text, Image icon)
    {
        this.text = text;
        this.icon = icon;
        this.layoutComponents();
    }

    private void layoutComponents()
    {
        this.setLayout(new BorderLayout());

        JComponent label = this.createLabel();
        
        /*
         * Leave empty space to the right of the label.
         */
        int horizontalGap = 30;
        label.setBorder(new EmptyBorder(0, 0, 0, horizontalGap));
        this.add(label, BorderLayout.WEST);

    }

    private JComponent createLabel()
    {
        JLabel label = new JLabel(text);
        if (this.icon != null)
        {
            label.setIcon(new ImageIcon(this.icon));
        }
        return label;
    }

    public final void setForeground(Color color)
    {
        for (int componentIndex = 0; componentIndex < this.getComponentCount(); ++componentIndex)
        {
            Component component = this.getComponent(componentIndex);
            component.setForeground(color);
        }
        super.setForeground(color);
    }
}

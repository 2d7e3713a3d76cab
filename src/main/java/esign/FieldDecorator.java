package esign;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/*
 *    FieldDecorator
 *      - decorates a JTextField with an Icon, moving the textfield's
 *        border to the surrounding panel.
 *->
 */

public final class FieldDecorator
{
    /*
     *  decorateField [static]
     *
     *      Returns a panel holding the text field and the specified icon,
     *      colored and bordered like the field.
     *
     *  Arguments:
     *
     *      field - a field to decorate
     *      icon - an icon to decorate it with
     *<-
     */

    public static JComponent decorateField(JTextField field, ImageIcon icon)
    {
        JPanel  panel;
        JLabel  iconLabel;

        panel = new JPanel(new BorderLayout(5, 0));
        panel.setBackground(field.getBackground());

        iconLabel = new JLabel(icon);
        iconLabel.setBackground(field.getBackground());

        panel.add(iconLabel, BorderLayout.WEST);
        panel.add(field, BorderLayout.CENTER);

        panel.setBorder(field.getBorder());
        field.setBorder(BorderFactory.createEmptyBorder());

        return panel;
    }
}

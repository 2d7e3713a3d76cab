/*
 * A modal dialog that disposes itself when closed. On its first open(), finishLayout puts
 * contentPanel in the centre and a bar with a close button at the bottom, packs the dialog, fixes
 * its size and centres it on the owner. contentPanel has to be set before that first open().
 */
package esign;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * A modal dialog that shows contentPanel above a bar with a close button.
 */
public class TitledDialog extends JDialog
{
    public TitledDialog(Frame owner, String title)
    {
        super(owner, title, true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /** The bar below the content; the close button sits on its right. */
    public JComponent buildContent()
    {
        JPanel bar = new JPanel(new BorderLayout());
        // The button's label is the localised "OK" text, and pressing it disposes the dialog.
        JButton close = new JButton(OkCancelDialog.getString("OK"));
        close.addActionListener(new ActionListener()
          {
              public final void actionPerformed(ActionEvent e)
              {
                  dispose();
              }
          });
        JPanel right = new JPanel();
        right.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        right.add(close);
        bar.add(right, BorderLayout.EAST);
        // Makes Enter close the dialog as well.
        getRootPane().setDefaultButton(close);
        return bar;
    }

    public void finishLayout()
    {
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        getContentPane().add(buildContent(), BorderLayout.SOUTH);
        pack();
        // Size is fixed after pack, so the dialog keeps the size its content prefers.
        setResizable(false);
        setLocationRelativeTo(getOwner());
    }

    public void open()
    {
        // The layout is built only while the content pane is empty, so later opens reuse it.
        if (getContentPane().getComponentCount() == 0)
          finishLayout();
        setVisible(true);
    }

    public JComponent contentPanel;
}

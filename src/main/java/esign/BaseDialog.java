/*
 * Builds a Swing dialog only when open() runs. open() calls the setup() hook, then adds an
 * optional header at the top, the createContentPanel() result in the centre and the
 * createButtonPanel() bar at the bottom. It then packs the dialog and shows it centred over its
 * owner. OK calls validateAndAccept(), while Cancel and the window's close box call onClose().
 * Both default to close(), so a subclass overrides them to check input or to keep the dialog open.
 * setHeader() must run before open(), for example in setup(), because open() reads the header
 * field only once. Static helpers give localized strings and paint vertical gradients.
 */
package esign;

import com.belretra.util.ApplicationConfig;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A dialog with a header, a content panel and OK/Cancel buttons, built by open().
 * OK calls validateAndAccept(); Cancel and the window's close box call onClose().
 */
public class BaseDialog extends JDialog
{
    public BaseDialog(Frame owner)
    {
        super(owner);
        // The close box must not hide the dialog by itself. The listener below routes it to
        // onClose(), so one overridden method decides what happens for both Cancel and the close
        // box.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
          {
              public final void windowClosing(WindowEvent e)
              {
                  onClose();
              }
          });
    }

    // Hooks

    public void setup()
    {
    }

    public JComponent createContentPanel()
    {
        return new JPanel();
    }

    /** The OK button, created on first use. */
    public JButton getDefaultButton()
    {
        // The button is created on the first call, so a subclass that calls this early, for
        // example to disable OK, gets the same button that createButtonPanel() later places, with
        // exactly one listener on it.
        if (okButton == null)
        {
            okButton = new JButton(getString("OK"));
            okButton.addActionListener(new ActionListener()
              {
                  public final void actionPerformed(ActionEvent e)
                  {
                      validateAndAccept();
                  }
              });
        }
        return okButton;
    }

    public JComponent createButtonPanel()
    {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panel.setOpaque(false);
        JButton ok = getDefaultButton();
        panel.add(ok);
        JButton cancel = new JButton(getString("CANCEL"));
        cancel.addActionListener(new ActionListener()
          {
              public final void actionPerformed(ActionEvent e)
              {
                  onClose();
              }
          });
        panel.add(cancel);
        // Making OK the root pane's default button lets Enter trigger validateAndAccept() from
        // anywhere in the dialog.
        getRootPane().setDefaultButton(ok);
        return panel;
    }

    public void validateAndAccept()
    {
        close();
    }

    public void onClose()
    {
        close();
    }

    // Use

    public void open()
    {
        // setup() runs before the header check so that a header set inside setup() is still picked
        // up.
        setup();
        if (header != null)
          getContentPane().add(header, BorderLayout.NORTH);
        getContentPane().add(createContentPanel(), BorderLayout.CENTER);
        getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
        // pack() must come first, because setLocationRelativeTo() centres the dialog by its
        // current size.
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    public void close()
    {
        setVisible(false);
        dispose();
    }

    public void setHeader(String title, String description, Icon icon, int height)
    {
        header = new JPanel(new BorderLayout(10, 0));
        header.setOpaque(false);
        header.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        // The width of 0 does not matter, because the NORTH region stretches the header across the
        // dialog. Only the height fixes the header's size.
        header.setPreferredSize(new java.awt.Dimension(0, height));
        JLabel titleLabel = new JLabel(title);
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        JPanel text = new JPanel(new GridLayout(2, 1));
        text.setOpaque(false);
        text.add(titleLabel);
        text.add(new JLabel(description));
        header.add(text, BorderLayout.CENTER);
        if (icon != null)
          header.add(new JLabel(icon), BorderLayout.EAST);
    }

    /** Adds a component below the others; in a FormLayout it gets a new row in the last column. */
    public void addComponent(JPanel panel, Component component, Object constraints)
    {
        // Given constraints, or a layout other than FormLayout, are passed on unchanged. Only a
        // FormLayout with no constraints grows a "pref" row. For example, a form with 2 columns
        // and 3 rows gets a fourth row, and the component goes to column 2, row 4.
        if (constraints == null && panel.getLayout() instanceof FormLayout)
        {
            FormLayout layout = (FormLayout)panel.getLayout();
            layout.appendRow(new RowSpec("pref"));
            constraints = new CellConstraints(layout.getColumnCount(), layout.getRowCount());
        }
        panel.add(component, constraints);
    }

    public static String getString(String key)
    {
        return ApplicationConfig.getLocalizedString(key);
    }

    // Backgrounds: a light vertical gradient over the whole component

    public static void paintBackground(Graphics2D g, int x, int y, int w, int h, int width, int height)
    {
        // The gradient always runs from y = 0 to height, whatever x, y, w and h are. A clipped
        // strip painted alone, such as rows 50 to 60 of a 100-pixel component, therefore gets the
        // colours 50 to 60 percent of the way down and matches the rest.
        paintGradient(g, x, y, w, h, height, Color.white, new Color(0xdde4ee));
    }

    public static void paintAlternateBackground(Graphics2D g, int x, int y, int w, int h, int width, int height)
    {
        paintGradient(g, x, y, w, h, height, new Color(0xdde4ee), Color.white);
    }

    private static void paintGradient(Graphics2D g, int x, int y, int w, int h, int height, Color top, Color bottom)
    {
        // The paint is anchored in component coordinates rather than at the rectangle, and
        // GradientPaint is acyclic by default, so anything below height keeps the bottom colour.
        g.setPaint(new GradientPaint(0, 0, top, 0, height, bottom));
        g.fillRect(x, y, w, h);
    }

    // Instance data

    public JButton okButton;
    public Object panelUi;
    private JPanel header;
}

/*
 * Builds its whole layout in one call to buildDialog(), or to its aliases initComponents(),
 * layoutDialog() and createContents(). The content from the chain createContentPanel →
 * createFormPanel → createContent → buildPanel goes in the centre with a 10-pixel margin. A footer
 * made of a separator and the button bar goes at the bottom. The dialog then packs, takes the size
 * from getMinimalSize() and calls initialize(). setHeader() adds a header whose second line shows
 * either the description or a message, and updateMessages() turns the validators' state into that
 * line and into the enabled state of the OK button. OK runs save() → onSave() → close(), and
 * Cancel runs close().
 */
package esign;

import com.belretra.util.ApplicationConfig;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * A dialog with a header (title, description or error message, icon), a
 * content panel and a button bar. Subclasses call setup() and buildDialog()
 * (also named initComponents, layoutDialog, createContents) and override the
 * hooks; the content hook has the names createContentPanel, createFormPanel,
 * createContent and buildPanel.
 */
public class BaseDialog2 extends JDialog
{
    /**
     * A dialog with only an owner frame is modal.
     */
    public BaseDialog2(Frame owner)
    {
        this(owner, true);
    }

    public BaseDialog2(Frame owner, boolean modal)
    {
        super(owner, modal);
    }

    public BaseDialog2(Dialog owner, boolean modal)
    {
        super(owner, modal);
    }

    // Hooks

    public void setup()
    {
    }

    /**
     * Each hook only forwards to the next one, so a subclass may override whichever name it uses.
     * Overriding an earlier hook bypasses every later one.
     */
    public JComponent createContentPanel()
    {
        return createFormPanel();
    }

    public JComponent createFormPanel()
    {
        return createContent();
    }

    public JComponent createContent()
    {
        return buildPanel();
    }

    public JComponent buildPanel()
    {
        return new JPanel();
    }

    /** Creates OK (save) and Cancel (close) buttons. */
    public JComponent createButtonPanel()
    {
        // A one-row GridLayout gives OK and Cancel the same width.
        JPanel panel = new JPanel(new GridLayout(1, 2, 5, 5));
        JButton ok = new JButton(getString("OK"));
        ok.addActionListener(new ActionListener()
          {
              public final void actionPerformed(ActionEvent e)
              {
                  save();
              }
          });
        panel.add(ok);
        JButton cancel = new JButton(getString("CANCEL"));
        cancel.addActionListener(new ActionListener()
          {
              public final void actionPerformed(ActionEvent e)
              {
                  close();
              }
          });
        panel.add(cancel);
        // Registering OK here lets updateMessages() disable it while a validator reports an error.
        setOKButton(ok);
        getRootPane().setDefaultButton(ok);
        return panel;
    }

    /** The bar below the content: the button panel on the right. */
    public JComponent addRemoveAllButton()
    {
        // The EAST region keeps the buttons at their preferred size, pushed to the right edge of
        // the footer.
        JPanel panel = new JPanel(new BorderLayout());
        JComponent buttons = createButtonPanel();
        buttons.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(buttons, BorderLayout.EAST);
        return panel;
    }

    /** Called when the dialog has been built. */
    public void initialize()
    {
    }

    public void refresh()
    {
    }

    public void refreshState()
    {
    }

    public void refreshDialog()
    {
    }

    /**
     * buildDialog() calls this right after pack(), so by default the dialog keeps its packed size.
     * A subclass can return a larger size instead.
     */
    public Dimension getMinimalSize()
    {
        return getSize();
    }

    public void save()
    {
        onSave();
    }

    public void onSave()
    {
        close();
    }

    public void close()
    {
        setVisible(false);
        dispose();
    }

    // Building

    public void buildDialog()
    {
        JComponent content = createContentPanel();
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        getContentPane().add(content, BorderLayout.CENTER);

        JPanel footer = new JPanel(new BorderLayout());
        footer.add(new JSeparator(), BorderLayout.NORTH);
        footer.add(addRemoveAllButton(), BorderLayout.CENTER);
        getContentPane().add(footer, BorderLayout.SOUTH);

        // pack() must come before setSize(), so that the default getMinimalSize() returns the
        // packed size rather than zero.
        pack();
        setSize(getMinimalSize());
        // initialize() runs last, once every component exists and the dialog has its size.
        initialize();
    }

    public void initComponents()
    {
        buildDialog();
    }

    public void layoutDialog()
    {
        buildDialog();
    }

    public void createContents()
    {
        buildDialog();
    }

    // Header

    public void setHeader(String title, String description, Icon icon, int height)
    {
        // The description is stored before setErrorMessage(null) further down, which puts it into
        // the message label.
        this.description = description;

        JPanel header = new JPanel(new BorderLayout(10, 0));
        header.setBackground(Color.white);
        header.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(0, 0, 1, 0, Color.gray),
            BorderFactory.createEmptyBorder(5, 10, 5, 10)));
        header.setPreferredSize(new Dimension(0, height));

        JLabel titleLabel = new JLabel(title);
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        JPanel text = new JPanel(new GridLayout(2, 1));
        text.setOpaque(false);
        text.add(titleLabel);
        text.add(messageLabel);
        header.add(text, BorderLayout.CENTER);

        if (icon != null)
          header.add(new JLabel(icon), BorderLayout.EAST);

        setErrorMessage(null);
        // The header goes to NORTH, the one region that buildDialog() leaves free.
        getContentPane().add(header, BorderLayout.NORTH);
    }

    /** Shows the message in the header instead of the description (null: the description). */
    public void setErrorMessage(String message)
    {
        // Any non-null message turns red, including a warning. For example, setErrorMessage("Name
        // missing") shows red text, and setErrorMessage(null) shows the description in black
        // again. Before setHeader() has run the description is null, so the label stays empty.
        messageLabel.setForeground((message != null) ? Color.red : Color.black);
        messageLabel.setText((message != null) ? message : description);
    }

    /** The button that is enabled only while no validator has an error. */
    public void setOKButton(JButton button)
    {
        okButton = button;
    }

    /** Shows the first error (else the first warning) of the validators and enables OK when there is no error. */
    public void updateMessages(ErrorMessagePanel[] validators)
    {
        // The first validator in error wins and stops the loop. Otherwise the first validator with
        // any message is remembered. For example, [warning W, none, error E] shows E and disables
        // OK, [W, none] shows W and leaves OK enabled, and an empty array shows the description
        // and enables OK.
        ErrorMessagePanel shown = null;

        for (int i = 0; i < validators.length; i++)
        {
            if (validators[i].isError())
            {
                shown = validators[i];
                break;
            }
            if (shown == null && validators[i].getMessage() != null)
              shown = validators[i];
        }

        setErrorMessage((shown != null) ? shown.getMessage() : null);

        // The OK button is null until createButtonPanel() or setOKButton() has run, and only the
        // message label is updated then.
        if (okButton != null)
          okButton.setEnabled(shown == null || !shown.isError());
    }

    public void showErrors(ErrorMessagePanel[] validators)
    {
        updateMessages(validators);
    }

    public void showValidationErrors(ErrorMessagePanel[] validators)
    {
        updateMessages(validators);
    }

    public void updateErrors(ErrorMessagePanel[] validators)
    {
        updateMessages(validators);
    }

    public void showValidations(ErrorMessagePanel[] validators)
    {
        updateMessages(validators);
    }

    // Resources

    public static String getString(String key)
    {
        return ApplicationConfig.getLocalizedString(key);
    }

    public static ImageIcon loadIcon(String path)
    {
        Image image = AwtUtilities.getImage(path);
        // When AwtUtilities.getImage() gives null, the caller gets a null icon rather than an icon
        // with no image.
        return (image != null) ? new ImageIcon(image) : null;
    }

    public static ImageIcon getIcon(String path)
    {
        return loadIcon(path);
    }

    // Instance data

    private final JLabel messageLabel = new JLabel();
    private String description;
    private JButton okButton;
}

/*
 * Modal dialog that collects a user name and password and hands them back through its getters. The
 * constructor builds the form, packs and centres it, then calls show(), which blocks because the
 * dialog is modal, so the getters are meaningful once the constructor has returned.
 * actionPerformed ends the dialog with dispose() and records whether the user cancelled.
 */
package esign;

import com.belretra.util.ApplicationConfig;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog asking the user for a user name and a password
 */

public final class PasswordDialog extends JDialog implements ActionListener
    {
    private JTextField usernameField;
    private JPasswordField passwordField;

    private JButton okButton;
    private JButton cancelButton;

    /**
     * Stays false unless Cancel is pressed, so OK, or Enter through the default button, leaves the
     * typed values readable.
     */
    private boolean cancelled;

    public PasswordDialog(Frame owner)
        {
        super(owner, true);

        this.setTitle(getString("UserPasswordDialog.title"));
        // The window's close box does nothing, so only the two buttons can end the modal wait.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        initLayout();
        this.pack();
        AwtUtilities.centerWindow(this, owner);
        // Blocks here until actionPerformed disposes the dialog.
        this.show();
        }

    private static String getString(String key)
        {
        return ApplicationConfig.getLocalizedString(key);
        }

    public final String getPassword()
        {
        // Returns null after Cancel; after OK it returns whatever was typed, which may be empty.
        if (!cancelled)
            return passwordField.getText();
        return null;
        }

    public final String getUsername()
        {
        if (!cancelled)
            return usernameField.getText();
        return null;
        }

    private void initLayout()
        {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        // Rows are the intro label spanning both columns (row 1), then label in column 1 and field
        // in column 2 for user name (row 2) and password (row 3), then the buttons (row 4).
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.insets.bottom = 5;
        constraints.insets.right = 10;
        constraints.anchor = GridBagConstraints.WEST;

        JPanel panel = new JPanel();
        panel.setLayout(layout);
        panel.setBorder(new EmptyBorder(15, 15, 15, 15));
        this.setContentPane(panel);

        JLabel label;

        label = new JLabel(getString("UserPasswordDialog.text"));
        constraints.gridwidth = 2;
        panel.add(label, constraints);
        constraints.gridwidth = 1;
        constraints.gridy++;

        constraints.gridx = 1;
        label = new JLabel(getString("UserPasswordDialog.username.label"));
        panel.add(label, constraints);

        constraints.gridx += 1;
        usernameField = new JTextField(15);
        panel.add(usernameField, constraints);
        constraints.gridy++;

        constraints.gridx = 1;
        label = new JLabel(getString("UserPasswordDialog.password.label"));
        panel.add(label, constraints);

        constraints.gridx += 1;
        passwordField = new JPasswordField(15);
        panel.add(passwordField, constraints);
        constraints.gridy++;

        final JPanel buttonPanel = new JPanel();

        okButton = new JButton(getString("OK"));
        okButton.addActionListener(this);
        buttonPanel.add(okButton);
        // Pressing Enter in either field activates OK.
        this.getRootPane().setDefaultButton(okButton);

        cancelButton = new JButton(getString("CANCEL"));
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        // gridx is still 2 here, so the buttons sit under the fields in column 2 of row 4.
        panel.add(buttonPanel, constraints);
        }

    @Override
    public final void actionPerformed(ActionEvent ae)
        {
        Object source;

        source = ae.getSource();
        
        // Events from any other source are ignored.
        if (source == okButton)
            dispose();

        if (source == cancelButton)
            {
            cancelled = true;
            dispose();
            }
        }
    }

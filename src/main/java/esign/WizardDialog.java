package esign;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * A dialog that looks like an instruction wizard.
 */
public final class WizardDialog extends JDialog implements ActionListener {
    //{Declarations
    /** Property table of the dialog; set to null when the dialog is cancelled. */
    public Hashtable properties;

    private JPanel mainPanel;
    private JPanel cardPanel;
    private CardLayout cardLayout;

    public JButton nextButton;
    public JButton backButton;
    public JButton cancelButton;
    public JButton finishButton;
    /** Indicates the direction of movement in the card layout. */
    public boolean forward;
    private int panelCount;
    //}Declarations

    /**
     * Constructs a dialog with empty properties.
     */
    public WizardDialog(final Frame parent, final String title,
            final boolean modal) {
        super(parent, title, modal);
        forward = true;
        properties = new Hashtable();
        panelCount = -1;
        // Build the dialog for the first time
        build();
    }

    //{Extra Methods
    public final void showDialog() {
        pack();
        AwtUtilities.centerOnParent(this);
        setVisible(true);
    }

    /**
     * Returns a flag indicating whether the user has cancelled the dialog.
     */
    public final boolean isCanceled() {
        if (properties == null)
            return true;
        return false;
    }

    /**
     * Adds a panel to the dialog's card panel.
     */
    public final void addPanel(final ModelPanel p) {
        p.setModel(this);
        cardPanel.add((Container) p, p.getName());
    }

    /**
     * Returns the name of the next panel to add to a dialog.
     */
    public final String nextPanelName() {
        panelCount += 1;
        return "WizardPanel" + panelCount;
    }

    /**
     * Hides the current panel and shows the panel that follows.
     */
    public final void goNext() {
        ModelPanel current = getVisiblePanel();
        forward = true;
        current.deactivate();
        backButton.setEnabled(true);
        cardLayout.next(cardPanel);
        current = getVisiblePanel();
        current.activate();
    }

    /**
     * Hides the current panel and shows the panel that comes before it.
     */
    public final void goBack() {
        ModelPanel current = getVisiblePanel();
        forward = false;
        current.deactivate();
        cardLayout.previous(cardPanel);
        current = getVisiblePanel();
        current.activate();
        if (current == cardPanel.getComponent(0))
            backButton.setEnabled(false);
    }

    /**
     * Cancels the dialog's operation.
     */
    public final void cancel() {
        int i;
        for (i = 0; i < cardPanel.getComponentCount(); i += 1) {
            cardPanel.getComponent(i);
        }
        properties = null;
        dispose();
    }
    //}Extra Methods

    //{Build
    /**
     * Builds the wizard dialog in the GUI.
     */
    private void build() {
        JComponent cardArea;
        JComponent footer;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public final void windowClosing(final WindowEvent e) {
                cancel();
            }
        });
        cardArea = createCardArea();
        footer = createFooter();
        getContentPane().add(cardArea, BorderLayout.CENTER);
        getContentPane().add(footer, BorderLayout.SOUTH);
    }

    /**
     * Creates the panel that holds the wizard's cards.
     */
    private JComponent createCardArea() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        cardPanel = new JPanel();
        cardLayout = new CardLayout();
        cardPanel.setLayout(cardLayout);
        mainPanel.add(cardPanel, BorderLayout.CENTER);
        return mainPanel;
    }

    /**
     * Creates the footer that holds the wizard's buttons.
     */
    private JComponent createFooter() {
        JComponent buttons;
        buttons = createButtonPanel();
        buttons.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final JSeparator separator = new JSeparator();
        final JPanel p = new JPanel(new BorderLayout());
        p.add(separator, BorderLayout.NORTH);
        p.add(buttons, BorderLayout.EAST);
        return p;
    }

    /**
     * Creates the panel that holds the Back, Next, Finish and Cancel buttons.
     */
    private JComponent createButtonPanel() {
        final JPanel p = new JPanel();
        p.setLayout(new GridLayout(1, 4, 3, 3));
        backButton = new JButton("Back");
        backButton.setEnabled(false);
        backButton.addActionListener(this);
        p.add(backButton);
        nextButton = new JButton("Next");
        nextButton.addActionListener(this);
        p.add(nextButton);
        finishButton = new JButton("Finish");
        finishButton.addActionListener(this);
        p.add(finishButton);
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(this);
        p.add(cancelButton);
        return p;
    }
    //}Build

    private ModelPanel getVisiblePanel() {
        int i;
        Component c;
        for (i = 0; i < cardPanel.getComponentCount(); i += 1) {
            c = cardPanel.getComponent(i);
            if (c.isVisible())
                return (ModelPanel)c;
        }
        return null;
    }

    //{ActionListener Implementation
    @Override
    public final void actionPerformed(final ActionEvent e) {
        int i;
        Object src;
        src = e.getSource();
        if (src == nextButton) {
            goNext();
            return;
        } else if (src == backButton) {
            goBack();
            return;
        } else if (src == cancelButton) {
            cancel();
            return;
        } else if (src == finishButton) {
            for (i = 0; i < cardPanel.getComponentCount(); i += 1) {
                cardPanel.getComponent(i);
            }
            dispose();
            return;
        }
    }
    //}ActionListener Implementation
}

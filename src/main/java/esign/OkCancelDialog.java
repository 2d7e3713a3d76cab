/*
 * Provides a reusable Swing dialog frame with OK and Cancel buttons. open() builds the dialog and
 * then shows it. The build runs the setup hook, adds the north, content and footer components,
 * sizes the dialog and centres it on its owner. The OK button, the Cancel button and the window
 * close box all end in okPressed or cancelPressed. These set the canceled flag and dispose the
 * dialog. Subclasses must supply createContent, and callers read hasBeenCanceled once the dialog
 * closes.
 */
package esign;

import com.belretra.util.ApplicationConfig;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;

abstract public class OkCancelDialog extends JDialog {
    /**
     * This is true only after cancelPressed has run. open and okPressed both set it to false.
     */
    public boolean canceled;

    public JButton cancelButton;
    public JButton okButton;

    public OkCancelDialog(Frame owner, boolean modal) {
        this(owner, null, modal);
    }
    public OkCancelDialog(Dialog owner, boolean modal) {
        this(owner, null, modal);
    }
    public OkCancelDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
    }
    public OkCancelDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
    }
    public OkCancelDialog(Frame owner) {
        this(owner, false);
    }
    public OkCancelDialog(Dialog owner) {
        this(owner, false);
    }
    public OkCancelDialog(Frame owner, String title) {
        this(owner, title, false);
    }
    public OkCancelDialog(Dialog owner, String title) {
        this(owner, title, false);
    }
    public OkCancelDialog() {
        this((Frame)null, false);
    }

    /** Opens the dialog. */
    public void open() {
        build();
        // The flag is reset before showing the dialog, because for a modal dialog setVisible
        // blocks until close. A reopened dialog would otherwise report the previous cancel.
        canceled = false;
        setVisible(true);
    }

    /** Closes and disposes the dialog. */
    public void close() {
        dispose();
    }

    public boolean hasBeenCanceled() {
        return canceled;
    }

    public final void build() {
        setup();
        layoutComponents();
        layoutDialog();
        setSize(getPreferredDialogSize());
        setLocationRelativeTo(getOwner());
        // This runs after layoutComponents, which set DISPOSE_ON_CLOSE, so this value wins. The
        // close box then acts only through the listener added next.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(createWindowListener());
    }
    
    public /*virtual*/ WindowListener createWindowListener() {
        return new WindowAdapter() {
            public final void windowClosing(WindowEvent e) {
                // Closing the window counts as a cancel, so canceled becomes true.
                cancelPressed();
            }
        };
    }

    /** Hook method to setup dialog. */
    public /*virtual*/ void setup() {}

    public final void layoutComponents() {
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        
        // The north component is optional; a null return leaves BorderLayout.NORTH empty. The
        // content is passed straight to applyBorder, so createContent must not return null.
        JComponent north = createNorthComponent();
        JComponent content = createContent();
        applyBorder(content);
        JComponent footer = createFooter();
        if(north != null)
            getContentPane().add(north, BorderLayout.NORTH);
        getContentPane().add(content, BorderLayout.CENTER);
        getContentPane().add(footer, BorderLayout.SOUTH);
    }

    /** Hook method to create a component north of the "content". */
    public /*virtual*/ JComponent createNorthComponent() {
        return null;
    }

    public abstract JComponent createContent();

    public /*virtual*/ void applyBorder(JComponent comp) {
        // The insets are 10 px at top and bottom and 30 px at left and right.
        comp.setBorder(new EmptyBorder(10, 30, 10, 30));
    }

    public /*virtual*/ JComponent createFooter() {
        JPanel footer = new JPanel(new BorderLayout());
        JComponent buttonPanel = createButtonPanel();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        footer.add(new JSeparator(), BorderLayout.NORTH);
        // The buttons sit at the east edge of the footer, below a separator line.
        footer.add(buttonPanel, BorderLayout.EAST);
        return footer;
    }

    public /*virtual*/ JComponent createButtonPanel() {
        // The grid has one row and two columns with 5 px gaps, so the buttons get equal widths.
        JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 5, 5));
        okButton = createOkButton();
        okButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                okPressed();
            }

        });
        buttonPanel.add(okButton);

        cancelButton = createCancelButton();
        // An override may return null to get an OK-only dialog. The grid then holds just the OK
        // button.
        if(cancelButton != null) {
	        cancelButton.addActionListener(new ActionListener() {
	            public final void actionPerformed(ActionEvent e) {
	                cancelPressed();
	            }
	        });
	        buttonPanel.add(cancelButton);
        }

        // set ok as default button
        getRootPane().setDefaultButton(okButton);
        // Because OK is the root pane's default button, pressing Enter triggers okPressed.
        return buttonPanel;
    }

    /** Hook method to create the ok button. */
    public /*virtual*/ JButton createOkButton() {
        // The button label is looked up by key through getString.
        return new JButton(getString("OK"));
    }

    /** Hook method to create the cancel button. */
    public /*virtual*/ JButton createCancelButton() {
        return new JButton(getString("CANCEL"));
    }

    /** Hook method to perform layouting before the dialog is displayed. */
    public /*virtual*/ void layoutDialog() {}

    /** Returns the preferred size of this dialog. */
    public Dimension getPreferredDialogSize() {
        // pack resizes the dialog to fit its components, and that size is then returned. This
        // method therefore changes the dialog as well as reporting a size.
        pack();
        return getSize();
    }

    /** Called when the user pressed ok. */
    public /*virtual*/ void okPressed() {
        canceled = false;
        close();
    }

    /** Called when the user pressed cancel/closed the window. */
    public /*virtual*/ void cancelPressed() {
        canceled = true;
        close();
    }

    public static String getString(String name) {
        return ApplicationConfig.getLocalizedString(name);
    }

    public static ImageIcon loadIcon(String path) {
        // The icon is built from whatever ApplicationConfig.instance resolves for the given path.
        return new ImageIcon(ApplicationConfig.instance.getResource(path));
    }
}

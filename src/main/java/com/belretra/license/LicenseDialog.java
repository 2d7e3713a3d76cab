/*
 * Modal dialog that collects license input through RequestPanel objects. Each panel gets a
 * reference to this dialog and has its component laid out in the content panel. On accept, the
 * code field is parsed into a LicenseCommand, which is kept only if it is active; every panel then
 * accepts, and the dialog closes only when LicenseManager.checkLicense(false) returns 1. A demo
 * button, shown when a config property allows it, switches LicenseManager to demo mode instead.
 * onClose ends by calling LicenseManager.closeApplication.
 */
package com.belretra.license;

import com.belretra.util.ApplicationConfig;
import com.belretra.util.Log;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.FormLayout;

import esign.BaseDialog;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicPanelUI;

public class LicenseDialog extends BaseDialog
{
    private ArrayList requestPanels = new ArrayList();
    private JTextField codeField;
    public LicenseCommand command;

    public LicenseDialog()
    {
        super(LicenseManager.getInstance().parentFrame);
        setModal(true);
    }

    /**
     * Sets the title and the header of this dialog.
     */
    @Override
    public final void setup()
    {
        setTitle(getString("LicenseDialog.title"));
        setHeader(getString("LicenseDialog.title"), "", null, 80);
    }

    /**
     * Returns the default action-button of this dialog.
     *
     * @return  the default action-button
     */
    @Override
    public final JButton getDefaultButton()
    {
        return okButton;
    }

    /**
     * Creates the content-panel of this dialog. This is the panel which
     * contains the components of the request panels.
     *
     * @return  the content-panel of this dialog
     */
    @Override
    public final JComponent createContentPanel()
    {
        ((JPanel)getContentPane()).setUI(new BasicPanelUI() {

                // Chooses which BaseDialog painter fills the content pane; it starts false, so
                // paintBackground is used.
                public boolean alternateBackground = false;

                @Override
                public final void paint(Graphics g, JComponent c)
                {
                    Graphics2D g2D = (Graphics2D)g;
                    int compWidth = c.getWidth();
                    int compHeight = c.getHeight();

                    Rectangle clip = g2D.getClipBounds();
                    // Without a clip region the whole component is painted.
                    if (clip == null)
                        clip = new Rectangle(0, 0, compWidth, compHeight);

                    if (alternateBackground)
                    {
                        BaseDialog.paintAlternateBackground(g2D, clip.x, clip.y, clip.width, clip.height, compWidth, compHeight);
                    }
                    else
                    {
                        BaseDialog.paintBackground(g2D, clip.x, clip.y, clip.width, clip.height, compWidth, compHeight);
                    }
                }
         });

        JPanel panel = new JPanel(null);
        panel.setOpaque(false);
        // A fixed 12dlu column followed by one column that grows with the dialog width.
        FormLayout layout = new FormLayout( "12dlu, fill:default:grow");

        PanelBuilder builder = new PanelBuilder(layout , panel);
        builder.setDefaultDialogBorder();

        // okButton comes from the base default button; this override of getDefaultButton returns
        // that field.
        okButton = super.getDefaultButton();

        // Only panels added before this method runs are laid out.
        Iterator iterator = requestPanels.iterator();
        while(iterator.hasNext())
        {
            RequestPanel reqPanel = (RequestPanel)iterator.next();
            addComponent(panel, reqPanel.getComponent(), null);
        }

        return builder.getPanel();
    }
    /**
     * Creates the buttonbar of this dialog. A demo button is added
     * if the property <code>LicenseManager.allowDemo</code> is TRUE.
     *
     * @return  the buttonbar of this dialog
     */
    @Override
    public final JComponent createButtonPanel()
    {
        JComponent jc = super.createButtonPanel();
        // The demo button appears only when the property equals "TRUE" in any case; a missing
        // property hides it.
        if("TRUE".equalsIgnoreCase(ApplicationConfig.getProperty("LicenseManager.allowDemo")))
        {
            JButton demoButton = new JButton(getString("LicenseDialog.demo.button.text"));
            demoButton.addActionListener(new ActionListener ()
            {
                @Override
                public void actionPerformed (ActionEvent ae)
                {
                    // Demo mode is set on LicenseManager before the dialog closes.
                    LicenseManager.getInstance().setDemo(true);
                    close();
                }
            });
            jc.add(demoButton);
        }
        return jc;
    }

    public final JButton getOkButton()
    {
        return okButton;
    }

    public final Object getPanelUi()
    {
        return panelUi;
    }
    
    public final void setCodeField(JTextField codeField)
    {
        this.codeField=codeField;
        // A new field discards the command parsed from the earlier field.
        command=null;
    }
    
    public final String getCodeText()
    {
        // Returns null when no code field has been set.
        if(codeField!= null)
            return codeField.getText();
        
        return null;
    }

    public final void addRequestPanel(RequestPanel panel)
    {
        if(panel == null)
            return;

        // Each panel gets a reference to this dialog before it is stored.
        panel.setDialog(this);
        requestPanels.add(panel);
    }

    public final void closeIfLicensed()
    {
        if(LicenseManager.getInstance().checkLicense(false) == 1)
            close();
    }

    @Override
    public final void validateAndAccept()
    {
        // Reset first so that a missing field, an unparsable code or an inactive command leaves
        // command null.
        command = null;
        if(codeField !=null)
        {
            command = LicenseCommand.createFromCode(codeField.getText().trim());
            if(command != null)
            {
                if(!command.isActive())
                {
                    // An inactive command is logged as expired or out of range and then dropped.
                    if(command.isExpired())
                        Log.log("expired");
                    else
                        Log.log("out of range");

                    command = null;
                }
                else Log.log("License Code entered");
            }
        }

        // Every panel accepts, whatever the outcome of the code.
        Iterator iterator = requestPanels.iterator();
        while(iterator.hasNext())
        {
            RequestPanel reqPanel = (RequestPanel)iterator.next();
            reqPanel.accept();
        }

        // The dialog stays open unless the new license check returns 1.
        closeIfLicensed();
    }

    @Override
    public final void onClose()
    {
        for(Iterator iterator = requestPanels.iterator(); iterator.hasNext(); iterator.next());
        super.onClose();
        // Runs after the base close handling has finished.
        LicenseManager.getInstance().closeApplication();
    }
}

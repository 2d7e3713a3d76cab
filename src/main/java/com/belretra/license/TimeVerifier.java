package com.belretra.license;

import com.belretra.util.ApplicationConfig;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Verifies the time limit of the machine licence: licensed while the clock of this
 * machine, confirmed by the user in the <code>TimeDialog</code>, is before the end date
 * of <code>license.exw</code>. The result is kept in the setting <code>TimeVerifier.licensed</code>.
 */
public class TimeVerifier implements LicenseVerifier
{
    public int checkLicense(boolean showDialogs)
    {
        if (!isLicensed() && showDialogs)
        {
            TimeDialog dialog = new TimeDialog(LicenseManager.getInstance().parentFrame);
            dialog.setVisible(true);
        }
        return isLicensed() ? 1 : 0;
    }

    private static boolean isLicensed()
    {
        return "true".equals(ApplicationConfig.getProperty("TimeVerifier.licensed"));
    }

    public String getOption(String name)
    {
        return null;
    }

    public RequestPanel createRequestPanel()
    {
        return null;
    }

    public static class TimeDialog extends JDialog
    {
        public TimeDialog(Frame owner)
        {
            super(owner, LicenseManager.getString("TimeVerifier.title"), true);
            JPanel buttons = new JPanel();
            JButton okButton = new JButton(LicenseManager.getString("OK"));
            okButton.addActionListener(new TimeVerifierTimeDialogClosure3(this));
            buttons.add(okButton);
            JButton cancelButton = new JButton(LicenseManager.getString("CANCEL"));
            cancelButton.addActionListener(new TimeVerifierTimeDialogClosure2(this));
            buttons.add(cancelButton);
            getContentPane().add(new JLabel(LicenseManager.getString("TimeVerifier.message") + " "
                    + DateFormat.getDateInstance().format(new Date())), BorderLayout.CENTER);
            getContentPane().add(buttons, BorderLayout.SOUTH);
            addComponentListener(new TimeVerifierTimeDialogClosure(this));
            pack();
            setLocationRelativeTo(owner);
        }

        public final void cancelPressed()
        {
            dispose();
        }

        /**
         * The user confirmed the date shown: licensed if it is before the end date of the licence.
         */
        public static void checkTime(TimeDialog dialog)
        {
            Date end = LicenseCheck.checkLicense() ? LicenseCheck.parseDate(LicenseCheck.endCode) : null;
            ApplicationConfig.setProperty("TimeVerifier.licensed", "" + (end != null && new Date().before(end)));
            dialog.dispose();
        }
    }
}

/*
 * Licenses the program through LicenseCheck: checkLicense gives 0 when that check fails or the
 * start date is still ahead, 3 once the end date has passed, and 1 otherwise. Its request panel
 * shows the code stored in licenseRequest.dat above an input field that it hands to the
 * LicenseDialog. On accept it writes the first part of the dialog's command to license.exw.
 * Options come from the configuration only for names that start with "MaschineVerifier.".
 */
package com.belretra.license;

import com.belretra.util.AppFolders;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.Log;
import com.belretra.util.Utilities;

import java.awt.Component;
import java.awt.GridLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Verifies the licence file <code>license.exw</code> that is bound to this machine
 * (see <code>LicenseCheck</code>). Without it, the request code for this machine is
 * written to <code>licenseRequest.dat</code> and shown in the <code>LicenseDialog</code>.
 */
public class MaschineVerifier implements LicenseVerifier
{
    public int checkLicense(boolean showDialogs)
    {
        if (!LicenseCheck.checkLicense())
            return 0;
        Date now = new Date();
        // A null date skips its test, so a missing start or end leaves that side of the period
        // open.
        Date start = LicenseCheck.parseDate(LicenseCheck.startCode);
        Date end = LicenseCheck.parseDate(LicenseCheck.endCode);
        if (start != null && now.before(start))
            return 0;
        // The start test runs first, so a start date still ahead yields 0 even when the end date
        // has also passed.
        if (end != null && now.after(end))
            return 3;
        return 1;
    }

    public String getOption(String name)
    {
        return name.startsWith("MaschineVerifier.") ? ApplicationConfig.getProperty(name) : null;
    }

    public RequestPanel createRequestPanel()
    {
        return new MaschineRequestPanel();
    }

    /**
     * @return the request code of this machine, or <code>null</code> if none has been written
     */
    public static String readRequestCode()
    {
        // The same folder key is used when accept writes license.exw, so both files sit in one
        // folder.
        File file = new File(AppFolders.resolvePath(35, "licenseRequest.dat")).getAbsoluteFile();
        try
        {
            FileInputStream in = new FileInputStream(file);
            try
            {
                // trim drops white space and line breaks around the stored code.
                return new String(Utilities.readAllBytes(in)).trim();
            }
            finally
            {
                in.close();
            }
        }
        catch (Exception e)
        {
            // A missing or unreadable file is logged and gives null.
            Log.d(e);
            return null;
        }
    }

    private static class MaschineRequestPanel implements RequestPanel
    {
        private LicenseDialog dialog;
        private JTextField codeField = new JTextField(30);

        public void setDialog(LicenseDialog dialog)
        {
            this.dialog = dialog;
            // Must run before accept, which reads dialog.command; it also gives the dialog the
            // field that the licence code is typed into.
            dialog.setCodeField(codeField);
        }

        public Component getComponent()
        {
            // The request file is read anew each time the panel is built.
            JTextField requestField = new JTextField(readRequestCode());
            requestField.setEditable(false);
            // Four rows: request label, request code, code label and input field.
            JPanel panel = new JPanel(new GridLayout(4, 1));
            panel.setOpaque(false);
            panel.add(new JLabel(LicenseManager.getString("MaschineVerifier.request")));
            panel.add(requestField);
            panel.add(new JLabel(LicenseManager.getString("MaschineVerifier.code")));
            panel.add(codeField);
            return panel;
        }

        /**
         * Writes the licence text of an accepted licence code as <code>license.exw</code>.
         */
        public void accept()
        {
            // Nothing is written when the dialog holds no command or the command has no parts.
            if (dialog.command == null || dialog.command.parts.length == 0)
                return;
            try
            {
                FileOutputStream out = new FileOutputStream(AppFolders.resolvePath(35, "license.exw"));
                out.write(dialog.command.parts[0].getBytes());
                out.close();
            }
            catch (Exception e)
            {
                Log.d(e);
            }
        }
    }
}

/*
 * Builds and shows an About dialog with an image above a text block. The dialog title and image
 * path come from configuration keys formed from the action id, and the image path is localized to
 * the app locale. The text block lists the application name, version, license request number and
 * license number. Each line appears only when its label key resolves to a non-null string, and the
 * two license values are read through readFileOrDefault from files that AppFolders resolves.
 */
package com.belretra.assortment.action;

import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.Utilities;
import com.belretra.util.AppFolders;
import com.belretra.util.ApplicationConfig;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import esign.AwtUtilities;
import esign.TitledDialog;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class AboutAction extends AbstractMenuAction {

    private static Logger log = Logger.getLogger("com.belretra.generic_client.actions.AboutAction");

    public AboutAction(String key) {
        super(key);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        TitledDialog dialog = new TitledDialog(DefaultAssortmentApp.instance.frame, getString(getId() + ".dialog.title"));
        String imagePath = ApplicationConfig.getProperty(getId() + ".dialog.image");
        // The configured path goes through Utilities.localizePath with the current locale's string
        // form, so a locale-specific image can replace the default one.
        imagePath = Utilities.localizePath(imagePath, DefaultAssortmentApp.instance.locale.toString());

        JPanel panel = new JPanel();
        FormLayout layout = new FormLayout("pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
        CellConstraints cc = new CellConstraints();
        builder.appendRow("pref");
        builder.add(new JLabel(new ImageIcon(AwtUtilities.getImage(imagePath))));

        StringBuffer buffer = new StringBuffer();
        String s;

        // Each info line has the form "label: value\n", and a missing label drops the whole line,
        // so with all four labels absent the buffer stays empty.
        s = ApplicationConfig.getLocalizedString("About.info.applicationname", true);
        if (s != null) {
            buffer.append(s);
            buffer.append(": ");
            buffer.append(getString("Application.title"));
            buffer.append('\n');
        }

        s = ApplicationConfig.getLocalizedString("About.info.version", true);
        if (s != null) {
            buffer.append(s);
            buffer.append(": ");
            buffer.append(ApplicationConfig.getProperty("VERSION"));
            buffer.append('\n');
        }

        s = ApplicationConfig.getLocalizedString("About.info.requestnumber", true);
        if (s != null) {
            buffer.append(s);
            buffer.append(": ");
            buffer.append(readFileOrDefault(AppFolders.resolvePath(35, "licenseRequest.dat")));
            buffer.append('\n');
        }

        s = ApplicationConfig.getLocalizedString("About.info.licensenumber", true);
        if (s != null) {
            buffer.append(s);
            buffer.append(": ");
            buffer.append(readFileOrDefault(AppFolders.resolvePath(35, "license.exw")));
            buffer.append('\n');
        }

        // The 10px spacer row and the text row are added only when some line was built; nextRow(2)
        // steps over the spacer so the text lands in the second new row.
        if (buffer.length() > 0) {
            builder.appendRow("10px");
            builder.appendRow("pref");
            builder.nextRow(2);

            JTextArea textArea = new JTextArea(buffer.toString());
            textArea.setEditable(false);
            textArea.setFocusable(false);
            textArea.setOpaque(false);
            // Using a fresh JLabel's font, no opacity and no focus makes the read-only text area
            // look like label text rather than an input.
            textArea.setFont(new JLabel().getFont());
            cc.insets.left = 20;
            builder.add(textArea, cc.xy(builder.getColumn(), builder.getRow()));
        }

        dialog.contentPanel = panel;
        dialog.open();
    }

    /**
     * Returns the file's whole content decoded with the platform default charset. If the file does
     * not exist or reading throws, it returns the localized "About.info.unregistered" text
     * instead. A read failure is logged as a warning and never rethrown.
     */
    public static String readFileOrDefault(String path) {
        String value = getString("About.info.unregistered");
        final File file = new File(path);
        if (file.exists()) {
            try {
                InputStream in = new FileInputStream(file);
                final byte[] bytes = com.belretra.util.Utilities.readAllBytes(in);
                in.close();
                value = new String(bytes);
            }
            catch (Exception e) {
                log.log(Level.WARNING, "Can't read '" + path + "'", e);
            }
        }
        return value;
    }
}

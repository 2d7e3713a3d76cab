/*
 * Save dialog that, on approval, asks the user through a localized yes/no dialog before accepting
 * a file that already exists; any answer but yes keeps the chooser open.
 */
package esign;

import com.belretra.util.ApplicationConfig;

import java.io.File;
import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * A file chooser for saving: asks before an existing file is chosen.
 */
public class SaveFileChooser extends JFileChooser
{
    public SaveFileChooser(String directory)
    {
        super(directory);
    }

    public void approveSelection()
    {
        File file = getSelectedFile();

        // The file name fills the placeholder of the Overwrite.text pattern; closing the dialog is
        // also not YES_OPTION, so the selection then stays unapproved.
        if (file != null && file.exists() &&
            JOptionPane.showConfirmDialog(this,
                MessageFormat.format(ApplicationConfig.getLocalizedString("Overwrite.text"), new Object[] {file.getName()}),
                ApplicationConfig.getLocalizedString("WARNING"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
          return;

        super.approveSelection();
    }

    public File getChosenFile()
    {
        return getSelectedFile();
    }

    /**
     * Both getters return getSelectedFile, which is null when nothing is chosen.
     */
    public File getSelectedSaveFile()
    {
        return getSelectedFile();
    }
}

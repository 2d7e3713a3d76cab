package esign;

import com.belretra.generic_client.AbstractB3DClient;
import com.belretra.util.ApplicationConfig;

/**
 * Asks for the name of a new file of a list (favourites, room templates).
 */
public final class FileNameDialogs
{
    /**
     * Returns the name entered (without extension), or null when the user cancelled or entered none.
     * @param key resource key; key + ".title" and key + ".text" are the dialog texts
     */
    public static String askFileName(AbstractB3DClient client, String key)
    {
        String name = InputDialogs.showInputDialog(client.frame,
            ApplicationConfig.getLocalizedString(key + ".title"), ApplicationConfig.getLocalizedString(key + ".text"),
            ApplicationConfig.getLocalizedString("OK"), ApplicationConfig.getLocalizedString("CANCEL"));

        if (name == null || (name = name.trim()).length() == 0)
          return null;
        return name;
    }
}

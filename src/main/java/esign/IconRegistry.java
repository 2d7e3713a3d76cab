package esign;

import java.awt.Image;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The icons of the application by image path, each loaded once.
 */
public final class IconRegistry
{
    public static IconRegistry getInstance()
    {
        return instance;
    }

    /** Returns the icon of the image at the path, or null when there is none. */
    public synchronized Icon getIcon(String path)
    {
        if (!icons.containsKey(path))
        {
            Image image = AwtUtilities.getImage(path);
            icons.put(path, (image != null) ? new ImageIcon(image) : null);
        }
        return (Icon)icons.get(path);
    }

    private static final IconRegistry instance = new IconRegistry();

    private final Map icons = new HashMap();
}

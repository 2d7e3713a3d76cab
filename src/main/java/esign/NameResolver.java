package esign;

import java.io.File;

/**
 * Chooses the files a FileNode shows as children and the names it shows for them.
 */
public interface NameResolver
{
    String getName(File file);

    boolean accept(File file);
}

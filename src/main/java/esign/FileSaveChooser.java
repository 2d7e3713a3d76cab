package esign;

/**
 * SaveFileChooser under the name the export dialog uses.
 */
public final class FileSaveChooser extends SaveFileChooser
{
    public FileSaveChooser(String directory)
    {
        super(directory);
    }
}

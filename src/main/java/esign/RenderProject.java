package esign;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * A RenderMan project: the folder that holds its materials, lights, shaders and
 * textures, and the RIB commands (options) put into every scene file.
 */
public final class RenderProject {

    public File file;

    public File folder;

    public String name;

    public String description;

    /** RIB command lines */
    public List commands;

    /**
     * @param file the project file (project.xml) in the project folder
     */
    public RenderProject(File file) {
        this.file = file;
        this.folder = file.getParentFile();
    }

    /**
     * @return the folder of the project's texture files
     */
    public final File getFileName() {
        return new File(folder, "textures");
    }

    /**
     * Removes the first command with the given name from the list.
     *
     * @return its arguments, null if there is none
     */
    public final String findCommandValue(List commands, String command) {
        for (Iterator i = commands.iterator(); i.hasNext();) {
            String line = ((String) i.next()).trim();
            if (line.equals(command) || line.startsWith(command + " ")) {
                i.remove();
                return line.substring(command.length()).trim();
            }
        }
        return null;
    }

    /**
     * @param file a scene file, relative to the project folder
     * @return the scene file in the project folder
     */
    public final Object load(File file) {
        return new File(folder, file.getPath());
    }
}

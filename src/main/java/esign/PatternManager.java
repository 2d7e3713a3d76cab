package esign;

import com.belretra.util.AppFolders;
import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.DefaultListModel;

/**
 * The pattern definitions known to the program, by key, and the patterns in use
 * read from the pattern files (a definition by its key and the catalog items laid in it).
 */
public class PatternManager {
    public Map patterns = new LinkedHashMap();
    /** The patterns in use read, by their file. */
    public Map files = new HashMap();
    /** Logs the pattern files that cannot be read. */
    private static final ErrorHandler errorHandler = new DefaultPersistenceCallback();

    public Pattern findPattern(String key) {
        return (Pattern) patterns.get(key);
    }

    /** The name shown for a pattern. */
    public String getName(Pattern pattern) {
        if (pattern.displayName != null)
            return pattern.displayName;
        return pattern.name != null ? pattern.name : pattern.key;
    }

    /**
     * Reads the patterns in use of the .xml files of the folder (in the application's folder), in the order of
     * their names, with the XStream set up for patterns (Appearance2 by PatternObjectConverter and PatternConverter).
     */
    public DefaultListModel loadPatterns(String folder, XStream xstream) {
        DefaultListModel list = new DefaultListModel();
        File[] children = new File(AppFolders.resolvePath(35, folder)).listFiles();
        if (children == null)
            return list;
        Arrays.sort(children);
        for (int i = 0; i < children.length; i++) {
            if (!children[i].getName().toLowerCase().endsWith(".xml"))
                continue;
            try {
                Appearance2 pattern = (Appearance2) xstream.fromXML(children[i]);
                files.put(children[i], pattern);
                list.addElement(pattern);
            } catch (Exception e) {
                errorHandler.onFailure(children[i], e, true);
            }
        }
        return list;
    }

    /** The label of a node of the pattern folder: the name of the pattern read from its file, else the node's name. */
    public String getLabel(FileNode node) {
        Appearance2 pattern = (Appearance2) files.get(node.file);
        return pattern != null && pattern.pattern != null ? getName(pattern.pattern) : node.getName();
    }

    /** The icon image of the pattern read from the node's file, or null. */
    public String getIconName(FileNode node) {
        Appearance2 pattern = (Appearance2) files.get(node.file);
        return pattern != null && pattern.pattern != null ? pattern.pattern.image : null;
    }
}

package esign;

import com.belretra.util.MessageResources;

import java.util.ArrayList;

/**
 * Installs the patterns chosen for a region and knows the built-in layings by their type number
 * (0-2 herringbone, 3 wild bond, 4-7 bar bond 1:1 to 1:4, 8 cube, 9 ladder, 10 English bond).
 */
public class PatternInstaller extends PatternManager {
    private static final String[] KEYS = {"herringbone", "double_herringbone", "triple_herringbone", "wild",
            "regular_1_1", "regular_1_2", "regular_1_3", "regular_1_4", "cube", "ladder", "english"};
    public static final PatternInstaller instance = new PatternInstaller();

    public PatternInstaller() {
        for (int i = 0; i < KEYS.length; i++) {
            Pattern pattern = new Pattern();
            pattern.key = KEYS[i];
            // a built-in laying lays one item
            pattern.addElement(new ItemCondition());
            patterns.put(KEYS[i], pattern);
        }
    }

    /** Checks main patterns (group 0) and frieze patterns (group 1) of the installation; errors go to the log. */
    public void install(ItemGroup installation, PatternManager manager, MessageLog log, MessageResources resources) {
        PatternValidator validator = new PatternValidator(manager);
        for (int i = 0; i < installation.getPrimaryCount(); i++)
            validator.validate(installation.getPrimaryItem(i).primary, 0, log, resources);
        for (int i = 0; i < installation.getSecondaryCount(); i++)
            validator.validate(installation.getSecondaryItem(i).primary, 1, log, resources);
    }

    /** The key of a built-in laying; items gets the item of each element (the assortment's item for all). */
    public static String resolvePatternName(int type, String sortimentKey, ArrayList items) {
        if (type < 0 || type >= KEYS.length)
            return null;
        items.add(sortimentKey);
        return KEYS[type];
    }

    /** The type number of a built-in laying, -1 for other patterns. */
    public static int indexOfPattern(String key) {
        for (int i = 0; i < KEYS.length; i++)
            if (KEYS[i].equals(key))
                return i;
        return -1;
    }
}

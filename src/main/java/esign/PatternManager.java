package esign;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The pattern definitions known to the program, by key.
 */
public class PatternManager {
    public Map patterns = new LinkedHashMap();

    public Pattern findPattern(String key) {
        return (Pattern) patterns.get(key);
    }

    /** The name shown for a pattern. */
    public String getName(Pattern pattern) {
        if (pattern.displayName != null)
            return pattern.displayName;
        return pattern.name != null ? pattern.name : pattern.key;
    }
}

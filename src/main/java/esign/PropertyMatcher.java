package esign;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Tries to match an article number against a pattern and a fixed
 * set of property values against the properties of a catalog item.
 */
public final class PropertyMatcher {
    /**
     * Pattern compared with the article number.
     */
    private String pattern;
    
    /**
     * Determines how the pattern is matched:
     * 0 equals, 1 starts with, 2 ends with, 3 contains.
     */
    private int matchMode;
    
    /**
     * External article number representing a specific {@link CatalogItem}.
     */
    private String articleNumber;
    
    /**
     * Contains a partial set of the properties from a catalog item that need
     * to match.
     */
    private HashMap properties = new HashMap();
    
    
    // --------------------------------------------------------------------------
    public final void addProperty(String key, String value) {
        properties.put(key, value);
    }
    
    public final void setPattern(String pattern, int matchMode) {
        this.pattern = pattern;
        this.matchMode = matchMode;
    }
    
    public final boolean matches(String articleNumber, CatalogItem item) {

        if((pattern != null 
        && !matchesPattern(articleNumber))
        || this.articleNumber != null 
        && !this.articleNumber.equals(item.getProperty("externID")) ) {
            return false;
        }
        
        if(!matchesProperties(item)) {
            return false;
        }
        
        return true;
    }
    
    // --------------------------------------------------------------------------
    private boolean matchesPattern(String name) {
        switch(matchMode) {
            case 0: return name.equals(pattern);
            case 1: return name.startsWith(pattern);
            case 2: return name.endsWith(pattern);
            case 3: return name.contains(pattern);
        }
        return false;
    }
    
    private boolean matchesProperties(CatalogItem item) {
        for(Iterator entries = properties.entrySet().iterator(); entries.hasNext(); ) {
            Map.Entry entry = (Map.Entry)entries.next();
            if(!((String)entry.getValue()).equals(item.getProperty((String)entry.getKey()))) {
                return false;
            }
        }
        return true;
    }
    
    // --------------------------------------------------------------------------
    @Override
    public final String toString() {
        StringBuffer text = new StringBuffer();
        text.append("|  |- ");
        text.append(getClass().getSimpleName());
        text.append("\n|     > patternKey: ");
        text.append(pattern);
        text.append("\n|     > articleNumber: ");
        text.append(articleNumber);
        for(Iterator entries = properties.entrySet().iterator(); entries.hasNext(); ) {
            Map.Entry entry = (Map.Entry)entries.next();
            text.append("\n|     > ");
            text.append((String)entry.getKey());
            text.append(": ");
            text.append((String)entry.getValue());
        }
        return text.toString();
    }
}

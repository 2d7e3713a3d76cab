package esign;

import com.belretra.util.ApplicationConfig;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders a pattern choice (an Appearance2) in a list by the name its PatternManager gives the pattern.
 */
public class PatternListCellRenderer extends DefaultListCellRenderer {
    public PatternManager patternManager;

    public PatternListCellRenderer(PatternManager patternManager) {
        this.patternManager = patternManager;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        if (value instanceof Appearance2 && ((Appearance2)value).pattern != null) {
            Pattern pattern = ((Appearance2)value).pattern;
            value = patternManager != null ? patternManager.getName(pattern) : pattern.key;
        } else if (value instanceof Appearance2) {
            // no pattern definition: named as PatternValidator names it
            value = ApplicationConfig.getLocalizedString("Parquet.no_pattern_definition");
        }
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
}

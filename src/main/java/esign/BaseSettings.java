/*
 * Palette tool entry that shows the arrow icons and activates SelectionTool.
 */
package esign;

public class BaseSettings extends PaletteTool {

    public BaseSettings() {
        this((String) null);
    }

    public BaseSettings(String label) {
        this(label, (String) null);
    }

    public BaseSettings(String label, String description) {
        super(label, description, SharedImages.arrow16, SharedImages.arrow24,
              SelectionTool.class);
        // A null or empty label is replaced by ComponentRegistry.defaultLabel, so the shorter
        // constructors end up with it.
        if (label == null || label.length() == 0) {
            this.setLabel(ComponentRegistry.defaultLabel);
        }
    }
}

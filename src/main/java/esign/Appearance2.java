package esign;

import com.belretra.parquet.pattern.InstallableItem;

/**
 * A laying pattern in use: the pattern definition and the item laid in each of its elements.
 */
public class Appearance2 {
    public Pattern pattern;
    /** The pattern laid out for the items (element geometry fitted to their sizes). */
    public Pattern layout;
    public InstallableItem[] items = new InstallableItem[0];

    public void setLayout(Pattern layout) {
        this.layout = layout;
    }

    public void setItems(InstallableItem[] items) {
        this.items = items;
    }

    public void setPattern(Pattern pattern) {
        this.pattern = pattern;
    }

    public int getItemCount() {
        return items.length;
    }

    public InstallableItem getItem(int index) {
        return index < items.length ? items[index] : null;
    }

    public void setItem(int index, InstallableItem item) {
        if (index >= items.length) {
            InstallableItem[] grown = new InstallableItem[index + 1];
            System.arraycopy(items, 0, grown, 0, items.length);
            items = grown;
        }
        items[index] = item;
    }

    public void copyTo(Appearance2 target) {
        target.pattern = pattern;
        if (layout == null) {
            target.layout = null;
        } else {
            target.layout = new Pattern();
            layout.copyTo(target.layout);
        }
        target.items = (InstallableItem[]) items.clone();
    }

    public boolean isEqualTo(Appearance2 other) {
        return pattern == other.pattern && (layout == null ? other.layout == null : other.layout != null && layout.sameAs(other.layout)) && sameItems(other);
    }

    /** A pattern read back holds new item instances: the same items are those of the same keys. */
    private boolean sameItems(Appearance2 other) {
        if (items.length != other.items.length) return false;
        for (int i = 0; i < items.length; i++) {
            if (items[i] != other.items[i] && (items[i] == null || other.items[i] == null || !items[i].getKey().equals(other.items[i].getKey()))) return false;
        }
        return true;
    }
}

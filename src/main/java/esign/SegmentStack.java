/*
 * Holds two ordered lists of Settings (primary and secondary) together with a rotation and an int
 * of flags, and offers a deep copy into another stack, a value comparison and a string key built
 * from the first primary item. copyTo and isEqualTo treat both lists the same way, comparing or
 * copying item by item in order.
 */
package esign;

import com.belretra.util.Utilities;

import java.util.ArrayList;

public class SegmentStack {
    public ArrayList primaryItems = new ArrayList();
    public ArrayList secondaryItems = new ArrayList();
    public double rotation = 0.0;
    public int flags = 0;
    /**
     * Static and non-final, so one value is shared by every instance and changing it changes all
     * keys built afterwards.
     */
    public static String separator = "~";


    public final int getPrimaryCount() {
        return this.primaryItems.size();
    }

    public final Settings getPrimaryItem(int index) {
        return (Settings)this.primaryItems.get(index);
    }

    public final void addPrimaryItem(Settings cell) {
        this.primaryItems.add(cell);
    }

    public final int getSecondaryCount() {
        return this.secondaryItems.size();
    }

    public final Settings getSecondaryItem(int index) {
        return (Settings)this.secondaryItems.get(index);
    }

    public final void addSecondaryItem(Settings cell) {
        this.secondaryItems.add(cell);
    }

    /**
     * Clears the target's lists and fills them with new Settings, each filled by item.copyTo(copy,
     * skipData), so the target holds none of this stack's Settings objects.
     */
    public final void copyTo(SegmentStack segmentStack, boolean skipData) {
        segmentStack.rotation = this.rotation;
        segmentStack.flags = this.flags;
        segmentStack.primaryItems.clear();
        for (int i = 0; i < this.primaryItems.size(); i++) {
            Settings item = (Settings)this.primaryItems.get(i);
            Settings copy = new Settings();
            item.copyTo(copy, skipData);
            segmentStack.addPrimaryItem(copy);
        }
        segmentStack.secondaryItems.clear();
        for (int i = 0; i < this.secondaryItems.size(); i++) {
            Settings item = (Settings)this.secondaryItems.get(i);
            Settings copy = new Settings();
            item.copyTo(copy, skipData);
            segmentStack.addSecondaryItem(copy);
        }
    }

    public final boolean isEqualTo(SegmentStack segmentStack) {
        if (segmentStack == this) {
            return true;
        }
        if (this.rotation != segmentStack.rotation) {
            return false;
        }
        if (this.flags != segmentStack.flags) {
            return false;
        }
        if (!listsEqual(this.primaryItems, segmentStack.primaryItems)) {
            return false;
        }
        if (!listsEqual(this.secondaryItems, segmentStack.secondaryItems)) {
            return false;
        }
        return true;
    }

    /**
     * Order matters: items are matched index by index with equalsState. Two null entries at one
     * index match, while a null and a non-null entry do not.
     */
    public static boolean listsEqual(ArrayList list1, ArrayList list2) {
        if (list1 == list2) {
            return true;
        }
        if (list1 == null || list2 == null) {
            return false;
        }
        int size = list1.size();
        if (list2.size() != size) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            Settings cell1 = (Settings)list1.get(i);
            Settings cell2 = (Settings)list2.get(i);
            if (cell1 == null) {
                if (cell2 != null) {
                    return false;
                }
            }
            else if (!cell1.equalsState(cell2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Needs at least one primary item, and that item's primary appearance and layout must be
     * non-null. With layout key "L", item keys "a" and "b" and a weight of pi/2, the key is
     * "L~a~b~90.0".
     */
    public final String buildKey() {
        Settings cell = this.getPrimaryItem(0);
        Appearance2 slot = cell.primary;
        Pattern layoutSpec = slot.layout;
        StringBuffer buffer = new StringBuffer();
        buffer.append(layoutSpec.key);
        buffer.append(separator);
        for (int i = 0; i < slot.getItemCount(); i++) {
            String str = slot.getItem(i).getKey();
            // Each item key is escaped by Utilities.escapeFileName before it is joined with the
            // separator.
            str = Utilities.escapeFileName(str);
            buffer.append(str);
            buffer.append(separator);
        }
        buffer.append(Math.toDegrees(cell.weight));
        return buffer.toString();
    }


}

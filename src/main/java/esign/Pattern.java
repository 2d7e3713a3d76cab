package esign;

import com.belretra.parquet.pattern.InstallableItem;
import com.belretra.util.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * A class that defines the scheme of an assortment.
 */
public class Pattern {
    //{Properties
    public String key;
    public String subtitle;
    public boolean active;
    public String name;
    public String description;
    public String image;
    public String displayName;
    /** Key of the price list group the pattern is priced in. */
    public String priceGroup;
    /** Name of the PatternLayoutFactory layout ("irregular", ...), null for the elements as defined. */
    public String layoutType;
    /** Pieces of different elements that overlap are merged. */
    public boolean mergeOverlaps;

    public final int elementCount() {
        return elements.size();
    }

    public final ItemCondition getElement(final int index) {
        return (ItemCondition)elements.get(index);
    }

    public final void addElement(final ItemCondition element) {
        elements.add(element);
    }

    /** Creates an index mapping for the elements. Visible elements get their
      * own slot; a hidden element whose condition has the same settings as an
      * earlier element shares that element's slot. With trim, the slots are
      * numbered consecutively; otherwise element indices are used.
      */
    public final int[] computeIndexMap(final boolean trim) {
        int i;
        int map[];
        ItemCondition condition;
        int already;
        int index;
        final int elementCount = elements.size();
        // Example: visible A, then hidden B with the same settings as A, then visible C gives [0,
        // 0, 1] with trim and [0, 0, 2] without.
        map = new int[elementCount];
        index = 0;
        for (i = 0; i < elementCount; i += 1) {
            // Update the map
            condition = (ItemCondition)elements.get(i);
            if (!condition.visible) {
                // Only hidden elements look for an earlier match, and that match may be visible or
                // hidden; visible elements always get a slot of their own even when their settings
                // repeat.
                already = findEqualIndex(i);
                if (already != -1) {
                    // already is below i, so map[already] has been filled in.
                    map[i] = trim ? map[already] : already;
                } else {
                    if (trim) {
                        map[i] = index;
                        index += 1;
                    } else {
                        map[i] = i;
                    }
                }
            } else {
                if (trim) {
                    map[i] = index;
                    index += 1;
                } else {
                    map[i] = i;
                }
            }
        }
        return map;
    }

    // Flags
    private boolean[] flags;

    public final boolean getFlag(final int index) {
        return flags[index];
    }

    public final void setFlag(final int index, final boolean flag) {
        flags[index] = flag;
    }

    // Properties
    /** Custom properties defined by the user. */
    public HashMap properties;
    //}Properties

    //{Member Variables
    /** The affected elements. */
    public ArrayList elements;

    /** A shared script scope for uniform namespace referencing. */
    public ScriptScope scope;

    /** Set by a layout when its elements leave a remainder of the items. */
    public boolean hasRemainder;
    //}Member Variables

    //{Constructors
    public Pattern() {
        active = true;
        int j;
        // Two flags, both true by default; getFlag and setFlag accept index 0 or 1 only.
        flags = new boolean[2];
        for (j = 0; j < 2; j += 1)
            flags[j] = true;
        elements = new ArrayList();
    }
    //}Constructors

    //{Methods
    /** Overwrites the properties of another plan with these settings. */
    public final void copyTo(final Pattern dest) {
        dest.key = key;
        dest.subtitle = subtitle;
        dest.active = active;
        dest.name = name;
        dest.description = description;
        dest.image = image;
        dest.displayName = displayName;
        dest.priceGroup = priceGroup;
        dest.layoutType = layoutType;
        dest.mergeOverlaps = mergeOverlaps;
        // Both plans get two flags from the constructor, so the lengths match.
        System.arraycopy(flags, 0, dest.flags, 0, flags.length);
        if (properties == null) {
            dest.properties = null;
        } else {
            // HashMap.clone copies the map but not its keys and values.
            dest.properties = (HashMap)properties.clone();
        }
        // Dest elements are rebuilt in source order, so when findSharedIndex returns an earlier
        // index, dest already holds the copy at that index. The new copy takes over its condition
        // instance, which keeps conditions shared in dest exactly where they are shared in this
        // plan.
        dest.elements.clear();
        int i;
        ItemCondition elem1;
        ItemCondition elem2;
        int index;
        for (i = 0; i < elements.size(); i += 1) {
            elem1 = (ItemCondition)elements.get(i);
            elem2 = new ItemCondition();
            elem1.copyTo(elem2);
            // Share the internal settings if appropriate
            index = findSharedIndex(i);
            if (index != -1)
                elem2.condition = dest.getElement(index).condition;
            dest.addElement(elem2);
        }
    }

    /** Returns a flag indicating if this plan looks like the other plan. */
    public final boolean sameAs(final Pattern p) {
        // p must not be null; its fields are read without a check.
        if (p == this)
            return true;
        return Utilities.equals(key, p.key)
                && Utilities.equals(subtitle, p.subtitle)
                && Utilities.equals(name, p.name)
                && Utilities.equals(description, p.description)
                && Utilities.equals(image, p.image)
                && Utilities.equals(displayName, p.displayName)
                && active == p.active && Arrays.equals(flags, p.flags)
                && Utilities.equals(properties, p.properties)
                && elementsEqual(p);
    }

    /** Determines if the elements of two plans are equal. */
    public final boolean elementsEqual(final Pattern p) {
        final ArrayList other = p.elements;
        if (elements == other)
            return true;
        if (elements == null || other == null)
            return false;
        final int size = elements.size();
        if (other.size() != size)
            return false;
        ItemCondition elem1;
        ItemCondition elem2;
        int i;
        for (i = 0; i < size; i += 1) {
            elem1 = (ItemCondition)elements.get(i);
            elem2 = (ItemCondition)other.get(i);
            // A null element equals only a null element at the same position.
            if (elem1 == null ? elem2 != null : !elem1.sameAs(elem2))
                return false;
        }
        return true;
    }
    //}Methods

    /** Compares the given index with previous indices to determine if an 
      * element with the same settings appears earlier.
      */
    public final int findEqualIndex(final int index) {
        final Condition c1 = getElement(index).condition;
        ItemCondition other;
        int j;
        for (j = 0; j < index; j += 1) {
            other = (ItemCondition)elements.get(j);
            if (c1.equalsSettings(other.condition))
                return j;
        }
        return -1;
    }

    /** Returns the index of an earlier element sharing the same condition
      * instance, or -1.
      */
    public final int findSharedIndex(final int index) {
        final Condition c1 = getElement(index).condition;
        ItemCondition other;
        int j;
        for (j = 0; j < index; j += 1) {
            other = (ItemCondition)elements.get(j);
            if (c1 == other.condition)
                return j;
        }
        return -1;
    }

    /** Defines variables to describe the geometry of each component. */
    public final void defineItemVariables(final ScriptScope scope,
            final InstallableItem[] items) {
        int e;
        InstallableItem item;
        for (e = 0; e < elements.size(); e += 1) {
            item = items != null && e < items.length ? items[e] : null;
            scope.define("e" + e + ".length",
                            new Double(item != null ? item.getDepth() : 0));
            scope.define("e" + e + ".width",
                            new Double(item != null ? item.getWidth() : 0));
        }
        // Resets the plain names to 0; passesItems rebinds them for each element.
        scope.define("length", new Double(0));
        scope.define("width", new Double(0));
    }

    /** Evaluates the conditions of the plan with the given evaluator and
      * keeps the evaluator's scope for later item checks.
      */
    public final boolean evaluate(final ScriptContext eval,
            final AssortmentSource source) {
        //{Declare
        boolean pass = true;
        ItemCondition elem;
        int i;
        //}Declare
        scope = eval.parser;
        // Every geometry variable starts at zero so that values can refer to them before any item
        // is known.
        scope.define("length", new Double(0));
        scope.define("width", new Double(0));
        for (i = 0; i < elements.size(); i += 1) {
            elem = (ItemCondition)elements.get(i);
            scope.define("e" + i + ".length", new Double(0));
            scope.define("e" + i + ".width", new Double(0));
            // Since &= does not short-circuit, a failure here still lets the second loop call
            // evaluateConditions on the first element before it breaks.
            pass &= elem.evaluateValues(eval, source);
            if (!pass)
                break;
        }
        // Evaluate the rest of the conditions
        for (i = 0; i < elements.size(); i += 1) {
            elem = (ItemCondition)elements.get(i);
            pass &= elem.evaluateConditions(eval, source);
            // An element's values are evaluated a second time only when its conditions pass.
            if (pass)
                pass &= elem.evaluateValues(eval, source);
            if (!pass)
                break;
        }
        return pass;
    }

    /** Returns true when every element is unconditional; otherwise evaluates
      * the plan in a default context.
      */
    public final boolean validate(final AssortmentSource source) {
        //{Declare
        int i;
        boolean pass = true;
        //}Declare
        for (i = 0; i < elements.size() && (pass &= ((ItemCondition)elements
                .get(i)).isUnconditional());) {
            i += 1;
        }
        if (pass)
            return true;
        // Evaluate the plan normally
        return evaluate(createDefaultContext(), source);
    }

    /** Checks each element against the given items, using the scope of the
      * last evaluation. Passes when no evaluation has happened yet.
      */
    public final boolean passesItems(final InstallableItem[] items,
            final AssortmentSource source) {
        if (scope == null)
            return true;
        boolean pass = true;
        int i;
        InstallableItem item;
        final ScriptContext eval;
        // Sets e<n>.length and e<n>.width for all elements first, so each element's check can see
        // the geometry of the others. Missing or null items count as 0, and items beyond the
        // element count are ignored.
        defineItemVariables(scope, items);
        eval = new ScriptContext(scope);
        for (i = 0; i < elements.size(); i += 1) {
            item = items != null && i < items.length ? items[i] : null;
            // length and width are rebound to the current element's item; the item's depth becomes
            // "length".
            scope.define("length", new Double(item != null ? item.getDepth() : 0));
            scope.define("width", new Double(item != null ? item.getWidth() : 0));
            pass &= ((ItemCondition)elements.get(i))
                    .passesItem(eval, source);
            if (!pass)
                break;
        }
        return pass;
    }

    /** Like passesItems, but uses each element's alternate item check. */
    public final boolean passesItemsAlt(final InstallableItem[] items,
            final AssortmentSource source) {
        if (scope == null)
            return true;
        boolean pass = true;
        int i;
        InstallableItem item;
        final ScriptContext eval;
        defineItemVariables(scope, items);
        eval = new ScriptContext(scope);
        for (i = 0; i < elements.size(); i += 1) {
            item = items != null && i < items.length ? items[i] : null;
            scope.define("length", new Double(item != null ? item.getDepth() : 0));
            scope.define("width", new Double(item != null ? item.getWidth() : 0));
            pass &= ((ItemCondition)elements.get(i))
                    .passesItemAlt(eval, source);
            if (!pass)
                break;
        }
        return pass;
    }

    /** Creates a generic evaluation context. */
    public static ScriptContext createDefaultContext() {
        final ScriptContext eval = new ScriptContext();
        eval.registerStandardConstants();
        eval.registerStandardFunctions();
        // NaN results are not allowed in contexts made here.
        eval.allowNan = false;
        return eval;
    }
}

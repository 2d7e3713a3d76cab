/*
 * Holds one texture entry: an id, ordered file names, a property map, status, priority, preview
 * file name and owner. It is its own dependent value, so getValue returns the object itself and
 * setValue ignores its argument. clone and copyTo duplicate every field, sameAs compares them all,
 * and resolveProperties rewrites property values in place through TextureTree.
 */
package com.belretra.assortment;

import com.belretra.assortment.model.KeyValueModel;
import com.belretra.jdbc.IDependentValue;
import com.belretra.util.Utilities;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A texture entry with all the properties.
 */
public class Texture extends KeyValueModel implements IDependentValue {
    /**
     * clone and copyTo copy the elements into the other texture's own list, so the list object
     * itself is not shared.
     */
    public ArrayList fileNames = new ArrayList();
    /**
     * Insertion-ordered, so resolveProperties and the XML converter visit properties in the order
     * they were added.
     */
    public LinkedHashMap properties = new LinkedHashMap();
    public int status = 0;
    public int priority;
    public String previewFileName;
    public String owner = null;

    public Texture() {}

    /**
     * Derives the preview name from the id, e.g. id "T100" gives "T100.gif"; a null or empty id
     * leaves previewFileName null.
     */
    public Texture(String id) {
        this.id = id;
        if (id != null && id.length() > 0) {
            previewFileName = id + ".gif";
        }
    }

    /**
     * Gets the preview image for the display.
     * @return a texture image as BufferedImage, or null if
     * no image was found.
     * @see TextureDatabase#loadPreview
     */
    public final BufferedImage getImage() {
        return TextureDatabase.getInstance().loadPreview(this, false);
    }

    public final Object getProperty(String name) {
        return properties.get(name);
    }

    public final void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    /**
     * Only the text from the last dot on is checked, ignoring case: "a.b.O2C" gives true, while
     * "o2c" with no dot and "a.o2c.bak" give false.
     */
    public static boolean isO2cFile(File f) {
        boolean result = false;
        String fname = f.getName();
        String ext;
        int index = fname.lastIndexOf(".");
        if (index != -1) {
            ext = fname.substring(index);
            if (ext.equalsIgnoreCase(".o2c")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Sets the id of this texture directly.
     */
    @Override
    public final void setId(String id) {
        this.id = id;
    }

    @Override
    public final Object getValue() {
        return this;
    }

    @Override
    public final void setValue(Object v) {
        // do nothing since we are our own value
    }

    @Override
    public Object clone() {
        // The constructor may derive a preview name from the id; it is replaced below by this
        // texture's own value, even when that value is null.
        Texture newc = new Texture(id);
        newc.properties.putAll(properties);
        newc.previewFileName = previewFileName == null ? null : new String(previewFileName);
        newc.fileNames.addAll(fileNames);
        newc.status = status;
        newc.priority = priority;
        newc.owner = owner;
        return newc;
    }

    public final void copyTo(Texture dest) {
        // setId only assigns the id and derives no preview name; the destination's map and list
        // are cleared first so none of their old entries remain.
        dest.setId(id);
        dest.properties.clear();
        dest.properties.putAll(this.properties);
        dest.previewFileName = previewFileName;
        dest.fileNames.clear();
        dest.fileNames.addAll(fileNames);
        dest.status = status;
        dest.priority = priority;
        dest.owner = owner;
    }

    /**
     * Determines whether this texture is the same as another.
     */
    public final boolean sameAs(Texture t) {
        if (t == this) return true;

        // The file lists must match in order, while the property maps are equal when they hold the
        // same entries in any order.
        if (   Utilities.equals(id, t.id)
                && properties.equals(t.properties)
                && Utilities.equals(previewFileName, t.previewFileName)
                && fileNames.equals(t.fileNames)
                && status == t.status
                && priority == t.priority
                && Utilities.equals(owner, t.owner)) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return id;
    }

    /**
     * Replaces every property value by the value resolved
     * through {@link TextureTree#toPropertyValue}.
     */
    public final void resolveProperties() {
        Object obj;
        Map.Entry entry;
        Iterator i = properties.entrySet().iterator();
        String key;
        while (i.hasNext()) {
            entry = (Map.Entry) i.next();
            key = (String) entry.getKey();
            obj = TextureTree.toPropertyValue(key, entry.getValue());
            // Setting the value through the entry changes the map while it is being iterated,
            // which is allowed because no key is added or removed.
            entry.setValue(obj);
        }
    }

}

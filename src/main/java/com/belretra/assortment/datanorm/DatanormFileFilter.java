package com.belretra.assortment.datanorm;

import com.belretra.assortment.Utilities;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class DatanormFileFilter extends FileFilter {

    /**
     * Lowercase file name prefix.
     */
    private String prefix;

    /**
     * Filter description.
     */
    private String description;

    public DatanormFileFilter(final String fileType) {
        prefix = fileType.toLowerCase();
        description = Utilities.getString("DatanormFileFilter." + fileType + "Files");
    }

    /**
     * Whether the given file is accepted by this filter.
     */
    @Override
    public boolean accept(final File file) {
        if (file.isDirectory()) {
            return true;
        }

        String name = file.getName().toLowerCase();
        int index = name.lastIndexOf('.');

        // compare name length and extension position
        if (name.length() != 12 || index != 8) {
            return false;
        }

        // compare prefix
        if (!name.startsWith(prefix)) {
            return false;
        }

        // compare running number
        try {
            Integer.parseInt(name.substring(index + 1));
        } catch (NumberFormatException e) {
            return false;
        }

        return true;
    }

    /**
     * The description of this filter.
     */
    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return getDescription();
    }

}

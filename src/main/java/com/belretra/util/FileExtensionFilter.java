/*
 * The constructors all lead to the array-and-description one, which supplies a default
 * description; accept and getDescription only read the two fields it sets.
 */
package com.belretra.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
* File chooser filter that accepts folders and the files with one of the
* given extensions (case ignored).
*/

public class FileExtensionFilter extends FileFilter {
	private String[] extensions;
	private String description;

	public FileExtensionFilter(String extension) {
		this(new String[] {extension});
	}

	public FileExtensionFilter(String extension, String description) {
		this(new String[] {extension}, description);
	}

	public FileExtensionFilter(String[] extensions) {
		this(extensions, null);
	}

	public FileExtensionFilter(String[] extensions, String description) {
		this.extensions = extensions;
		if (description == null) {
			// With no description, the extensions are listed as globs: {"png", "jpg"} gives
			// "*.png, *.jpg".
			description = "*." + String.join(", *.", extensions);
		}
		this.description = description;
	}

	@Override
	public boolean accept(File file) {
		if (file.isDirectory()) {
			return true;
		}
		String name = file.getName().toLowerCase();
		for (int i = 0; i < extensions.length; i++) {
			// Because the dot is prepended, "mypng" is not accepted for "png".
			if (name.endsWith("." + extensions[i].toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDescription() {
		return description;
	}
}

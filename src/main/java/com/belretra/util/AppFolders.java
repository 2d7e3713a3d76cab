/*
 * Derives a per-installation data folder by appending the application's path, relative to the
 * program files folder, to the common application data folder. setRootFolder or initialize must
 * run first. Until a path under the program files folder has been found, resolvePath returns its
 * argument unchanged and getFolder returns null. Only folder id 35 is supported, and any other id
 * throws IllegalArgumentException.
 */
package com.belretra.util;

import java.io.File;

public class AppFolders {
	private static String relativePath;
	private static String folderPath;

	public static void initialize() {
		// new File("") resolves to the working directory, so the current directory is taken as the
		// installation folder.
		setRootFolder(new File(""));
	}

	public static void setRootFolder(File executableFile) {
		// 38: CSIDL_PROGRAM_FILES
		String rootPath = Win32.getShellFolderPath(38);
		String currentFolder = executableFile.getAbsolutePath();
		// With root C:\Programs and current folder C:\Programs\Studio, relativePath becomes
		// "Studio". Adding the separator to the prefix keeps C:\ProgramsX from matching.
		if (currentFolder.startsWith(rootPath + File.separatorChar)) {
			relativePath = currentFolder.substring(rootPath.length() + 1);
		} else if (currentFolder.equals(rootPath)) {
			relativePath = "";
		}

		// A folder outside the root leaves relativePath as it was, so the result of an earlier
		// successful call stays in effect.
		if (relativePath != null) {
			// 35: CSIDL_COMMON_APPDATA
			String appDataFolder = Win32.getShellFolderPath(35);
			folderPath = appDataFolder + File.separatorChar + relativePath;
		}
	}

	public static boolean isInitialized() {
		return relativePath != null;
	}

	public static String resolvePath(int folder, String filePath) {
		if (!isInitialized()) {
			return filePath;
		}

		switch (folder) {
			case 35:
				return folderPath + File.separatorChar + filePath;
			default:
				throw new IllegalArgumentException("unknown folder id " + folder);
		}
	}

	public static String getFolder(int folder) {
		if (!isInitialized()) {
			return null;
		}

		switch (folder) {
			case 35:
				return folderPath;
			default:
				throw new IllegalArgumentException("unknown folder id " + folder);
		}
	}
}

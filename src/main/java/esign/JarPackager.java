/*
 * Builds a JAR archive on disk. The constructor opens the output and prepares a manifest that
 * holds only its version. Each add method first makes sure META-INF/ and META-INF/MANIFEST.MF are
 * written. addFiles expands the given names through collectFiles into a flat list, with each
 * directory listed before its contents, then writes each item through addFile, which names the
 * entry relative to baseDir when it can. entryFiles records what has been queued so that a file is
 * not added twice, and close finishes the archive.
 */
package esign;

import com.belretra.util.MessageResources;
import com.belretra.util.Utilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

public class JarPackager {

	/**
	 * When set, names passed to addFiles are resolved against this directory and entry names are
	 * computed relative to it; when null, paths are used as given.
	 */
	public File baseDir; // 기초포더
	public JarOutputStream jar;
	public Manifest manifest;

	/**
	 * Maps entry names to their source; collectFiles checks its values to skip a file already
	 * seen.
	 */
	public HashMap entryFiles;
	public boolean manifestWritten;

	public JarPackager(File jarfile) throws IOException {
		jar = new JarOutputStream(new FileOutputStream(jarfile));
		entryFiles = new HashMap();
		manifest = createManifest();
		manifestWritten = false;
	}

	public Manifest createManifest() {
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		return mf;
	}

	/**
	 * Writes the directory entry and the manifest only once, and later calls return at once.
	 * Entries are written in call order, so the add methods call this first to put the manifest
	 * ahead of other entries.
	 */
	public final void ensureManifest() throws IOException {
		if (manifestWritten)
			return;

		// create the META-INF/
		ZipEntry dirEntry = new ZipEntry("META-INF/");
		entryFiles.put(dirEntry.getName(), new File(dirEntry.getName()));
		dirEntry.setTime(System.currentTimeMillis());
		dirEntry.setSize(0);
		dirEntry.setCrc(0);

		jar.putNextEntry(dirEntry);

		// write the manifest as META-INF/MANIFEST.MF
		ZipEntry mfEntry = new ZipEntry("META-INF/MANIFEST.MF");
		entryFiles.put(mfEntry.getName(), mfEntry.getName());
		mfEntry.setTime(System.currentTimeMillis());
		jar.putNextEntry(mfEntry);

		// The manifest bytes go into the entry opened just above, so this call must come after
		// putNextEntry and before closeEntry.
		manifest.write(jar);

		jar.closeEntry();
		manifestWritten = true;
	}

	public final void close() throws IOException {
		jar.close();
	}

	/**
	 * Returns false if the manifest or any file can't be written, showing the error through
	 * errorDest; the first failing file stops the loop, so the files after it are not added.
	 */
	public final boolean addFiles(ProgressMonitor monitor,
			AssortmentSource errorDest, MessageResources resources,
			String files[]) {
		boolean thinsOK = true;

		if (!manifestWritten) {
			try {
				ensureManifest();
			} catch (IOException exception) {
				errorDest.showError(resources.getMessage("EARWriter.error.manifest",
						exception.getLocalizedMessage()));
				return false;
			}
		}

		files = expand(files);
		// The monitor is sized by the expanded count, so a directory argument counts once for
		// itself and once for each item below it.
		monitor.start("", files.length);

		try {
			for (int i = 0; i < files.length; i++)
				addFile(new File(files[i]));
		} catch (IOException exception) {
			thinsOK = false;
			errorDest.showError(resources.getMessage("EARWriter.error.file",
					exception.getLocalizedMessage()));
		}
		return thinsOK;
	}

	public final boolean addStream(AssortmentSource errorDest,
			MessageResources resources, InputStream data, String filename) {
		boolean thinsOK = true;

		if (!manifestWritten) {
			try {
				ensureManifest();
			} catch (IOException exception) {
				errorDest.showError(resources.getMessage("EARWriter.error.manifest",
						exception.getLocalizedMessage()));
				return false;
			}
		}

		ZipEntry entry = new ZipEntry(filename);
		entryFiles.put(entry.getName(), new File(entry.getName()));
		// A stream has no modification date, so the entry takes the current time.
		entry.setTime(System.currentTimeMillis());
		try {
			jar.putNextEntry(entry);
			int len;
			byte abyte0[] = new byte[1024];
			while ((len = data.read(abyte0, 0, abyte0.length)) != -1)
				jar.write(abyte0, 0, len);
			jar.closeEntry();
		} catch (IOException exception) {
			thinsOK = false;
			errorDest.showError(resources.getMessage("EARWriter.error.file",
					exception.getLocalizedMessage()));
		}

		return thinsOK;
	}

	public final void addFile(File file) throws IOException {
		String fpath = file.getPath();
		// if baseDir is defined, check if file is under
		// the baseDir and compute path under baseDir
		if (baseDir != null) {
			fpath = Utilities.getSubpath(baseDir, file);
			// if file is not under baseDir
			// store file with the given path
			if (fpath == null)
				fpath = file.getPath();
		}

		// if fpath is a directory, make sure the name
		// ends with '/'
		boolean isDir = false;
		if (file.isDirectory()) {
			isDir = true;
			// On Unix a directory "lib" becomes "lib/", which marks it as a directory entry once
			// toZipPath has run.
			fpath = (fpath.endsWith(File.separator)) ? fpath : fpath
					+ File.separator;
		}

		// transform fpath to a relative path using UNIX separator ('/')
		fpath = toZipPath(fpath);

		// ignore case path is empty
		if (fpath.equals("") || fpath.equals("."))
			return;

		// ignore the special files (META-INF/ and its files)
		if (fpath.equals("META-INF/") || fpath.equals("META-INF/MANIFEST.MF"))
			return;

		long size;
		size = isDir ? 0 : file.length();

		ZipEntry entry = new ZipEntry(fpath);
		entry.setTime(file.lastModified());
		// Directories and empty files are written as STORED, and ZipOutputStream needs the size
		// and CRC of a STORED entry before putNextEntry; both are 0 when there is no data.
		if (size == 0) {
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(0);
			entry.setCrc(0);
		}
		jar.putNextEntry(entry);

		if (!isDir) {
			int len;
			byte abyte0[] = new byte[1024];
			BufferedInputStream data = new BufferedInputStream(
					new FileInputStream(file));
			while ((len = data.read(abyte0, 0, abyte0.length)) != -1)
				jar.write(abyte0, 0, len);
			data.close();
		}

		jar.closeEntry();
	}

	/**
	 * Turns a platform path into a ZIP name: separators become '/' and one leading "/" or "./" is
	 * dropped, so "./lib/a.jar" becomes "lib/a.jar" and "/tmp/x" becomes "tmp/x".
	 */
	private static String toZipPath(String path) {
		String zp = path.replace(File.separatorChar, '/');
		if (zp.startsWith("/"))
			zp = zp.substring(1);
		else if (zp.startsWith("./"))
			zp = zp.substring(2);
		return zp;
	}

	public final String[] expand(String treeWalk[]) {
		ArrayList expanded = new ArrayList();
		collectFiles(baseDir, treeWalk, expanded, entryFiles);
		String walk[] = new String[expanded.size()];
		for (int i = 0; i < walk.length; i++)
			walk[i] = ((File) expanded.get(i)).getPath();
		return walk;
	}

	/**
	 * Resolves each name against testBaseDir, or uses it as given when that is null, then recurses
	 * into directories with their child names. A null list, such as File.list returns for an
	 * unreadable directory, adds nothing.
	 */
	public final void collectFiles(File testBaseDir, String treeWalk[],
			ArrayList expanded, HashMap entryFiles) {
		if (treeWalk == null)
			return;
		for (int i = 0; i < treeWalk.length; i++) {
			File expandFile;
			if (testBaseDir == null)
				expandFile = new File(treeWalk[i]);
			else
				expandFile = new File(testBaseDir, treeWalk[i]);

			if (expandFile.isFile()) {
				// A file is skipped if an equal File is already recorded, so a file named twice,
				// or also reached through its parent directory, is added once.
				if (!entryFiles.containsValue(expandFile)) {
					entryFiles.put(
							toZipPath(expandFile.getPath()),
							expandFile);
					expanded.add(expandFile);
				}
			} else if (expandFile.isDirectory()) {
				// Directories get no duplicate check and are recorded under their full path with a
				// trailing separator.
				entryFiles.put(toZipPath(expandFile.getPath().endsWith(
						File.separator) ? expandFile.getPath()
						: expandFile.getPath() + File.separator), expandFile);
				expanded.add(expandFile);
				collectFiles(expandFile, expandFile.list(), expanded,
						entryFiles);
			}
		}
	}

}

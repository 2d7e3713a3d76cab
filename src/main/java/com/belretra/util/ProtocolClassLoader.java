/*
 * Loads classes from files renamed to a .clas suffix and logs each one. Construction opens the
 * class.protocol log, walks the working directory for .class files, and renames each one whose
 * path string is not in loadedFiles. Parent loaders then no longer find those classes, so loading
 * falls through to findClass. findClass reads the matching .clas resource, writes its path to the
 * log and defines the class.
 */
package com.belretra.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Vector;

public class ProtocolClassLoader extends ClassLoader
{
	private FileOutputStream protocolStream;

  private static Vector loadedFiles = new Vector();

	public ProtocolClassLoader()
	{
		try
		{
			this.protocolStream = new FileOutputStream ("class.protocol");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		Vector allClassfiles = collectClassFiles (null, new File ("."), ".class");
		for (int i = 0; i < allClassfiles.size(); i++)
		{
			File fileToRename = (File)allClassfiles.elementAt(i);
			if (! loadedFiles.contains(fileToRename.toString()))
				renameClassFile (fileToRename, ".class", ".clas");
		}
	}

	@Override
	public Class findClass(String name) throws ClassNotFoundException
	{
		try
		{
			// For a.b.C the resource is /a/b/C.clas, and the log line becomes ./a/b/C.class
			// followed by a newline.
			String classFileName = "/" + name.replace('.', '/') + ".clas";
			InputStream classFileStream = getClass().getResourceAsStream(classFileName);

			byte buffer[] = Utilities.readAllBytes (classFileStream);

			// A name without a dot makes this throw, and the catch turns that into
			// ClassNotFoundException.
			String packageName = name.substring(0, name.lastIndexOf("."));

			String s = "." + classFileName + 's' + '\n';

			this.protocolStream.write (s.getBytes());
			this.protocolStream.flush();

			return defineClass (name, buffer, 0, buffer.length);
		}
		catch (Exception e) { throw new ClassNotFoundException (name);
		}
  }

  private static void renameClassFile(File fileToRename, String fromST, String toST)
  {
		System.out.println ("FILE:" + fileToRename.toString());
		String fileName = fileToRename.toString();
		// Swaps the suffix by length, so ./x/A.class becomes ./x/A.clas.
		fileName = fileName.substring (0, fileName.length() - fromST.length()) + toST;
    fileToRename.renameTo(new File(fileName));
  }

  private static Vector collectClassFiles(Vector classFileList, File rootFile, String suffix)
  {
    // The recursion fills one shared vector, and a directory whose listing fails adds nothing.
    if (classFileList == null) classFileList = new Vector();
    if (rootFile.isDirectory())
    {
      File[] files = rootFile.listFiles();
      if (files == null) return classFileList;
      for (int i = 0; i < files.length; i++) collectClassFiles(classFileList, files[i], suffix);
    }
    else if (rootFile.toString().endsWith(suffix)) classFileList.addElement(rootFile);
    return classFileList;
  }
}

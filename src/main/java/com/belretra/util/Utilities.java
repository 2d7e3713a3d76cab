package com.belretra.util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

/**
* Static file, stream, resource, string and array helpers.
*/

public class Utilities {

  /**
  * Null-safe equality.
  */

  public static boolean equals(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }

  public static String replace(String s, String from, String to) {
    return s.replace(from, to);
  }

  /**
  * Cuts the string so that at most <code>count</code> characters follow the
  * last occurrence of <code>c</code>.
  */

  public static String truncateAfterLast(String s, char c, int count) {
    int i = s.lastIndexOf(c);
    // truncateAfterLast("1.23456", '.', 2) gives "1.23". A string without c is returned unchanged.
    return i < 0 || s.length() - i - 1 <= count ? s : s.substring(0, i + 1 + count);
  }

  /**
  * Formats the value with the given decimal separator and number of decimal
  * places (a negative number keeps all places, without trailing zeros).
  */

  public static String formatDecimal(double value, char decimalSeparator, int decimalPlaces) {
    // Going through Double.toString keeps the short decimal form: 0.1 stays "0.1" rather than its
    // long binary expansion. formatDecimal(2.345, ',', 2) gives "2,35".
    BigDecimal d = new BigDecimal(Double.toString(value));
    d = decimalPlaces < 0 ? d.stripTrailingZeros() : d.setScale(decimalPlaces, RoundingMode.HALF_UP);
    // toPlainString avoids exponent notation: 1000.0 with trailing zeros stripped would otherwise
    // print as "1E+3".
    String s = d.toPlainString();
    return decimalSeparator == '.' ? s : s.replace('.', decimalSeparator);
  }

  /**
  * Replaces the characters that are not allowed in file names by '_'.
  */

  public static String escapeFileName(String name) {
    return name.replaceAll("[\\\\/:*?\"<>|]", "_");
  }

  /**
  * Returns the path with its extension replaced by <code>extension</code>,
  * without its folder if <code>stripPath</code> is set.
  */

  public static String getBaseName(String path, String extension, boolean stripPath) {
    if (stripPath)
      path = new File(path).getName();
    int dot = path.lastIndexOf('.');
    // A dot counts only after the last separator, so getBaseName("dir.v2/file", ".rib", false)
    // gives "dir.v2/file.rib". Both separators are checked because paths may use '/' on Windows.
    if (dot > path.lastIndexOf(File.separatorChar) && dot > path.lastIndexOf('/'))
      path = path.substring(0, dot);
    return path + extension;
  }

  /**
  * Returns the path of <code>file</code> below <code>baseDir</code> ("" if
  * they are the same), or null if the file is not below it.
  */

  public static String getSubpath(File baseDir, File file) {
    String base = baseDir.getAbsoluteFile().toPath().normalize().toString();
    String path = file.getAbsoluteFile().toPath().normalize().toString();
    if (path.equals(base))
      return "";
    // The separator is appended so that "/a/bc" is not taken as lying below "/a/b".
    if (!base.endsWith(File.separator))
      base += File.separator;
    return path.startsWith(base) ? path.substring(base.length()) : null;
  }

  /**
  * Returns the path of <code>file</code> relative to the folder
  * <code>baseDir</code>, going up with ".." where needed.
  */

  public static String getRelativePathWithParents(File baseDir, File file) {
    // Path.relativize throws IllegalArgumentException when the two paths have different roots,
    // such as different Windows drives.
    return baseDir.getAbsoluteFile().toPath().normalize()
        .relativize(file.getAbsoluteFile().toPath().normalize()).toString();
  }

  public static boolean isUrl(String s) {
    try {
      // Any parse failure means "not a URL". A one-letter scheme, as in a drive letter, is never
      // accepted.
      return new URL(s).getProtocol().length() > 1;
    }
    catch (Exception ex) {
      return false;
    }
  }

  public static String toAbsolutePath(String path) {
    return new File(path.replace('\\', File.separatorChar)).getAbsolutePath();
  }

  public static URL getResource(String name) {
    return ApplicationConfig.instance.getResource(name);
  }

  public static InputStream getResourceAsStream(String name) throws IOException {
    return getResource(name).openStream();
  }

  public static byte[] readAllBytes(InputStream in) throws IOException {
    return in.readAllBytes();
  }

  public static void copyFile(File src, File dest) throws IOException {
    // An existing target is replaced, and attributes such as the modification time are kept.
    Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
  }

  /**
  * Copies a file, or the content of a folder (with its sub folders if
  * <code>recursive</code> is set).
  */

  public static void copy(File src, File dest, boolean recursive) throws IOException {
    if (!src.isDirectory()) {
      copyFile(src, dest);
      return;
    }
    dest.mkdirs();
    // listFiles gives null for a folder that cannot be read; only the empty target folder is then
    // left. Without recursive, sub folders are skipped entirely.
    File[] files = src.listFiles();
    if (files == null)
      return;
    for (int i = 0; i < files.length; i++)
      if (!files[i].isDirectory() || recursive)
        copy(files[i], new File(dest, files[i].getName()), recursive);
  }

  /**
  * Opens the document with the application the desktop assigns to it.
  */

  public static void openDocument(String path) throws IOException {
    try {
      if (isUrl(path))
        Desktop.getDesktop().browse(new URL(path).toURI());
      else
        Desktop.getDesktop().open(new File(path));
    }
    catch (RuntimeException | java.net.URISyntaxException ex) {
      // Runtime failures, such as an unsupported desktop or a missing file, come out as
      // IOException so callers handle one type.
      throw new IOException("cannot open " + path + ": " + ex, ex);
    }
  }

  public static boolean isSubclassOf(Class superClass, Class c) {
    return superClass.isAssignableFrom(c);
  }

  public static Object resizeArray(Object array, int length) {
    Object result = Array.newInstance(array.getClass().getComponentType(), length);
    // Growing keeps all elements and pads with default values; shrinking cuts off the end. For
    // example, [1,2,3] resized to 5 gives [1,2,3,0,0].
    System.arraycopy(array, 0, result, 0, Math.min(length, Array.getLength(array)));
    return result;
  }

  public static Object[] toArray(Vector v, Class type) {
    // The target array has the exact size and runtime type, so the result can be cast to an array
    // of that type.
    return v.toArray((Object[]) Array.newInstance(type, v.size()));
  }
}

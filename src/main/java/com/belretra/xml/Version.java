package com.belretra.xml;

import java.util.StringTokenizer;

/**
 * A document version made of numbers separated by dots, like "1.2".
 */
public class Version {

  public String version;

  public Version(String version) {
    this.version = version;
  }

  private int[] numbers() {
    StringTokenizer st = new StringTokenizer(version == null ? "" : version, ".");
    int[] n = new int[st.countTokens()];
    for (int i = 0; i < n.length; i++)
      n[i] = Integer.parseInt(st.nextToken().trim());
    return n;
  }

  /**
   * Compares number by number; a missing number counts as 0.
   */
  public int compareTo(Version other) {
    int[] a = numbers();
    int[] b = other.numbers();
    for (int i = 0; i < Math.max(a.length, b.length); i++) {
      int d = (i < a.length ? a[i] : 0) - (i < b.length ? b[i] : 0);
      if (d != 0)
        return d < 0 ? -1 : 1;
    }
    return 0;
  }

  /**
   * Returns true if this version lies in the line of <i>other</i>, that is
   * if it starts with all numbers of <i>other</i> ("1.2.3" matches "1.2").
   */
  public boolean matches(Version other) {
    int[] a = numbers();
    int[] b = other.numbers();
    if (b.length > a.length)
      return false;
    for (int i = 0; i < b.length; i++)
      if (a[i] != b[i])
        return false;
    return true;
  }
}

/*
 * Unchecked exception for a document version that no profile handles. It carries that version
 * along with the lowest and highest supported versions, so callers can tell whether the document
 * is too old or too new.
 */
package com.belretra.xml;

public class DocumentVersionException extends RuntimeException {
  
  /** The document version. */
  public Version version;
  
  /** The min document version supported. */
  public Version minVersion;
  
  /** The max document version supported. */
  public Version maxVersion;
  
  public DocumentVersionException(String msg, Version docVer,
  Version minVer, Version maxVer) {
    super(msg);
    this.version = docVer;
    this.minVersion = minVer;
    this.maxVersion = maxVer;
  }
  
  public final boolean isBelowMin() {
    if (version.compareTo(minVersion) < 0) {
      return true;
    } else {
      return false;
    }
  }

  public final boolean isAboveMax() {
    if (version.compareTo(maxVersion) > 0) {
      return true;
    } else {
      return false;
    }
  }
}

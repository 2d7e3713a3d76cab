/*
 * Unchecked exception that keeps only the message; the short code argument is discarded.
 */
package com.belretra.xml;

public class DOMException extends RuntimeException{
  
  public DOMException(short code, String msg) {
    super(msg);
  }
}

package com.belretra.xml;

import java.io.PrintStream;

/**
 * Writes XML to a stream, element by element. A start tag stays open for
 * attributes until content follows; an element without content is closed
 * as empty tag. A line break requested inside an open start tag is only
 * written if an element follows, so that text stays beside its tags.
 */
public class XMLWriter {

  public PrintStream out;

  /** If false, line breaks are left out. */
  public boolean lineBreaks = true;

  private boolean tagOpen;

  private boolean lineBreakPending;

  public XMLWriter(PrintStream out) {
    this.out = out;
  }

  public void startElement(String name) {
    closeTag(true);
    out.print('<' + name);
    tagOpen = true;
  }

  public void writeAttribute(String name, String value) {
    out.print(' ' + name + "=\"" + escape(value, true) + '"');
  }

  public void endElement(String name) {
    if (tagOpen) {
      out.print("/>");
      tagOpen = lineBreakPending = false;
    } else {
      out.print("</" + name + '>');
    }
  }

  public void writeText(String text, boolean escape) {
    closeTag(false);
    out.print(escape ? escape(text, false) : text);
  }

  public void newLine() {
    if (tagOpen)
      lineBreakPending = true;
    else if (lineBreaks)
      out.println();
  }

  private void closeTag(boolean lineBreak) {
    if (tagOpen) {
      out.print('>');
      tagOpen = false;
      if (lineBreak && lineBreakPending && lineBreaks)
        out.println();
    }
    lineBreakPending = false;
  }

  public static String escape(String s, boolean attribute) {
    StringBuffer b = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': b.append("&amp;"); break;
        case '<': b.append("&lt;"); break;
        case '>': b.append("&gt;"); break;
        case '"': b.append(attribute ? "&quot;" : "\""); break;
        default: b.append(c);
      }
    }
    return b.toString();
  }
}

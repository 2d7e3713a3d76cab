package com.belretra.xml;

import com.belretra.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Stack;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses an XML file into a <code>Document</code>. The elements are created
 * by the document (<code>createElementObject</code>) and receive their
 * attributes, children and character data through <code>XMLParseable</code>.
 * Subclasses may create another document in <code>startDocument</code>.
 */
public class Parser extends DefaultHandler {

  /** The parsed document. */
  public Document document;

  /** Path of the parsed file. */
  public String m_url;

  private Stack stack;

  private StringBuffer text;

  /**
   * Parses the file with the given path.
   * @return the document, or null if the file could not be parsed
   */
  public Document parse(String path) {
    m_url = path;
    try {
      InputStream in = new FileInputStream(path);
      try {
        return parse(in);
      } finally {
        in.close();
      }
    } catch (Exception e) {
      Log.error("Cannot parse '" + path + "': " + e.getMessage());
      return null;
    }
  }

  public Document parse(InputStream in) throws Exception {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    stack = null;
    factory.newSAXParser().parse(in, this);
    return document;
  }

  public void startDocument() {
    document = new Document();
  }

  public void startElement(String uri, String localName, String qName, Attributes attributes) {
    if (stack == null) {
      stack = new Stack();
      stack.push(document);
      text = new StringBuffer();
    }
    flushText();
    Object element = document.createElementObject(qName);
    Hashtable table = new Hashtable();
    for (int i = 0; i < attributes.getLength(); i++)
      table.put(attributes.getQName(i), attributes.getValue(i));
    ((XMLParseable) element).parseAttributes(table);
    ((XMLParseable) stack.peek()).parseChildren(element, qName);
    stack.push(element);
  }

  public void endElement(String uri, String localName, String qName) {
    flushText();
    stack.pop();
  }

  public void characters(char[] ch, int start, int length) {
    if (text != null)
      text.append(ch, start, length);
  }

  private void flushText() {
    if (text.length() > 0) {
      ((XMLParseable) stack.peek()).handleCharacterData(text.toString());
      text.setLength(0);
    }
  }
}

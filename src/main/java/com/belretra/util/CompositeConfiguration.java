package com.belretra.util;

import com.belretra.xml.Document;
import com.belretra.xml.Element;
import com.belretra.xml.Node;
import com.belretra.xml.Parser;
import com.belretra.xml.XMLWriter;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
* A configuration made of layered XML documents (slots). A property is a path
* of element names separated by dots ("Wall.height"), relative to the document
* element; its value is the text of the element. Reading searches the slots
* from the first one on; writing goes to the slot chosen by the selector, else
* to slot 0. Files ending in ".xdat" are stored as gzip compressed XML.
*/

public class CompositeConfiguration {

  /**
  * Chooses the slot into which a property is written.
  */
  
  public interface ConfigurationSelector {
    
    /**
    * Returns the document for the given path, or null for the default slot.
    */
    
    Document selectDocument(CompositeConfiguration configuration, Path path);
    
    /**
    * Merges the document of slot i into the configuration.
    */
    
    void mergeConfiguration(CompositeConfiguration configuration, int i);
  }
  
  /**
  * A property key split at its dots.
  */
  
  public static class Path {
    private Vector segments = new Vector();
    
    public Path(String key) {
      StringTokenizer st = new StringTokenizer(key, ".");
      while (st.hasMoreTokens())
        segments.addElement(st.nextToken());
    }
    
    public int getSegmentCount() {
      return segments.size();
    }
    
    public String getSegment(int i) {
      return (String)segments.elementAt(i);
    }
  }
  
  public ConfigurationSelector selector;
  
  private Vector documents = new Vector();
  
  /**
  * Returns a new document holding an empty "Configuration" element.
  */
  
  public static Document createEmptyDocument() {
    Document d = new Document();
    d.appendChild(d.createElement("Configuration"));
    return d;
  }
  
  public void addDocument(Document document) {
    documents.addElement(document);
  }
  
  public Document getDocument(int i) {
    return (Document)documents.elementAt(i);
  }
  
  public int getDocumentCount() {
    return documents.size();
  }
  
  /**
  * Loads a document into the next slot. If it cannot be read, the error is
  * logged and an empty document takes the slot.
  * @return true if the file was loaded
  */
  
  public boolean loadDocument(String fileName) {
    Document d = null;
    
    try {
      InputStream in = new FileInputStream(fileName);
      try {
        if (fileName.endsWith(".xdat"))
          in = new GZIPInputStream(in);
        d = new Parser().parse(in);
      }
      finally {
        in.close();
      }
    }
    catch (Exception ex) {
      Log.error("Cannot load configuration '" + fileName + "': " + ex.getMessage());
    }
    
    addDocument(d != null ? d : createEmptyDocument());
    return d != null;
  }
  
  /**
  * Returns the element of the given path in the first slot, from <i>start</i>
  * on, that holds it.
  */
  
  public Element findElement(String key, int start) {
    Element e;
    
    for (int i = start; i < documents.size(); i++) {
      if ((e = getDocument(i).getDocumentElement().getElementByPath(key)) != null)
        return e;
    }
    
    return null;
  }
  
  public String getProperty(String key) {
    Element e;
    Node    text;
    
    if ((e = findElement(key, 0)) == null)
      return null;
    
    return (text = e.getTextNode()) != null ? text.getNodeValue() : "";
  }
  
  /**
  * Sets the text of the element of the given path, creating the elements
  * that are missing, in the slot chosen by the selector or in slot 0.
  */
  
  public void setProperty(String key, String value) {
    Path     path = new Path(key);
    Document d    = null;
    Element  e;
    Element  child;
    Node     text;
    
    if (selector != null)
      d = selector.selectDocument(this, path);
    if (d == null)
      d = getDocument(0);
      
    e = d.getDocumentElement();
    for (int i = 0; i < path.getSegmentCount(); i++) {
      if ((child = e.getChildElement(path.getSegment(i))) == null) {
        child = d.createElement(path.getSegment(i));
        e.appendChild(child);
      }
      e = child;
    }
    
    while ((text = e.getTextNode()) != null)
      e.removeChild(text);
    if (value != null)
      e.appendChild(d.createTextNode(value));
  }
  
  /**
  * Saves slot 0.
  */
  
  public void save(String fileName) {
    saveDocument(fileName, 0, true);
  }
  
  public void saveDocument(String fileName, int i) {
    saveDocument(fileName, i, true);
  }
  
  /**
  * Saves the document of slot i as XML (".xdat": gzip compressed); without
  * <i>pretty</i> the XML has no line breaks.
  */
  
  public void saveDocument(String fileName, int i, boolean pretty) {
    try {
      OutputStream out = new FileOutputStream(fileName);
      if (fileName.endsWith(".xdat"))
        out = new GZIPOutputStream(out);
      PrintStream ps = new PrintStream(out, false, "UTF-8");
      XMLWriter writer = new XMLWriter(ps);
      writer.lineBreaks = pretty;
      ps.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      writer.newLine();
      getDocument(i).getDocumentElement().writeXML(writer);
      ps.close();
    }
    catch (Exception ex) {
      Log.error("Cannot save configuration '" + fileName + "': " + ex.getMessage());
    }
  }
}

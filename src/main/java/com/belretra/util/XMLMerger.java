package com.belretra.util;

import com.belretra.xml.Document;
import com.belretra.xml.Parser;
import com.belretra.xml.XMLUtilities;
import com.belretra.xml.XMLWriter;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
* Merges XML files into an XML configuration: elements and values of the
* merged file are added to the configuration or replace its values.
*/

public class XMLMerger {
  
  private Document document;
  
  /**
  * Reads the configuration from the stream.
  */
  
  public XMLMerger(InputStream in) throws Exception {
    document = new Parser().parse(in);
  }
  
  public void mergeFile(String fileName) throws Exception {
    InputStream in = new FileInputStream(fileName);
    try {
      XMLUtilities.mergeNode(new Parser().parse(in).getDocumentElement(),
                             document.getDocumentElement());
    }
    finally {
      in.close();
    }
  }
  
  /**
  * Writes the configuration to the stream, which stays open.
  */
  
  public void save(OutputStream out) throws Exception {
    PrintStream ps = new PrintStream(out, false, "UTF-8");
    ps.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    document.getDocumentElement().writeXML(new XMLWriter(ps));
    ps.flush();
  }
}

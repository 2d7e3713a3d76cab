package com.belretra.assortment.eda;

import com.belretra.assortment.xml.AssortmentTransformer;
import com.belretra.util.MessageResources;

import esign.MessageLog;
import esign.ProgressMonitor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes a new EDA file (see {@link EdaImporter}) from a source EDA file and additional EDA files.
 * The item mapping gives a texture id per internal item number (<code>ArtikelnummerIntern=textureId</code>):
 * the <code>Textur</code> cells of these items are set to it in the target.
 */
public class EdaTransformer extends AssortmentTransformer
{
  public MessageLog messageLog;
  public MessageResources messages;

  public EdaTransformer(MessageLog messageLog, MessageResources messages)
  {
    this.messageLog = messageLog;
    this.messages = messages;
  }

  /**
   * Merge: the target holds the rows of the source and then those of the additional files (on import, a row
   * replaces an earlier one of the same key), all their textures and images, and the manifest of the source with
   * the brand and name of the n-th additional file as <code>m(n+1)_manufacturer_brand/_name</code>.
   */
  public void transformToEda(File source, File[] sources, File target, Properties mapping, ProgressMonitor monitor)
    throws Exception
  {
    transform(source, sources, target, mapping, monitor, true);
  }

  /**
   * Replace textures: the target holds the rows and manifest of the source; the textures and images of the
   * additional files replace those of the same id or name and are added otherwise.
   */
  public void transformFromEda(File source, File[] sources, File target, Properties mapping, ProgressMonitor monitor)
    throws Exception
  {
    transform(source, sources, target, mapping, monitor, false);
  }

  private void transform(File source, File[] sources, File target, Properties mapping, ProgressMonitor monitor,
    boolean merge) throws Exception
  {
    monitor.start("", sources.length + 2);
    Map<String, byte[]> entries = read(source);
    Properties manifest = manifest(entries);
    Document assortment = parse(entries.remove(EdaImporter.ASSORTMENT_ENTRY));
    Document textures = parse(entries.remove(EdaImporter.TEXTURES_ENTRY));
    monitor.advance(1);
    for (int i = 0; i < sources.length && !monitor.isCanceled(); i++)
    {
      Map<String, byte[]> more = read(sources[i]);
      Properties properties = manifest(more);
      Document moreAssortment = parse(more.remove(EdaImporter.ASSORTMENT_ENTRY));
      Document moreTextures = parse(more.remove(EdaImporter.TEXTURES_ENTRY));
      if (merge)
      {
        mergeInto(assortment, moreAssortment, false);
        for (String key : new String[] {"manufacturer_brand", "manufacturer_name"})
          if (properties.getProperty(key) != null)
            manifest.setProperty("m" + (i + 2) + "_" + key, properties.getProperty(key));
      }
      if (textures == null)
        textures = moreTextures;
      else if (moreTextures != null)
        mergeInto(textures, moreTextures, true);
      entries.putAll(more);
      monitor.advance(1);
    }
    if (monitor.isCanceled())
      return;

    attachDocument(assortment);
    for (String item : mapping.stringPropertyNames())
    {
      NodeList cells = (NodeList) xPathFactory.newXPath().evaluate("//Row[Cell[@column='ArtikelnummerIntern']='"
        + item + "']/Cell[@column='Textur']", document, XPathConstants.NODESET);
      if (cells.getLength() == 0)
        messageLog.addWarning(messages.getMessage("EdaTransformer.warning.itemNotFound", item));
      for (int c = 0; c < cells.getLength(); c++)
      {
        ((Element) cells.item(c)).setAttribute("fixed", "true");
        cells.item(c).setTextContent(mapping.getProperty(item));
      }
    }

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    manifest.store(bytes, null);
    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(target));
    try
    {
      put(zip, EdaImporter.MANIFEST_ENTRY, bytes.toByteArray());
      put(zip, EdaImporter.ASSORTMENT_ENTRY, write(assortment));
      if (textures != null)
        put(zip, EdaImporter.TEXTURES_ENTRY, write(textures));
      for (Map.Entry<String, byte[]> entry : entries.entrySet())
        put(zip, entry.getKey(), entry.getValue());
    }
    finally
    {
      zip.close();
    }
    monitor.advance(1);
    monitor.done();
  }

  /**
   * Adds the elements below the root of <code>from</code> to the root of <code>to</code>. An element with the
   * id of one there replaces it if <code>replace</code> is set, else its children are appended to it.
   */
  private static void mergeInto(Document to, Document from, boolean replace)
  {
    Element root = to.getDocumentElement();
    for (Node node = from.getDocumentElement().getFirstChild(); node != null; node = node.getNextSibling())
    {
      if (!(node instanceof Element))
        continue;
      Node copy = to.importNode(node, true);
      Element old = null;
      for (Node n = root.getFirstChild(); n != null && old == null; n = n.getNextSibling())
        if (n instanceof Element && n.getNodeName().equals(node.getNodeName())
          && ((Element) n).getAttribute("id").equals(((Element) node).getAttribute("id")))
          old = (Element) n;
      if (old == null)
        root.appendChild(copy);
      else if (replace)
        root.replaceChild(copy, old);
      else
        while (copy.getFirstChild() != null)
          old.appendChild(copy.getFirstChild());
    }
  }

  /** Reads all entries of an EDA file. */
  private static Map<String, byte[]> read(File file) throws Exception
  {
    Map<String, byte[]> result = new LinkedHashMap<String, byte[]>();
    ZipFile zip = new ZipFile(file);
    try
    {
      for (Enumeration e = zip.entries(); e.hasMoreElements();)
      {
        ZipEntry entry = (ZipEntry) e.nextElement();
        if (!entry.isDirectory())
          result.put(entry.getName(), zip.getInputStream(entry).readAllBytes());
      }
    }
    finally
    {
      zip.close();
    }
    return result;
  }

  private static Properties manifest(Map<String, byte[]> entries) throws Exception
  {
    Properties result = new Properties();
    byte[] data = entries.remove(EdaImporter.MANIFEST_ENTRY);
    if (data != null)
      result.load(new ByteArrayInputStream(data));
    return result;
  }

  private static Document parse(byte[] data) throws Exception
  {
    // an outside file's external entities and DTD are not read
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    return data == null ? null
      : factory.newDocumentBuilder().parse(new ByteArrayInputStream(data));
  }

  private static byte[] write(Document document) throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
    return out.toByteArray();
  }

  private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception
  {
    zip.putNextEntry(new ZipEntry(name));
    zip.write(data);
    zip.closeEntry();
  }
}

/*
 * Holds the in-memory catalog: a category tree, a product registry and an insertion-ordered
 * product map. It reads and writes the catalog as XML through XStream, with optional gzip. Loading
 * parses a CatalogContainer and passes it to CatalogLoader, which merges it into the existing
 * trees. Loading never calls clear, so new entries are added to what is already there. Saving
 * fills a new container with products, then the root's child categories, then the non-root
 * child-key links, and marshals it. The aliases and converters come from setupXStream when the
 * XStream is built by createXStream. A static slot lets one manager be shared.
 */
package esign;

import com.belretra.xml.SafeCollectionConverter;
import com.belretra.xml.XMLUtilities;
import com.thoughtworks.xstream.XStream;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class CatalogManager
{
   /**
    * Set only through setInstance, so getInstance returns null until some caller stores a manager.
    */
   private static CatalogManager instance;

   public CategoryTree       catalogTree;
   public ProductRegistry     productTree;
   /**
    * Values are saved in insertion order by collectProducts; clear replaces the map with a new
    * empty one rather than emptying it.
    */
   public LinkedHashMap        products = new LinkedHashMap();
   public CatalogLoader       loader;

   public CatalogManager()
   {
      catalogTree = new CategoryTree(this);
      productTree = new ProductRegistry(this);
      loader = new CatalogLoader();
   }

   public static CatalogManager getInstance() { return instance; }
   public static void setInstance(CatalogManager g) { instance = g; }
   public final CategoryTree getCatalogTree() { return catalogTree; }
   public final ComponentLookup getProductTree() { return productTree; }

   public final void clear()
   {
      products = new LinkedHashMap();
      catalogTree.init();
   }

   public final XStream createXStream()
   {
      XStream xstream = XMLUtilities.createXStream();
      setupXStream(xstream);
      return xstream;
   }

   /**
    * One HashMap is created per XStream and the same instance is handed to the item, category and
    * category-items converters, so all three share one cache for the lifetime of that XStream. A
    * second createXStream call gets a separate map.
    */
   private static void setupXStream(XStream xstream)
   {
      HashMap m = new HashMap();
      SafeCollectionConverter.register(xstream);

      xstream.alias("CatalogContainer",CatalogContainer.class);
      xstream.registerConverter(new CatalogContainerConverter());

      xstream.alias("Product",CategoryEntry.class);
      ItemConverter ic = new ItemConverter(xstream.getMapper());
      ic.cache = m;
      xstream.registerConverter(ic);

      xstream.alias("Category",Category2.class);
      CategoryConverter cs = new CategoryConverter(xstream.getMapper());
      cs.cache = m;
      xstream.registerConverter(cs);

      xstream.alias("CategoryItems",KeyedNode.class);
      CategoryItemsConverter cic = new CategoryItemsConverter();
      cic.cache = m;
      xstream.registerConverter(cic);

      // the price scales of the items
      xstream.alias("PriceScale",PriceScale.class);
      xstream.registerConverter(new PriceScaleConverter(null,null,xstream.getMapper()));
   }

   public final void load(String path)
      throws Exception,IllegalArgumentException
   { loadFile(createXStream(),path); }

   /**
    * The gzip check ignores case, so "catalog.XML.GZ" is decompressed while "catalog.xml" is read
    * as plain UTF-8. The reader is closed before the container is merged, so the file is released
    * even if merging is slow.
    */
   public final void loadFile(XStream xstream,String path)
      throws FileNotFoundException,IOException
   {
      InputStream in = new FileInputStream(path);
      if (path.toLowerCase().endsWith(".gz"))
         in = new GZIPInputStream(in,65536);
      Reader reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
      CatalogContainer cc = (CatalogContainer) xstream.fromXML(reader);
      reader.close();
      applyCatalog(cc);
   }

   /**
    * The caller's stream is not closed here; the caller keeps ownership and must close it.
    */
   public final void loadStream(XStream xstream,InputStream in)
      throws IOException
   {
      Reader reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
      CatalogContainer cc = (CatalogContainer) xstream.fromXML(reader);
      applyCatalog(cc);
   }

   private void applyCatalog(CatalogContainer cc)
   { loader.apply(this,cc); }

   /**
    * The three collect steps fill the container in a fixed order: products, categories, then
    * category items. Closing the writer also closes the gzip stream, which writes the gzip trailer
    * that a later load needs.
    */
   public final void saveFile(XStream xstream,String path)
      throws IOException
   {
      CatalogContainer cc = new CatalogContainer();
      collectProducts(cc);
      collectCategories(cc);
      collectCategoryItems(cc);
      // serialize the container object
      OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(path));
      if ((path).toLowerCase().endsWith(".gz"))
         outputStream = new GZIPOutputStream(outputStream,65536);
      Writer writer = new BufferedWriter(new OutputStreamWriter(outputStream,"UTF-8"));
      xstream.marshal(cc,XMLUtilities.createWriter(writer));
      writer.close();
   }

   /**
    * Unlike saveFile, the caller's stream is left open, and no gzip wrapping is applied whatever
    * the destination is.
    */
   public final void saveStream(XStream xstream,OutputStream out)
      throws IOException
   {
      CatalogContainer cc = new CatalogContainer();
      collectProducts(cc);
      collectCategories(cc);
      collectCategoryItems(cc);

      // serialize the container object
      Writer writer = new BufferedWriter(new OutputStreamWriter(out,"UTF-8"));
      xstream.marshal(cc,XMLUtilities.createWriter(writer));
   }

   private void collectProducts(CatalogContainer cc)
   {
      Iterator i = products.values().iterator();
      for (; i.hasNext(); )
      {
         CategoryEntry c = (CategoryEntry) i.next();
         cc.add(c);
      }
   }

   private void collectCategories(CatalogContainer cc)
   {
      Category2 root = (Category2) catalogTree.root;
      for (Iterator iter = root.getChildren().iterator(); iter.hasNext(); )
         cc.add((Category2) iter.next());
   }

   /**
    * Turns each entry of the tree's childKeys map into a KeyedNode holding that key and its set of
    * child keys. The root's entry is left out because its children are already written as
    * top-level categories.
    */
   private void collectCategoryItems(CatalogContainer cc)
   {
      LinkedHashMap keys = catalogTree.childKeys;
      Identifier rootKey = catalogTree.root.getIdentifier();
      for (Iterator i = keys.entrySet().iterator(); i.hasNext(); )
      {
         Map.Entry e = (Map.Entry) i.next();
         Identifier k;
         // The root key is matched by reference, not by equals, so only the identical Identifier
         // object held by the root is skipped.
         if ((k = (Identifier) e.getKey()) == rootKey) continue;
         LinkedHashSet s = (LinkedHashSet) e.getValue();
         KeyedNode ci = new KeyedNode(k);
         ci.addChildren(s);
         cc.add(ci);
      }
   }
}

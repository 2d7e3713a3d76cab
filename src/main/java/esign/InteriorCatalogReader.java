/*
 * Imports interior items from an archive into a target InteriorManager. readInterior stores the
 * target catalog and category in fields, lets readArchive feed the entries to readEntry, and then
 * clears the fields, so readEntry and readCatalog depend on being reached through that call. The
 * catalog XML entry is loaded into a fresh manager and merged into the target; every other entry
 * goes to the base reader.
 */
package esign;

import com.belretra.util.MessageResources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;

/**
 * Reads the interior catalog from an archive
 */
public class InteriorCatalogReader extends ArchiveReader {

  /**
   * The target catalog; readEntry dereferences it, so it must be set while entries are read.
   */
  public InteriorManager catalog;
  /**
   * Identifiers of every interior in the most recently read catalog, in list order.
   */
  public Identifier[] interiorItems;
  public Identifier category;

  public InteriorCatalogReader(File in, AssortmentSource source, MessageResources resources)
      throws IOException {
    super(in, source, resources);
  }

  public final boolean isInterior() {
    return isArchiveType("interior", "1.0");
  }

  public final void readInterior(ProgressMonitor progress, InteriorManager catalog, Identifier category) throws IOException {
    this.catalog = catalog;
    this.category = category;

    readArchive(progress, null, new String[]{"META-INF"});

    this.catalog = null;
    this.category = null;
  }

  @Override
  public final void readEntry(InputStream in, ZipEntry e) throws IOException {
    if(!e.getName().equals("interiorcatalog.xml")) {
      super.readEntry(in, e);
    } else {
      InteriorManager root = new InteriorManager();
      // The temporary manager shares the target's converter before its stream is loaded.
      root.converter = this.catalog.converter;
      CatalogManager catalog = (CatalogManager) root.catalog;
      try {
        catalog.loadStream(root.createXStream(), in);
      } catch(Exception ex) {
        // Any load failure is rethrown as an IOException that carries only the message.
        throw new IOException(ex.getMessage());
      }

      root.ensureDefaultCategories();
      readCatalog(root);
    }
  }

  public void readCatalog(InteriorManager catalog) throws IOException {
    Identifier interiorCategory = new Identifier("interior");
    List interiors = catalog.getInteriors();
    interiorItems = new Identifier[interiors.size()];
    for(int i = 0; i < interiorItems.length; i++) {
      Product2 interior = (Product2) interiors.get(i);
      interiorItems[i] = interior.getIdentifier();
    }

    CategoryTree tree = catalog.catalog.getCatalogTree();
    int numChildren = tree.countChildren(interiorCategory);
    // If the imported tree has children under "interior", those items land there. Otherwise the
    // caller's category is used, which must then be non-null, and a request for "interior" itself
    // fails with a localized message.
    if(numChildren > 0) {
      this.category = interiorCategory;
    } else if(this.category.equals(interiorCategory)) {
      throw new IOException(this.resources.getMessage("InteriorEARReader.error.missing_category"));
    }

    Category interiorRoot = tree.getCategory(interiorCategory);
    // The last argument is true only when the imported "interior" category had no children.
    catalog.copyInto(this.catalog, interiorRoot, this.category, (numChildren == 0));
  }

}

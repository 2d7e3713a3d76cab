package esign;

import java.util.jar.Attributes;

/**
 * The manifest attributes that name the type and version of a catalog archive.
 */
public interface ManifestAttributes
{
   public static final Attributes.Name CATALOG_TYPE    = new Attributes.Name("Catalog-Type");
   public static final Attributes.Name CATALOG_VERSION = new Attributes.Name("Catalog-Version");
}

package com.belretra.assortment.eda;

import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.Utilities;
import com.belretra.assortment.xml.DistributedAssortmentFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads an EDA file (a zip archive with the manifest <code>properties</code>, the assortment
 * <code>assortment.xml</code> and optionally <code>textures.xml</code> with the texture images)
 * into the tables of the application's assortment.
 */
public class EdaImporter implements EdaConstants
{
  public static final String MANIFEST_ENTRY = "properties";
  public static final String ASSORTMENT_ENTRY = "assortment.xml";
  public static final String TEXTURES_ENTRY = "textures.xml";

  public Locale locale;
  /** The manifest of the file being imported. */
  public Properties properties = new Properties();

  private ZipFile zip;

  public EdaImporter()
  {
  }

  /** Imports the file unless its currency is refused by {@link #checkCurrency}. */
  public void importFile(File file) throws Exception
  {
    ZipFile zip = new ZipFile(file);
    try
    {
      properties = new Properties();
      ZipEntry manifest = zip.getEntry(MANIFEST_ENTRY);
      if (manifest != null)
        properties.load(zip.getInputStream(manifest));
      if (!checkCurrency(properties))
        return;
      this.zip = zip;
      importZip(zip);
    }
    finally
    {
      this.zip = null;
      zip.close();
    }
  }

  public DistributedAssortmentFile createImportFile()
  {
    return new DistributedAssortmentFile(DefaultAssortmentApp.instance.assortment);
  }

  /** Reads the tables of the archive. */
  public void importZip(ZipFile zip) throws Exception
  {
    DistributedAssortmentFile file = createImportFile();
    file.properties = properties;
    InputStream in = zip.getInputStream(zip.getEntry(ASSORTMENT_ENTRY));
    try
    {
      file.read(in);
    }
    finally
    {
      in.close();
    }
  }

  public boolean checkCurrency(Properties properties)
  {
    return true;
  }

  /** The name of the texture database entry of the file being imported, or null. */
  public String getTextureEntry()
  {
    return zip != null && zip.getEntry(TEXTURES_ENTRY) != null ? TEXTURES_ENTRY : null;
  }

  public InputStream openTextureStream(ZipFile zip) throws IOException
  {
    ZipEntry entry = zip.getEntry(TEXTURES_ENTRY);
    return entry == null ? null : zip.getInputStream(entry);
  }

  public String getString(String key)
  {
    return Utilities.getString(key);
  }
}

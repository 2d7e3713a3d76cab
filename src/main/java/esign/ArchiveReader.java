package esign;

import com.belretra.util.MessageResources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

/**
 * Reads a catalog archive: a jar whose manifest names its type and version
 * ({@link ManifestAttributes}). Its entries are unpacked into
 * <code>folder</code> unless a subclass reads them itself.
 */
public class ArchiveReader
{
   public JarFile           archive;
   /**
    * The working directory is the default; set folder before unpacking.
    */
   public File              folder = new File(".");
   public AssortmentSource  source;
   public MessageResources  resources;

   public ArchiveReader(File file,AssortmentSource source,MessageResources resources)
      throws IOException
   {
      archive = new JarFile(file);
      this.source = source;
      this.resources = resources;
   }

   /**
    * @return whether the manifest names the given type and version; if not, an error is reported.
    */
   public final boolean isArchiveType(String type,String version)
   {
      try
      {
         Manifest manifest = archive.getManifest();
         Attributes a;
         // Type and version must both match exactly. A missing manifest counts as a mismatch and
         // is reported the same way.
         if (manifest != null && type.equals((a = manifest.getMainAttributes()).get(ManifestAttributes.CATALOG_TYPE))
             && version.equals(a.get(ManifestAttributes.CATALOG_VERSION)))
            return true;
         source.showError(resources.getMessage("EARReader.error.type",type));
      }
      catch (IOException e)
      {
         // A manifest that cannot be read is reported as an error and also gives false.
         source.reportError(e);
      }
      return false;
   }

   /**
    * Reads the entries whose names start with one of <code>include</code> (all if
    * <code>null</code>) and with none of <code>exclude</code>.
    */
   public final void readArchive(ProgressMonitor progress,String[] include,String[] exclude)
      throws IOException
   {
      // The entries are listed up front so the progress total is known.
      ArrayList entries = Collections.list(archive.entries());
      progress.start("",entries.size());
      // Cancelling stops before the next entry; entries already read stay as they are.
      for (int i = 0; i < entries.size() && !progress.isCanceled(); i++)
      {
         ZipEntry e = (ZipEntry) entries.get(i);
         // Exclude wins over include. Directory entries are skipped because readEntry creates the
         // parent folders.
         if (!e.isDirectory() && (include == null || startsWith(e.getName(),include)) && !startsWith(e.getName(),exclude))
         {
            InputStream in = archive.getInputStream(e);
            try
            {
               readEntry(in,e);
            }
            finally
            {
               // The stream is closed even when readEntry throws; the exception then ends the read
               // without progress.done.
               in.close();
            }
         }
         progress.advanceBy(1);
      }
      progress.done();
   }

   private static boolean startsWith(String name,String[] prefixes)
   {
      // Null prefixes match nothing, so a null exclude excludes nothing.
      for (int i = 0; prefixes != null && i < prefixes.length; i++)
         if (name.startsWith(prefixes[i]))
            return true;
      return false;
   }

   /**
    * Unpacks the entry into <code>folder</code>.
    */
   public void readEntry(InputStream in,ZipEntry e)
      throws IOException
   {
      File file = new File(folder,e.getName());
      // Names such as "../x" that resolve outside folder are refused. The appended separator keeps
      // "folder2" from passing as inside "folder".
      if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator))
         throw new IOException("Entry outside folder: " + e.getName());
      file.getParentFile().mkdirs();
      OutputStream out = new FileOutputStream(file);
      try
      {
         // An existing file of the same name is overwritten.
         in.transferTo(out);
      }
      finally
      {
         out.close();
      }
   }

   public final void close()
      throws IOException
   {
      archive.close();
   }
}

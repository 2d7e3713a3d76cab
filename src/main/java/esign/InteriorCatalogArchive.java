/*
 * Packages an interior catalog into a jar, tagging the manifest with catalog type and version.
 * writeCatalog copies a department into a fresh InteriorManager and gathers the image files of its
 * products and textures. It writes those files under gallery/, then writes the catalog itself as
 * interiorcatalog.xml, but only when adding the files succeeded; that outcome is the return value.
 */
package esign;

import com.belretra.util.MessageResources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.jar.Manifest;

public final class InteriorCatalogArchive extends JarPackager
{
    public InteriorCatalogArchive(File archiveFile)
            throws IOException
    {
        super(archiveFile);
    }

    @Override
    public final Manifest createManifest()
    {
        // Builds on the base manifest, so any attributes the superclass sets are kept alongside
        // the two catalog attributes.
        Manifest manifest;
        (manifest = super.createManifest()).getMainAttributes().put(ManifestAttributes.CATALOG_TYPE, "interior");
        manifest.getMainAttributes().put(ManifestAttributes.CATALOG_VERSION, "1.0");
        return manifest;
    }

    public final boolean writeCatalog(ProgressMonitor monitor, 
    		AssortmentSource source,
            MessageResources filter, 
            InteriorManager manager, 
            Catalog department)
            throws IOException
    {
    	// initialize and populate manager
        InteriorManager manager2;
        (manager2 = new InteriorManager()).converter = manager.converter;
        // The new manager shares the caller's converter and gets its default categories before
        // department is copied into it under the identifier interior.
        manager2.ensureDefaultCategories();
        manager.copyInto(manager2, department, new Identifier("interior"), false);
        // get catalog manager
        CatalogManager catalogManager = (CatalogManager)manager2.catalog;

        // collect the image file names of products and textures;
        // the set avoids files being included twice in case they are the same
        LinkedHashSet prefixlist = new LinkedHashSet();
        int mergeTextures;
        ItemModel productTree;
        // mergeTextures holds the product count; the range 0 to count - 1 covers every product,
        // e.g. 0..2 for three products.
        if ((mergeTextures = (productTree = catalogManager.productTree).getItemCount()) > 0)
        {
        	Identifier[] productIds = productTree.getItems(0, mergeTextures - 1);
            for(int i = 0; i < productIds.length; ++i)
            {
            	Product2 product;
            	String fileName;
                // Each product contributes up to two image files, from slots 0 and 1; null or
                // empty names are skipped, and the set drops a name already added.
                if ((fileName = (product = productTree.getItem(productIds[i])).getImageFile(0)) != null && fileName.length() > 0)
                {
                    prefixlist.add(fileName);
                }
                String fileName2;
                if ((fileName2 = product.getImageFile(1)) != null && fileName2.length() > 0)
                {
                    prefixlist.add(fileName2);
                }
            }
        }
        TextureModel textureModel;
        int textureCount;
        if ((textureCount = (textureModel = catalogManager.textures).getTextureCount()) > 0)
        {
            Identifier[] textureIds = textureModel.getTextures(0, textureCount - 1);
            for(int i = 0; i < textureIds.length; ++i)
            {
                TextureItem texture;
                String fileName;
                // Textures follow the same rule with their two texture file slots, so a file used
                // by both a product and a texture is listed once.
                if ((fileName = (texture = textureModel.getTexture(textureIds[i])).getTextureFile(0)) != null && fileName.length() > 0)
                {
                    prefixlist.add(fileName);
                }
                String fileName2;
                if ((fileName2 = texture.getTextureFile(1)) != null && fileName2.length() > 0)
                {
                    prefixlist.add(fileName2);
                }
            }
        }

        // write out the individual file names, always add gallery/
        String[] filesToWrite = new String[prefixlist.size()];
        // The set keeps insertion order, so product files come before texture files; i advances in
        // step with the iterator to fill the array.
        int i = 0;
        for(Iterator it = prefixlist.iterator(); it.hasNext(); ++i)
        {
            filesToWrite[i] = "gallery/" + it.next();
        }
        boolean b;
        // The catalog XML is serialized into a memory buffer and added only when addFiles reports
        // success; otherwise nothing more is written and false is returned.
        if (b = this.addFiles(monitor, source, filter, filesToWrite))
        {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
            catalogManager.saveStream(manager2.createXStream(), buffer);
            this.addStream(source, filter,
                    new ByteArrayInputStream(buffer.toByteArray()), "interiorcatalog.xml");
        }
        return b;
    }
}

/*
 * Shows full-size texture images for a product in an image viewer dialog that has only a popup
 * menu. showTexture opens the dialog if it is hidden, stores the product identifier as the
 * overview text, looks up the product's texture property in the texture database and loads each
 * file listed for that texture.
 */
package esign;

import com.belretra.assortment.Texture;
import com.belretra.assortment.TextureDatabase;
import com.belretra.assortment.dialog.ImageViewer;
import com.belretra.util.Utilities;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;

public final class TextureImageViewer extends ImageViewer
{
	public String imageName;

	public TextureImageViewer(Frame owner)
	{
		super(owner);
		sizeFixed = true;
	}

	@Override
	public final void initMenus()
	{
		buildPopupMenu(false);
	}

	public final void showTexture(Product2 product)
	{
		setTitle(getString("ImageViewer.loading"));

		//activate this dialog
		if(!isVisible())
		{
			//Force a default size only if no custom size has been defined before.
			if(getWidth() <= 0 || getHeight() <= 0)
			{
				Window owner = getOwner();
				// On first opening the dialog takes half the owner's width and its full height,
				// then clampToScreen keeps it on screen.
				setSize(owner.getWidth() / 2, owner.getHeight());
				clampToScreen(false);
			}
            setVisible(true);
		}

        this.imageName = product.getIdentifier().value;
		TextureDatabase textureDatabase = TextureDatabase.getInstance();
		Texture texture = null;
		String textureKey;
		if((textureKey = (String)product.getProperty("texture")) != null)
		{
			texture = textureDatabase.getTexture(textureKey);
		}
		
		ArrayList fileNames;
		// With no texture property, an unknown key or an empty file list, nothing is loaded.
		if(texture != null && (fileNames = texture.fileNames).size() > 0)
		{
			File[] files = new File[fileNames.size()];

			for(int i = 0; i < fileNames.size(); i++)
			{
				// Paths join the database's full-size directory and the file name with a
				// backslash, then are made absolute.
				String filename = Utilities.toAbsolutePath(textureDatabase.fullSizeDirectory + "\\" + fileNames.get(i));
				files[i] = new File(filename);
			}
			loadFilesAndFit(files, true);
		}
	}

	@Override
	public final String getOverviewText()
	{
		return imageName;
	}
}

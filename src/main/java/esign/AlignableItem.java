package esign;

import com.belretra.assortment.Texture;
import com.belretra.assortment.TextureDatabase;
import com.belretra.parquet.pattern.InstallableItem;

import java.io.File;

/**
 * A catalogue product laid as parquet item, with its texture. The product gives its sizes in mm
 * ("length", "lengthMin", "lengthMax", "width", "height"), the item in m as the layouts use them.
 */
public class AlignableItem implements InstallableItem {
    private static final String[] ALIGNMENTS = {"Ohne", "Links", "Rechts", "LinksRechts"};
    public Product2 product;
    public Texture texture;
    public TextureDatabase database;

    public AlignableItem(Product2 product, Texture texture, TextureDatabase database) {
        this.product = product;
        this.texture = texture;
        this.database = database;
    }

    private double size(String property, double otherwise) {
        String value = (String) product.getProperty(property);
        return value == null ? otherwise : Double.parseDouble(value) / 1000.0;
    }

    public String getKey() { return product.getIdentifier().value; }

    public Object getData() { return product; }

    public Object getProduct() { return product; }

    public double getDepth() { return getLength(); }

    public double getHeight() { return size("height", 0.0); }

    public double getLength() { return size("length", 0.0); }

    public double getMaxLength() { return size("lengthMax", getLength()); }

    public double getMinLength() { return size("lengthMin", getLength()); }

    public double getWidth() { return size("width", 0.0); }

    public String getUnitName() { return product.getUnit(); }

    public String getSurface() { return (String) product.getProperty("surface"); }

    /** The texture's image files in the texture database's full-size folder. */
    public String[] getFilePaths(File documentFile) {
        if (texture == null)
            return new String[0];
        String[] paths = new String[texture.fileNames.size()];
        for (int i = 0; i < paths.length; i++)
            paths[i] = (database == null ? "" : database.fullSizeDirectory + File.separator)
                    + texture.fileNames.get(i).toString().replace('\\', File.separatorChar);
        return paths;
    }

    /** 0 none ("Ohne"), 1 left, 2 right, 3 left and right. */
    public int getAlignment() {
        return Math.max(0, java.util.Arrays.asList(ALIGNMENTS).indexOf(product.getProperty("alignment")));
    }

    /** The form: 0 bar, 1 mat ("barForm"). */
    public int getPosition() {
        String form = (String) product.getProperty("barForm");
        return form == null ? 0 : Integer.parseInt(form);
    }
}

package esign;

import com.belretra.util.ApplicationConfig;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * Factory for the shapes editor palette with a tools group and a shapes group.
 */
public final class PaletteFactory {
    private static Logger log =Logger.getLogger( "com.belretra.photo_fx.ShapesEditorPaletteFactory" );

    /**
     * Create the Shapes palette.
     */
    private static Drawer createShapesPalette() {
        PaletteDrawer group = new PaletteDrawer("Shapes");

        // Create an elliptical overlay tool
        ItemKind kind = new ItemKind(EllipseOverlayFigure.class);
        IconItem item = new IconItem("EllipseOverlay",
            "Create an elliptical overlay shape",
            EllipseOverlayFigure.class,
            kind, null, null);
        group.add(item);

        // Create a rectangular overlay tool
        kind = new ItemKind(RectangleOverlayFigure.class);
        item = new IconItem("RectangleOverlay",
            "Create a rectangular overlay shape",
            RectangleOverlayFigure.class,
            kind, null, null);
        group.add(item);

        // Create a Polygon tool
        kind = new ItemKind(DiamondFigure.class);
        item = new IconItem(getString( "PhotoEditor.PolygonTool_Label", "Polygon"),
            getString( "PhotoEditor.PolygonTool_Desc", "Create a polygon"),
            DiamondFigure.class,
            kind, loadImage("media/actions/polygon.gif"), null);
        group.add(item);

        // Create a Rectangle tool
        kind = new ItemKind(PolygonBase.class);
        item = new IconItem(getString( "PhotoEditor.RectangleTool_Label", "Rectangle"),
            getString( "PhotoEditor.RectangleTool_Desc", "Create a rectangular shape" ),
            PolygonBase.class,
            kind, loadImage("media/actions/rectangle.gif"), null);
        group.add(item);

        // Create an Ellipse tool
        kind = new ItemKind(PolygonView.class);
        item = new IconItem(getString( "PhotoEditor.EllipseTool_Label", "Ellipse"),
            getString( "PhotoEditor.EllipseTool_Desc","Create an elliptical shape"),
            PolygonView.class,
            kind, loadImage("media/actions/ellipse.gif"), null);
        group.add(item);

        return group;
    }

    /**
     * Creates the palette for the shapes editor with the "Tools" group
     * followed by the "Shapes" group.
     */
    public static PaletteRoot createPalette() {
        PaletteRoot palette = new PaletteRoot();
        palette.add((Tool)createToolsPalette(palette));
        palette.add((Tool)createShapesPalette());
        return palette;
    }

    /**
     * Create the Tools palette.
     * @param palette palette this group is part of; receives the default tool entry.
     */
    private static Drawer createToolsPalette(PaletteRoot palette){
        PaletteDrawer group = new PaletteDrawer("Tools");

        BaseSettings contents = new BaseSettings();
        group.add(contents);
        palette.paletteStack = contents;

        group.add(new DefaultSettings());

        return group;
    }

    private static String getString( final String name, final String deflt ) {
        if( ApplicationConfig.instance.getLocalisation() == null )
            return deflt;
        else {
            final String value = ApplicationConfig.getLocalizedString( name, true );
            return (value == null) ? deflt : value;
        }
    }

    /**
     * Utility method to load images from the file system.
     * @param resource path of the image file.
     */
    public static Image loadImage(String resource) {
        BufferedImage image = null;
        try {
            image = ImageIO.read(new File(resource));
        } catch (IOException ex) {
            log.log(Level.SEVERE, "error loading image " + resource, ex);
        }
        return image;
    }

    /** Prevent unwanted instances of this class */
    private PaletteFactory() {}
}

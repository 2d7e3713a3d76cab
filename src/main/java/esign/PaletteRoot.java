package esign;

/** Starting point and main drawer for all tools and commands */
public final class PaletteRoot extends Drawer {
    public static String rootName = "Palette_Root";
    public PaletteTool paletteStack;


    public PaletteRoot() {
        super(null,null,null,rootName);
    }


    /** Excludes the tool title and the palette stack key from the search. */
    @Override
    public final boolean containsReference(Object reference) {
        if(reference.equals(PaletteTool.toolTitle)) return false;
        if(reference.equals("$PaletteStack")) return false;
        return super.containsReference(reference);
    }


    @Override
    public final String toString() {
        return "Palette Root";
    }
}

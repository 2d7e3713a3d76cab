// Stands in for JAI's javax.media.jai.BorderExtender (JAI is not served by any registry here).
// Type 0 (zero) fills borders with zeros; BORDER_COPY is the hint for convolutions, which keep edge pixels.
package javax.media.jai;

public class BorderExtender {
    public static final int BORDER_COPY = 2;

    public final int type;

    private BorderExtender(int type) {
        this.type = type;
    }

    /**
     * Any type is accepted here; JAI throws for unknown types.
     */
    public static BorderExtender createInstance(int type) {
        return new BorderExtender(type);
    }
}

// Stands in for JAI's javax.media.jai.BorderExtender (JAI is not served by any registry here).
// Type 0 (zero) fills borders with zeros; type 1 (copy) is the hint for convolutions, which keep edge pixels.
package javax.media.jai;

public class BorderExtender {
    public final int type;

    private BorderExtender(int type) {
        this.type = type;
    }

    public static BorderExtender createInstance(int type) {
        return new BorderExtender(type);
    }
}

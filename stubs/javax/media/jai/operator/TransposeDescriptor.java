// Stands in for JAI's javax.media.jai.operator.TransposeDescriptor (JAI is not served by any registry here).
package javax.media.jai.operator;

public class TransposeDescriptor {
    public static final Integer ROTATE_90 = 4;
}

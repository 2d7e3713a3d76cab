package esign;

/**
 * What items an element of a pattern takes: alignments (0 none, 1 left, 2 right, 3 both),
 * forms (0 bar, 1 mat), and size rules.
 */
public class StyleRef {
    public boolean[] alignments = {true, true, true, true};
    public boolean[] forms = {true, true};
    /** Width and length in the ratio scaleY : scaleX. */
    public boolean fixedAspectRatio;
    public double scaleX = 1.0;
    public double scaleY = 1.0;
    public boolean variableLength = true;
    /** Length a whole multiple of the width. */
    public boolean wholeNumberedSize;

    public boolean allowsAlignment(int alignment) {
        return alignments[alignment];
    }

    public boolean allowsForm(int form) {
        return forms[form];
    }
}

/*
 * Declares a final class with no fields, whose constructor ignores both figures passed in.
 */
package esign;

public final class LinePair {
	
	public LinePair (Figure line1, Figure line2) {
	}
}

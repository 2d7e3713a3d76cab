/*
 * An editable node giving access to two edit parts.
 */
package esign;

public interface PairSource extends EditableNode {

	EditPart getFirst();

	EditPart getSecond();
}

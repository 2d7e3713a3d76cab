package esign;

public interface PairSource extends EditableNode {

	ConnectionEditPart getFirst();

	ConnectionEditPart getSecond();
}

package esign;

public interface RootEditPart extends Canvas2, Identifiable {
    /** Returns the edit part for the given position. */
    AbstractEditPart resolve(Position p);
}

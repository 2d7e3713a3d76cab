package esign;

/**
 * Interface for types providing a generic handling operation.
 */
public interface Handler {

    /**
     * Hands the given element over.
     */
    public void handle(Figure element);

    /** Called before the given part validates. */
    public void beforeValidate(AbstractEditPart part);
}

package esign;

/**
 * Makes the part of a model object.
 */
public interface Transformer {

	/** Returns the part of the model object, made in the context part, or null. */
	EditPart transform(EditPart context, Object model);
}

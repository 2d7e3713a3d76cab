package esign;

public class WrappedObject extends CommandEvent {

	/** The origin of the wrapped object. */
	public Position origin;

	public WrappedObject() {
		// nothing to do
	}

	public WrappedObject(Object _source) {
		super(_source);
	}

}

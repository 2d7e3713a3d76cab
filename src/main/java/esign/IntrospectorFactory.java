package esign;

/**
 * Creates a {@link ClassIntrospector} for a class.
 */
public final class IntrospectorFactory {

	public IntrospectorFactory() {
		this(true);
	}

	private IntrospectorFactory(boolean b) {
	}

	public final ClassIntrospector forClass(Class c) {
		return new ClassIntrospector(c);
	}
}

package esign;

/**
 * Describes a class, as created by {@link IntrospectorFactory}.
 */
public final class ClassIntrospector implements TypeIntrospector {

	public final Class type;

	public ClassIntrospector(Class type) {
		this.type = type;
	}
}

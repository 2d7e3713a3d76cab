/*
 * Returns a TypeIntrospector for a class by delegating to one shared static IntrospectorFactory.
 */
package esign;

/* Resolver for Data types */
public final class ServiceLocator {
    private static IntrospectorFactory factory
       = new IntrospectorFactory();

    public static TypeIntrospector lookup(final Class type) {
        return factory.forClass(type);
    }
}

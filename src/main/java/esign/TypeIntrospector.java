package esign;

/**
 * Describes a data type, as resolved by {@link ServiceLocator}.
 */
public interface TypeIntrospector {
}

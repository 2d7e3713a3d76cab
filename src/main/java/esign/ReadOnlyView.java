package esign;

/**
 * Marks a view that is only looked at: tools such as the {@link CameraTool} leave it alone.
 */
public interface ReadOnlyView {
}

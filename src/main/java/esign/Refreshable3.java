package esign;

/**
 * Interface for types which may be refreshed as a whole.
 */
public interface Refreshable3 {
    /**
     * Refreshes the component.
     */
    public void refresh();
}

/*
 * Exposes a value with columns, key lookup, an editable flag and put.
 */
package esign;

public interface ValueSource {
    Object getValue();

    Column[] getColumns();

    Object lookup(final Object p0);

    boolean isEditable();

    void put(final Object p0, final Object p1);
}

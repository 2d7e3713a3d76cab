/*
 * Marks the catalog entries that are categories; it adds nothing to what Catalog declares.
 */
package esign;

public interface Category extends Catalog {

}

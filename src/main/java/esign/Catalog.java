/*
 * Contract for a catalog entry that has an identifier, a name, label and description text rendered
 * at a given indent, and string-keyed properties that can be read and written.
 */
package esign;

public interface Catalog extends CatalogItem
{
   Identifier getIdentifier();
   String getName();
   String getLabel(int indent);
   String getDescription(int indent);
   Object getProperty(String key);
   void setProperty(String key,Object value);
}

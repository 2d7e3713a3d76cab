/*
 * Redeclares Object's equals, toString and hashCode; Object's versions still satisfy them.
 */
package esign;

public interface ValueType {
  
  @Override
boolean equals(Object other);
  
  @Override
String toString();
  
  @Override
int hashCode();
  
}

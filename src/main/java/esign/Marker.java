/*
 * Declares no members, so implementing it only adds a type.
 */
package esign;

public interface Marker {

}

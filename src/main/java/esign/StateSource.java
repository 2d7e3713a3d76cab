/*
 * Contract for objects that report their current state as a Position.
 */
package esign;

public interface StateSource {

  public Position getState() ;
}

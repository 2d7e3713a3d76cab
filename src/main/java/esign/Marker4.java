package esign;

/**
 * Marker interface
 */
public interface Marker4 {

  // empty

}

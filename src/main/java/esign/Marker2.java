package esign;

/**
 * Marker interface without methods.
 * 
 */
public interface Marker2 {

}

/*
 * Named, typed item that also reports whether it is enabled.
 */
package esign;

public interface TouchSensing extends TypedNamed {
	boolean getEnabled();
}

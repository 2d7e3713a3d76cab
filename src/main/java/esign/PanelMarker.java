/*
 * Marker interface that adds no members to TypedNamed.
 */
package esign;

public interface PanelMarker extends TypedNamed {
}

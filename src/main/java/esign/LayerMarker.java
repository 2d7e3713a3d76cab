package esign;

public interface LayerMarker extends LayerBase {

        // marker interface

} // interface LayerMarker

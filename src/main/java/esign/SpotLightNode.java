package esign;

/**
 * A spot light.
 */
public interface SpotLightNode extends LightSource2 {
}

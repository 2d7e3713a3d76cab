package esign;

/**
 * A layer of figures.
 */
public interface LayerBase {
}

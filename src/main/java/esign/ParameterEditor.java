package esign;

/**
 * Editor of the parameters of a pattern region, told when one of them changed.
 */
public interface ParameterEditor {
    void notifyChanged();
}

package esign;

/**
 * Sink for the problems found while reading or checking assortment data
 * (0 info, 1 warning, 2 error).
 */
public interface AssortmentSource {
    void showMessage(String message);

    void reportInfo(Throwable exception);

    void showWarning(String message);

    void reportWarning(Throwable exception);

    void showError(String message);

    void reportError(Throwable exception);
}

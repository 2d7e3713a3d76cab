package esign;

/**
 * Nothing could be loaded from a location.
 */
public class DataException extends Exception {

    public DataException(String message) {
        super(message);
    }
}
